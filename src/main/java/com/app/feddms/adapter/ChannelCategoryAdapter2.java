/*
 * Shows a list of Content categories as rows with a name label and an icon, recycling row views
 * through a view holder kept in each row's tag. Each row's icon comes from the first value of the
 * item's "matchCode" property. The name colour and the icon variant depend on whether the item
 * matches the stored selected content, compared by guid ignoring case. setSelectedContent only
 * stores that item, so visible rows change only when getView runs for them again.
 */
package com.app.feddms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;

import java.util.List;

public class ChannelCategoryAdapter2 extends BaseAdapter {
    private Context context;
    private List<Content> contents;
    /**
     * Null means no row is highlighted. Matching uses the guid, not object identity, so an
     * equal-guid copy still highlights.
     */
    private Content selectedContent;

    public ChannelCategoryAdapter2(Context context, List<Content> contents){
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        // A null or empty list both count as zero rows, so the list never asks getView for a row
        // it could not read.
        if(contents != null && contents.size() > 0){
            return contents.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(contents != null && contents.size() > 0){
            // Returns null for a null or empty list; an out-of-range position still reaches
            // List.get and throws there.
            return contents.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CategoryViewHolder holder;
        // Inflate and size only new rows; recycled rows reuse the holder stored in their tag and
        // skip findViewById.
        if(convertView == null){
            holder = new CategoryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_channel_category_item, null);
            // Sizes are design units scaled by AppUtils factors: with scaleX 1.5 the row is
            // (int)(240 * 1.5) = 360 px wide.
            view.setLayoutParams(new AbsListView.LayoutParams((int)(240 * AppUtils.scaleX), (int)(98 * AppUtils.scaleY)));
            holder.setNameView((TextView)view.findViewById(R.id.tv_name));
            holder.setIconView((ImageView)view.findViewById(R.id.img_icon));

            AppUtils.setViewSize(holder.getNameView(), 240, 98);
            AppUtils.setViewSize(holder.getIconView(), 42, 46);

            AppUtils.setTextSize(holder.getNameView(), 50);
            AppUtils.setViewMargins(holder.getIconView(), 20, 0, 0, 0);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (CategoryViewHolder)convertView.getTag();
        }

        // Rows are read straight from the list, so getView relies on getCount having kept position
        // in range.
        Content content = contents.get(position);
        holder.getNameView().setText(content.getName());
        // Keyed tags sit beside the holder tag, so code holding the row view can read back its
        // Content and position without touching the holder.
        view.setTag(R.string.tag_content, content);
        view.setTag(R.string.tag_position, position);

        // If any step of the lookup throws, the icon is cleared and matchCode stays empty, which
        // updateIcon clears as well.
        String matchCode = "";
        try{
            Content.Property property = content.getPropertyMap().get("matchCode");
            List<Content.Property.PropertyItem> propertyItemList = property.getPropertyItemList();
            // Only the first item of the property is used; an empty item list throws here and
            // takes the catch path.
            Content.Property.PropertyItem propertyItem = propertyItemList.get(0);
            matchCode = propertyItem.getValue();
        }catch (Exception e){
            holder.getIconView().setImageDrawable(null);
        }

        if(selectedContent != null){
            // The selected row gets yellow text and the selected icon variant. Other rows get both
            // reset explicitly, because a recycled view keeps the previous row's colour and icon.
            if(content.getGuid().equalsIgnoreCase(selectedContent.getGuid())){
                holder.getNameView().setTextColor(Color.parseColor("#fecf15"));
                updateIcon(matchCode, holder.getIconView(), true);
            }else{
                holder.getNameView().setTextColor(Color.WHITE);
                updateIcon(matchCode, holder.getIconView(), false);
            }
        }else{
            holder.getNameView().setTextColor(Color.WHITE);
            updateIcon(matchCode, holder.getIconView(), false);
        }
        return view;
    }

    /**
     * Only the three listed codes set a drawable. Any other code clears it, since the row may be
     * recycled.
     */
    private void updateIcon(String matchCode, ImageView iconView, boolean selected){
        // For each known code the selected flag picks the variant: for example "search" with
        // selected true gives b06b, and with false gives b06a.
        switch (matchCode){
            case "search":
                if(selected){
                    iconView.setImageResource(R.drawable.b06b);
                }else{
                    iconView.setImageResource(R.drawable.b06a);
                }
                break;
            case "shopping":
                if(selected){
                    iconView.setImageResource(R.drawable.b07b);
                }else{
                    iconView.setImageResource(R.drawable.b07a);
                }
                break;
            case "favorite":
                if(selected){
                    iconView.setImageResource(R.drawable.b08b);
                }else{
                    iconView.setImageResource(R.drawable.b08a);
                }
                break;
            default:
                iconView.setImageDrawable(null);
                break;
        }
    }

    public void setSelectedContent(Content selectedContent){
        // Storing the item does not redraw anything; rows pick up the new highlight the next time
        // they are bound.
        this.selectedContent = selectedContent;
    }

    /**
     * Shared with ChannelListAdapter, which fills only the name view and leaves iconView null.
     */
    public static class CategoryViewHolder{
        private TextView nameView;
        private ImageView iconView;

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        public ImageView getIconView() {
            return iconView;
        }
    }
}
