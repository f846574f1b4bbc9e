/*
 * Binds category names into a RecyclerView and highlights the selected category by guid, ignoring
 * case. The list, the selected category and the click listener are fixed at construction. Each
 * bind resets size, text, tags, listener and color. The RecyclerView overrides delegate to public
 * methods, and onAttachedHolder passes on to the base class.
 */
package com.app.feddms.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;

import java.util.List;

/**
 * Channel category adapter
 */

public class ChannelCategoryAdapter extends RecyclerView.Adapter<ChannelCategoryAdapter.ViewHolder> {

    private List<Content> categories;
    private View.OnClickListener clickListener;
    private Content selectedCategory;

    public ChannelCategoryAdapter(List<Content> categories, Content selectedCategory, View.OnClickListener clickListener){
        this.categories = categories;
        this.selectedCategory = selectedCategory;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        bindCategory(holder, position);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_category_item, parent, false);
        return new ViewHolder(view);
    }

    public void onAttachedHolder(ViewHolder holder){
        super.onViewAttachedToWindow(holder);
    }

    public void bindCategory(final ViewHolder holder, final int position){
        final Content category = categories.get(position);

        // Item and name are both 312 by 98 units, so the name fills the row.
        AppUtils.setViewSize(holder.itemView, 312, 98);
        AppUtils.setViewSize(holder.nameText, 312, 98);

        AppUtils.setTextSize(holder.nameText, 40f);

        holder.nameText.setText(category.getName());
        // The category goes in the plain tag and the position under tag_position, for the shared
        // click listener to read.
        holder.itemView.setTag(category);
        holder.itemView.setTag(R.string.tag_position, position);
        holder.itemView.setOnClickListener(clickListener);

        // Non-matching rows are reset to white because holders are recycled; a null selection
        // leaves every row white.
        if(selectedCategory != null){
            if(category.getGuid().equalsIgnoreCase(selectedCategory.getGuid())){
                holder.nameText.setTextColor(Color.parseColor("#fecf15"));
            } else {
                holder.nameText.setTextColor(0xffffffff);
            }
        } else {
            holder.nameText.setTextColor(0xffffffff);
        }
    }

    @Override
    public int getItemCount(){
        // Null and empty lists both give 0.
        if(categories == null || categories.size() <= 0) {
            return 0;
        }
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
