/*
 * Lists programme guide entries in a RecyclerView, one row per EpgEntry with its start time and
 * title. The entry list and the click and key listeners come from the constructor. Each bind sets
 * sizes, text, tag and listeners, and highlights the entry on air at bind time. Row 0 requests
 * focus whenever it is bound.
 */
package com.app.feddms.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.epg.EpgEntry;
import com.app.feddms.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Channel EPG Adapter
 */

public class ChannelEpgAdapter extends RecyclerView.Adapter<ChannelEpgAdapter.ViewHolder> {

    private List<EpgEntry> epgEntries;
    private View.OnClickListener clickListener;
    private View.OnKeyListener keyListener;

    public ChannelEpgAdapter(List<EpgEntry> epgEntries, View.OnClickListener clickListener, View.OnKeyListener keyListener){
        this.epgEntries = epgEntries;
        this.clickListener = clickListener;
        this.keyListener = keyListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        bindEntry(holder, position);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_epg_item, parent, false);
        return new ViewHolder(view);
    }

    public void onAttachedHolder(ViewHolder holder){
        super.onViewAttachedToWindow(holder);
    }

    public void bindEntry(final ViewHolder holder, final int position){
        EpgEntry entry = epgEntries.get(position);

        AppUtils.setViewSize(holder.itemView, 630, 98);
        AppUtils.setViewSize(holder.timeText, 165, 98);
        AppUtils.setViewSize(holder.titleText, 460, 98);

        AppUtils.setTextSize(holder.timeText, 36f);
        AppUtils.setTextSize(holder.titleText, 36f);

        AppUtils.setViewPadding(holder.titleText, 10, 0, 0, 0);

        // HH:mm is a 24-hour clock in the device's default time zone, so a start at 14:05 local
        // time shows "14:05". format takes the long start time as milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        holder.timeText.setText(sdf.format(entry.getStartTime()));
        holder.titleText.setText(entry.getTitle());
        // The whole EpgEntry is the tag, so listeners can read its times and title.
        holder.itemView.setTag(entry);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnKeyListener(keyListener);

        // highlight the programme currently on air
        long now = System.currentTimeMillis();
        // The start is inclusive and the end exclusive: for an entry from 1000 to 2000 ms, now =
        // 1999 is highlighted and now = 2000 is not. The check runs only at bind time, so the
        // highlight does not move until the row is bound again.
        if(now >= entry.getStartTime() && now < entry.getEndTime()){
            holder.timeText.setTextColor(Color.parseColor("#fecf15"));
            holder.titleText.setTextColor(Color.parseColor("#fecf15"));
        } else {
            holder.timeText.setTextColor(0xffffffff);
            holder.titleText.setTextColor(0xffffffff);
        }

        // Runs each time row 0 is bound, including when it scrolls back into view, so focus can
        // jump back to the first entry.
        if(position == 0) {
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount(){
        // Null and empty lists both give 0.
        if(epgEntries == null || epgEntries.size() <= 0) {
            return 0;
        }
        return epgEntries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText, titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
