/*
 * Builds the rows of an AbsListView for four kinds of content. Favorite, channel and input-card
 * rows share one channel layout, while shopping rows show a second layout from the same inflated
 * item. getView picks the layout from channelType and fills it from the Content at that position.
 * It then colors the row from focusedContent and selectedContent, and for shopping rows from
 * hasFocus and focusedPosition. The owner changes that state through the setters and the list
 * through setChannelData; none of them calls notifyDataSetChanged, so the owner must do so for the
 * list to redraw.
 */
package com.app.feddms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.database.FavoriteDatabase;
import com.app.feddms.ui.MarqueeTextView;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Base channel adapter for channel list
 */

public class BaseChannelAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows shown, replaced by setChannelData; a null or empty list gives a count of 0.
     */
    private List<Content> contents;
    /**
     * Reference list for the favorite check: a favorite whose guid is absent here, ignoring case,
     * is drawn gray. Only the constructor sets it.
     */
    private List<Content> allContent;
    /**
     * Chooses both the row layout and the coloring rules in getView. Each branch resets the
     * visibilities it depends on, so a recycled row can switch type safely.
     */
    private CHANNEL_TYPE channelType;
    /**
     * Both are matched by guid ignoring case: focusedContent gives the text highlight, and
     * selectedContent gives channel-style rows their background. Null means no row matches.
     */
    private Content focusedContent, selectedContent;
    private boolean highlightEnabled = true;
    /**
     * Read only by shopping rows, together with focusedPosition, to decide which title gets start
     * called on it.
     */
    private boolean hasFocus;
    /**
     * An adapter index compared with getView's i, not a guid, so the owner must update it when
     * focus moves or the list changes.
     */
    private int focusedPosition;

    /**
     * Stores the references as given; the lists are not copied here, so later changes to them
     * appear on the next redraw.
     */
    public BaseChannelAdapter(Context context, List<Content> allContent, CHANNEL_TYPE channelType, List<Content> contents){
        this.context = context;
        this.allContent = allContent;
        this.contents = contents;
        this.channelType = channelType;
    }


    @Override
    public int getCount() {
        // Null and empty lists both give 0.
        if(contents != null && contents.size() > 0)
            return contents.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null when the list is null or empty; on a non-empty list, an out-of-range i
        // throws from List.get.
        if(contents != null && contents.size() > 0)
            return contents.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids shift when rows are inserted or removed.
        return i;
    }

    /**
     * Reuses the recycled view when one is given. The holder lives in the view's plain tag, while
     * content and position go under keyed tags, so the three never overwrite each other. Every
     * branch sets each size, text, color and visibility it uses, because a recycled view may come
     * from a row of another type or state.
     */
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ItemViewHolder holder;
        if (view == null) {
            holder = new ItemViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the layout's own root layout params are dropped; the
            // switch below sets AbsListView.LayoutParams on every bind to size the row.
            view = inflater.inflate(R.layout.view_channel_item, null);

            holder.channelLayout = (LinearLayout) view.findViewById(R.id.ll_channel_view);
            holder.channelNumberText = (TextView) view.findViewById(R.id.tv_channel_number);
            holder.channelLogo = (ImageView) view.findViewById(R.id.img_channel_logo);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.hdIcon = (ImageView) view.findViewById(R.id.img_ishd);
            holder.favoriteIcon = (ImageView) view.findViewById(R.id.img_isfavorite);

            holder.shoppingLayout = (RelativeLayout) view.findViewById(R.id.rl_shopping_view);
            holder.shoppingImage = (ImageView) view.findViewById(R.id.img_shopping);
            holder.shoppingDateTime = (TextView) view.findViewById(R.id.tv_shopping_datetime);
            holder.shoppingTitle = (MarqueeTextView) view.findViewById(R.id.tv_shopping_title);
            holder.shoppingSubtitle1 = (TextView) view.findViewById(R.id.tv_shopping_subtitle1);
            holder.shoppingSubtitle2 = (TextView) view.findViewById(R.id.tv_shopping_subtitle2);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        final Content content = contents.get(i);

        // FAVORITE, CHANNEL and INPUTCARD fall through to the shared channel layout, and the inner
        // switch then tailors it per type.
        switch (channelType){
            case FAVORITE:
            case CHANNEL:
            case INPUTCARD:
                // Row size is 634 by 98 units times AppUtils.scaleX and scaleY, cast down to whole
                // pixels; for example, a scaleX of 1.5 gives a width of 951.
                view.setLayoutParams(new AbsListView.LayoutParams((int)(634 * AppUtils.scaleX), (int)(98 * AppUtils.scaleY)));

                AppUtils.setViewSize(holder.channelNumberText, 112, 98);
                AppUtils.setViewSize(holder.channelLogo, 110, 60);
                AppUtils.setViewSize(holder.nameText, 273, 98);
                AppUtils.setViewSize(holder.hdIcon, 54, 28);
                AppUtils.setViewSize(holder.favoriteIcon, 32, 32);
                AppUtils.setTextSize(holder.channelNumberText, 40f);
                AppUtils.setTextSize(holder.nameText, 40f);
                AppUtils.setViewMargins(holder.channelLogo, 10, 0, 0, 0);
                AppUtils.setViewMargins(holder.favoriteIcon, 13, 0, 0, 0);
                AppUtils.setViewPadding(holder.nameText, 10, 0, 10, 0);
                holder.nameText.setText(content.getName());
                // These keyed tags let click or key handlers recover the row's Content and
                // position from the view.
                view.setTag(R.string.tag_content, content);

                view.setTag(R.string.tag_position, i);

                holder.channelLayout.setVisibility(View.VISIBLE);
                holder.shoppingLayout.setVisibility(View.GONE);

                // A null or empty URL clears the logo; without that, a recycled row would keep the
                // previous channel's image.
                if(content.getImageURL() != null && content.getImageURL().length() > 0) {
                    Picasso.with(context).load(AppUtils.encodeUrl(content.getImageURL())).into(holder.channelLogo);
                } else {
                    holder.channelLogo.setImageDrawable(null);
                }

                // Any exception while reading the first item of channel_number, such as a null
                // property or an empty item list, leaves the number blank.
                try{
                    Content.Property numberProperty = content.getPropertyMap().get("channel_number");
                    String channelnum = numberProperty.getPropertyItemList().get(0).getValue();
                    holder.channelNumberText.setText(channelnum);
                } catch (Exception e){
                    holder.channelNumberText.setText("");
                }

                try{
                    Content.Property hdProperty = content.getPropertyMap().get("isHD");
                    String ishd = hdProperty.getPropertyItemList().get(0).getValue();
                    // Boolean.valueOf is true only for "true" in any case, so "TRUE" shows the
                    // icon while "1" or "yes" hides it. INVISIBLE keeps the icon's space so the
                    // row does not shift.
                    if(Boolean.valueOf(ishd)) {
                        holder.hdIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.hdIcon.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e){
                    holder.hdIcon.setVisibility(View.INVISIBLE);
                }

                // Queried on every bind, so a favorite change shows once the list is redrawn.
                if(FavoriteDatabase.getInstance().isFavorite(content)) {
                    holder.favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favoriteIcon.setVisibility(View.INVISIBLE);
                }

                // Stays false except for a FAVORITE row that is missing from allContent; the
                // highlight step below relies on it to keep such rows gray.
                boolean isDeleted = false;
                switch (channelType) {
                    case FAVORITE:
                        holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                        AppUtils.setTextSize(holder.nameText, 40f);
                        AppUtils.setViewSize(holder.nameText, 273, 98);

                        holder.channelNumberText.setVisibility(View.VISIBLE);
                        holder.channelLogo.setVisibility(View.VISIBLE);
                        holder.nameText.setVisibility(View.VISIBLE);

                        // Starts as deleted and is cleared by the first guid match, so an empty
                        // allContent grays every favorite. The scan is linear for each bound row.
                        isDeleted = true;
                        //check whether the channel already exists in all channels content
                        for(Content c:allContent){
                            if(content.getGuid().equalsIgnoreCase(c.getGuid())){
                                isDeleted = false;
                                break;
                            }
                        }

                        if(!isDeleted){
                            holder.channelNumberText.setTextColor(0xffffffff);
                            holder.nameText.setTextColor(0xffffffff);
                        } else {
                            holder.channelNumberText.setTextColor(Color.GRAY);
                            holder.nameText.setTextColor(Color.GRAY);
                        }
                        break;
                    case CHANNEL:
                        holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                        AppUtils.setTextSize(holder.nameText, 40f);
                        AppUtils.setViewSize(holder.nameText, 273, 98);

                        holder.channelNumberText.setVisibility(View.VISIBLE);
                        holder.channelLogo.setVisibility(View.VISIBLE);
                        holder.nameText.setVisibility(View.VISIBLE);

                        holder.channelNumberText.setTextColor(0xffffffff);
                        holder.nameText.setTextColor(0xffffffff);
                        break;
                    case INPUTCARD:
                        // Input cards show only the name. Number, logo and both icons are GONE,
                        // and the name is centered and widened to the full 634-unit row. This
                        // overrides the HD and favorite visibility set above, so the order of
                        // these steps matters.
                        holder.nameText.setGravity(Gravity.CENTER);
                        AppUtils.setTextSize(holder.nameText, 30f);

                        holder.channelNumberText.setVisibility(View.GONE);
                        holder.channelLogo.setVisibility(View.GONE);
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.hdIcon.setVisibility(View.GONE);
                        holder.favoriteIcon.setVisibility(View.GONE);
                        AppUtils.setViewSize(holder.nameText, 634, 98);
                        break;
                }

                // The row whose guid matches focusedContent, ignoring case, is drawn in yellow.
                // Every other row is set back to white, except a deleted favorite, which stays gray.
                if(focusedContent != null){
                    // Example: a focusedContent guid of "ABC" matches a row with guid "abc". That
                    // row takes the highlight even if it is a deleted favorite, because this check
                    // comes before the gray case.
                    if(content.getGuid().equalsIgnoreCase(focusedContent.getGuid())){
                        holder.channelNumberText.setTextColor(Color.parseColor("#fecf15"));
                        holder.nameText.setTextColor(Color.parseColor("#fecf15"));
                    } else if(!isDeleted){
                        holder.channelNumberText.setTextColor(0xffffffff);
                        holder.nameText.setTextColor(0xffffffff);
                    }
                } else if(!isDeleted){
                    holder.channelNumberText.setTextColor(0xffffffff);
                    holder.nameText.setTextColor(0xffffffff);
                }

                // Selection changes only the background and is independent of the text highlight,
                // so one row can be focused while another is selected. Non-matching rows are reset
                // to transparent because views are recycled.
                if(selectedContent != null){
                    if(content.getGuid().equalsIgnoreCase(selectedContent.getGuid())){
                        view.setBackgroundColor(Color.parseColor("#e5525355"));
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            case SHOPPING:
                // Shopping rows use 816 by 327 scaled units and hide the channel layout. They
                // ignore selectedContent and the favorite and deleted checks.
                view.setLayoutParams(new AbsListView.LayoutParams((int)(816f * AppUtils.scaleX), (int)(327f * AppUtils.scaleY)));

                holder.channelLayout.setVisibility(View.GONE);
                holder.shoppingLayout.setVisibility(View.VISIBLE);

                AppUtils.setViewSize(holder.shoppingImage, 250, 250);
                AppUtils.setViewMargins(holder.shoppingImage, 40, 40, 0, 0);
                AppUtils.setViewSize(holder.shoppingDateTime, 490, 60);
                AppUtils.setViewMargins(holder.shoppingDateTime, 314, 20, 0, 0);
                AppUtils.setViewSize(holder.shoppingTitle, 490, 115);
                AppUtils.setViewSize(holder.shoppingSubtitle1, 490, 60);
                AppUtils.setViewSize(holder.shoppingSubtitle2, 490, 60);

                AppUtils.setTextSize(holder.shoppingDateTime, 45f);
                AppUtils.setTextSize(holder.shoppingTitle, 45f);
                AppUtils.setTextSize(holder.shoppingSubtitle1, 38f);
                AppUtils.setTextSize(holder.shoppingSubtitle2, 38f);

                holder.shoppingTitle.setText(content.getName());

                if(content.getImageURL() != null && content.getImageURL().length() > 0) {
                    // As with the logo, a missing URL clears the image so a recycled row shows
                    // none.
                    Picasso.with(context).load(AppUtils.encodeUrl(content.getImageURL())).into(holder.shoppingImage);
                } else {
                    holder.shoppingImage.setImageDrawable(null);
                }

                // Each shopping text comes from the first item of dateTime, subTitle1 or
                // subTitle2, and any exception blanks just that field.
                try{
                    Content.Property dateTimeProperty = content.getPropertyMap().get("dateTime");
                    String datetime = dateTimeProperty.getPropertyItemList().get(0).getValue();
                    holder.shoppingDateTime.setText(datetime);
                } catch (Exception e){
                    holder.shoppingDateTime.setText("");
                }

                try{
                    Content.Property subtitle1Property = content.getPropertyMap().get("subTitle1");
                    String subtitle1 = subtitle1Property.getPropertyItemList().get(0).getValue();
                    holder.shoppingSubtitle1.setText(subtitle1);
                } catch (Exception e){
                    holder.shoppingSubtitle1.setText("");
                }

                try{
                    Content.Property subtitle2Property = content.getPropertyMap().get("subTitle2");
                    String subtitle2 = subtitle2Property.getPropertyItemList().get(0).getValue();
                    holder.shoppingSubtitle2.setText(subtitle2);
                } catch (Exception e){
                    holder.shoppingSubtitle2.setText("");
                }

                // Matched by guid like the channel rows, but all four texts change color, and with
                // no deleted state every other row returns to white.
                if(focusedContent != null){
                    if(content.getGuid().equalsIgnoreCase(focusedContent.getGuid())){
                        holder.shoppingDateTime.setTextColor(Color.parseColor("#fecf15"));
                        holder.shoppingTitle.setTextColor(Color.parseColor("#fecf15"));
                        holder.shoppingSubtitle1.setTextColor(Color.parseColor("#fecf15"));
                        holder.shoppingSubtitle2.setTextColor(Color.parseColor("#fecf15"));
                    } else {
                        holder.shoppingDateTime.setTextColor(0xffffffff);
                        holder.shoppingTitle.setTextColor(0xffffffff);
                        holder.shoppingSubtitle1.setTextColor(0xffffffff);
                        holder.shoppingSubtitle2.setTextColor(0xffffffff);
                    }
                } else {
                    holder.shoppingDateTime.setTextColor(0xffffffff);
                    holder.shoppingTitle.setTextColor(0xffffffff);
                    holder.shoppingSubtitle1.setTextColor(0xffffffff);
                    holder.shoppingSubtitle2.setTextColor(0xffffffff);
                }

                // only the focused item scrolls its title
                if(hasFocus){
                    // The focused row gets stop then start, and every other row gets stop alone,
                    // so a recycled view is stopped when it lands on a row that is not focused.
                    if(focusedPosition == i){
                        holder.shoppingTitle.stop();
                        holder.shoppingTitle.start();

                    } else {
                        holder.shoppingTitle.stop();
                    }
                } else {
                    holder.shoppingTitle.stop();
                }
        }

        return view;
    }

    /**
     * Replaces type and list together, so getView never pairs a list with the wrong layout.
     * allContent stays as given to the constructor.
     */
    public void setChannelData(CHANNEL_TYPE channelType, List<Content> contents){
        this.channelType = channelType;
        this.contents = contents;
    }

    /**
     * Null clears the selection background on every channel-style row at the next redraw.
     */
    public void setSelectedContent(Content selectedContent) {
        this.selectedContent = selectedContent;
    }

    /**
     * Only shopping rows read this; false makes every shopping row call stop on its title.
     */
    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    /**
     * Compared with getView's i on shopping rows, and only while hasFocus is true.
     */
    public void setFocusedPosition(int focusedPosition) {
        this.focusedPosition = focusedPosition;
    }

    /**
     * Null means no row is highlighted. Matching is by guid ignoring case, so a different Content
     * object for the same channel still matches.
     */
    public void setFocusedContent(Content focusedContent) {
        this.focusedContent = focusedContent;
    }

    /**
     * Holds the views of both layouts for one row, found once at inflation; getView keeps only one
     * of the two groups visible at a time.
     */
    public static class ItemViewHolder {
        public LinearLayout channelLayout;
        public TextView channelNumberText;
        public ImageView channelLogo;
        public TextView nameText;
        public ImageView hdIcon;
        public ImageView favoriteIcon;

        public RelativeLayout shoppingLayout;
        public ImageView shoppingImage;
        public TextView shoppingDateTime;
        public MarqueeTextView shoppingTitle;
        public TextView shoppingSubtitle1;
        public TextView shoppingSubtitle2;
    }

    /**
     * FAVORITE, CHANNEL and INPUTCARD share the channel layout with tweaks for each type, while
     * SHOPPING uses the shopping layout.
     */
    public enum CHANNEL_TYPE{
        FAVORITE,
        CHANNEL,
        INPUTCARD,
        SHOPPING
    }
}
