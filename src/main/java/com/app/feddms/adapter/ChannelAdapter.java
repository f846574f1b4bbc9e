/*
 * Binds channel rows for a RecyclerView, each showing number, logo, name and an HD icon from a
 * Content. All state comes from the constructor and there are no setters, so changing it means
 * building a new adapter. That state covers the list, the reference list of all channels, favorite
 * mode, the selected and highlighted items, and the listeners. Each bind resets size, text, color,
 * listeners, selection and focus, since holders are recycled. The RecyclerView overrides delegate
 * to public methods, and onAttachedHolder passes on to the base class.
 */
package com.app.feddms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Channel adapter for recycler view
 */

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder>  {

    private Context context;
    private List<Content> channels;
    private List<Content> allChannels;
    /**
     * requestFocusOnBind lets a bind pull focus to the highlighted row, or to row 0 when nothing
     * is highlighted. favoriteMode turns on the check against allChannels.
     */
    private boolean requestFocusOnBind, favoriteMode;
    /**
     * Both are matched by guid ignoring case. selectedContent sets the view's selected state and
     * requests focus regardless of requestFocusOnBind; highlightedContent gives the text highlight
     * color.
     */
    private Content selectedContent, highlightedContent;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnKeyListener keyListener;

    public ChannelAdapter(Context context, List<Content> channels, List<Content> allChannels, boolean favoriteMode,
                          Content selectedContent, Content highlightedContent, boolean requestFocusOnBind,
                          View.OnClickListener clickListener, View.OnLongClickListener longClickListener,
                          View.OnKeyListener keyListener){
        this.context = context;
        this.channels = channels;
        this.allChannels = allChannels;
        this.favoriteMode = favoriteMode;
        this.selectedContent = selectedContent;
        this.highlightedContent = highlightedContent;
        this.requestFocusOnBind = requestFocusOnBind;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.keyListener = keyListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        bindChannel(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder){
        onAttachedHolder(holder);
    }


    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Inflated against the parent without attaching, so the layout's own root params are kept
        // for the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_item, parent, false);
        return new ViewHolder(view);
    }

    public void onAttachedHolder(ViewHolder holder){
        super.onViewAttachedToWindow(holder);
    }

    public void bindChannel(final ViewHolder holder, final int position){
        final Content content = channels.get(position);

        // Sizes are in layout units passed to AppUtils; the name column is 315 wide and the number
        // text 30, the same for every row.
        AppUtils.setViewSize(holder.itemView, 634, 98);
        AppUtils.setViewSize(holder.channelNumberText, 112, 98);
        AppUtils.setViewSize(holder.logo, 110, 60);
        AppUtils.setViewSize(holder.nameText, 315, 98);
        AppUtils.setViewSize(holder.hdIcon, 54, 28);

        AppUtils.setTextSize(holder.channelNumberText, 30f);
        AppUtils.setTextSize(holder.nameText, 40f);

        AppUtils.setViewMargins(holder.logo, 10, 0, 10, 0);

        holder.nameText.setText(content.getName());
        // The Content goes in the plain tag and the position under tag_position, so the shared
        // listeners can tell which row fired.
        holder.itemView.setTag(content);
        holder.itemView.setTag(R.string.tag_position, position);

        // A null or empty URL clears the logo, so a recycled holder does not show another
        // channel's image.
        if(content.getImageURL() != null && content.getImageURL().length() > 0) {
            Picasso.with(context).load(AppUtils.encodeUrl(content.getImageURL())).into(holder.logo);
        } else {
            holder.logo.setImageDrawable(null);
        }

        // Any exception while reading the first channel_number item, such as a null property or an
        // empty list, leaves the number blank.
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
            // Only the text "true", in any case, shows the icon; INVISIBLE keeps its space.
            if(Boolean.valueOf(ishd)) {
                holder.hdIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hdIcon.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e){
            holder.hdIcon.setVisibility(View.INVISIBLE);
        }


        // In favorite mode, a channel whose guid is missing from allChannels, compared ignoring
        // case, is drawn gray and loses its click and key listeners. The long click is kept on
        // every row.
        boolean isDeleted = false;
        if(favoriteMode) {
            isDeleted = true;
            //check whether the channel already exists in all channels content
            for(Content c:allChannels){
                if(content.getGuid().equalsIgnoreCase(c.getGuid())){
                    isDeleted = false;
                    break;
                }
            }

            if(!isDeleted){
                holder.channelNumberText.setTextColor(0xffffffff);
                holder.nameText.setTextColor(0xffffffff);

                // Listeners are set or cleared on every bind because a recycled holder keeps
                // whatever the previous row set.
                holder.itemView.setOnClickListener(clickListener);
                holder.itemView.setOnKeyListener(keyListener);
            } else {
                holder.channelNumberText.setTextColor(Color.GRAY);
                holder.nameText.setTextColor(Color.GRAY);

                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnKeyListener(null);
            }
            holder.itemView.setOnLongClickListener(longClickListener);
        } else {
            holder.channelNumberText.setTextColor(0xffffffff);
            holder.nameText.setTextColor(0xffffffff);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnLongClickListener(longClickListener);
            holder.itemView.setOnKeyListener(keyListener);
        }

        // The highlighted row turns yellow and, if requestFocusOnBind is set, takes focus. When
        // nothing is highlighted, row 0 takes focus instead. A deleted favorite that is not
        // highlighted stays gray.
        if(highlightedContent != null){
            if(content.getGuid().equalsIgnoreCase(highlightedContent.getGuid())){
                //set highlight
                if(requestFocusOnBind)
                    holder.itemView.requestFocus();

                holder.channelNumberText.setTextColor(Color.parseColor("#fecf15"));
                holder.nameText.setTextColor(Color.parseColor("#fecf15"));
            } else if(!isDeleted) {
                holder.channelNumberText.setTextColor(0xffffffff);
                holder.nameText.setTextColor(0xffffffff);
            }
        } else {
            if(!isDeleted) {
                holder.channelNumberText.setTextColor(0xffffffff);
                holder.nameText.setTextColor(0xffffffff);
            }

            if(position == 0 && requestFocusOnBind){
                holder.itemView.requestFocus();
            }
        }

        // Runs last, so its requestFocus comes after any focus the highlight step requested on the
        // same row.
        if(selectedContent != null){
            if(content.getGuid().equalsIgnoreCase(selectedContent.getGuid())){
                holder.itemView.setSelected(true);
                holder.itemView.requestFocus();
            } else {
                holder.itemView.setSelected(false);
            }
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount(){
        // Null and empty lists both give 0.
        if(channels == null || channels.size() <= 0) {
            return 0;
        }
        return channels.size();
    }

    /**
     * Looks up the four views once per inflated item; the layout is view_channel_item, but only
     * these views are used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView channelNumberText;
        public ImageView logo;
        public TextView nameText;
        public ImageView hdIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.channelNumberText = (TextView) itemView.findViewById(R.id.tv_channel_number);
            this.logo = (ImageView) itemView.findViewById(R.id.img_channel_logo);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.hdIcon = (ImageView) itemView.findViewById(R.id.img_ishd);
        }
    }


}
