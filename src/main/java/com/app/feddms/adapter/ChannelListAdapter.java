/*
 * Shows channel names as wider text-only rows, reusing ChannelCategoryAdapter2's view holder and
 * row layout but never binding or sizing the icon view. The selected channel, matched by guid
 * ignoring case, is drawn in yellow and every other row in white. The content list can be swapped
 * with setContents, and the selection can be changed with setSelectedContent; both take effect
 * when rows are next bound.
 */
package com.app.feddms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
    private Context context;
    private List<Content> contents;
    private Content selectedContent;

    public ChannelListAdapter(Context context, List<Content> contents){
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        if(contents != null && contents.size() > 0){
            return contents.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(contents != null && contents.size() > 0){
            return contents.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only the name view is set on this holder, so getIconView returns null for rows made
        // here.
        ChannelCategoryAdapter2.CategoryViewHolder holder;
        if(convertView == null){
            holder = new ChannelCategoryAdapter2.CategoryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_channel_category_item, null);
            // Rows are 360 by 98 design units, scaled like the category rows but wider, and the
            // text size is 45 instead of 50.
            view.setLayoutParams(new AbsListView.LayoutParams((int)(360 * AppUtils.scaleX), (int)(98 * AppUtils.scaleY)));
            holder.setNameView((TextView)view.findViewById(R.id.tv_name));

            AppUtils.setViewSize(holder.getNameView(), 360, 98);

            AppUtils.setTextSize(holder.getNameView(), 45);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ChannelCategoryAdapter2.CategoryViewHolder)convertView.getTag();
        }

        Content content = contents.get(position);
        holder.getNameView().setText(content.getName());
        view.setTag(R.string.tag_content, content);
        view.setTag(R.string.tag_position, position);

        // The colour is set on every bind in both branches, so a recycled row that was once
        // selected goes back to white.
        if(selectedContent != null){
            if(content.getGuid().equalsIgnoreCase(selectedContent.getGuid())){
                holder.getNameView().setTextColor(Color.parseColor("#fecf15"));
            }else{
                holder.getNameView().setTextColor(Color.WHITE);
            }
        }else{
            holder.getNameView().setTextColor(Color.WHITE);
        }
        return view;
    }

    public void setSelectedContent(Content selectedContent){
        this.selectedContent = selectedContent;
    }

    public void setContents(List<Content> contents) {
        // Replaces the list reference only; getCount and getView read the new list from the next
        // layout pass.
        this.contents = contents;
    }
}
