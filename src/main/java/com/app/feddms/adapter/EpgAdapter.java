/*
 * Binds program-guide entries to rows that show a "HH:mm-HH:mm" time range and a scrolling title.
 * setPrograms sorts the list by start time before storing it. Each row is coloured against the
 * current clock: yellow for the running entry when live is set, gray for ended entries, and white
 * otherwise. The scrolling and scrollPosition flags pick the single row whose marquee title is
 * restarted; every other bound row has its marquee stopped.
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
import com.app.feddms.epg.EpgEntry;
import com.app.feddms.ui.MarqueeTextView;
import com.app.feddms.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EpgAdapter extends BaseAdapter{
    private Context context;
    /**
     * A list given to the constructor is stored unsorted; only setPrograms sorts.
     */
    private List<EpgEntry> programs;
    private boolean live;
    private boolean scrolling;
    /**
     * Defaults to 0, so the first row is the target until a position is set.
     */
    private int scrollPosition;

    public EpgAdapter(Context context, List<EpgEntry> programs){
        this.context = context;
        this.programs = programs;
    }

    public void setPrograms(List<EpgEntry> programs){
        // A null or empty list skips sorting but is still stored below.
        if(programs != null && programs.size() > 0){
            // order by start time; on equal start, the later-ending entry comes first
            Collections.sort(
                    programs,
                    new Comparator() {
                        public int compare(Object leftObject, Object rightObject) {
                            EpgEntry leftEntry = (EpgEntry) leftObject;
                            EpgEntry rightEntry = (EpgEntry) rightObject;
                            // The default -1 puts left first. Example: left is 10:00-11:00 and
                            // right is 10:00-10:30. The starts are equal and the left end is not
                            // earlier, so the result stays -1 and the longer entry comes first.
                            // When the starts differ, the result is 1 only if left starts later.
                            int result = -1;
                            if(leftEntry.getStartTime() == rightEntry.getStartTime()){
                                if(leftEntry.getEndTime() < rightEntry.getEndTime()){
                                    result = 1;
                                } else if(leftEntry.getEndTime() == rightEntry.getEndTime()){
                                    result = 0;
                                }
                            }else{
                                if(leftEntry.getStartTime() > rightEntry.getStartTime()){
                                    result = 1;
                                }
                            }
                            return result;
                        }
                    }
            );
        }

        this.programs = programs;
    }

    @Override
    public int getCount() {
        if(programs != null && programs.size() > 0){
            return programs.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(programs != null && programs.size() > 0){
            return programs.get(position);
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
        EpgViewHolder holder;
        if(convertView == null){
            holder  = new EpgViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_channel_epg_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams((int)(634 * AppUtils.scaleX), (int)(98 * AppUtils.scaleY)));
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.nameView = (MarqueeTextView) view.findViewById(R.id.tv_name);

            AppUtils.setViewSize(holder.timeView, 200, 98);
            AppUtils.setViewSize(holder.nameView, 425, 98);

            AppUtils.setTextSize(holder.timeView, 36);
            AppUtils.setTextSize(holder.nameView, 36);

            AppUtils.setViewPadding(holder.timeView, 10, 0, 0, 0);
            AppUtils.setViewPadding(holder.nameView, 10, 0, 0, 0);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (EpgViewHolder)view.getTag();
        }

        EpgEntry entry = programs.get(position);
        // Formats in the device's default time zone; a new formatter is built for every bound row.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        holder.timeView.setText(format.format(entry.getStartTime()) + "-" + format.format(entry.getEndTime()));
        holder.nameView.setText(entry.getTitle());

        long currentTime = System.currentTimeMillis();
        // The running window includes the start and excludes the end. When now equals an entry's
        // end, that entry is neither running nor past (the check is a strict >), so it shows
        // white. Past entries turn gray even when live is false.
        if(live && currentTime >= entry.getStartTime() && currentTime < entry.getEndTime()){
            holder.timeView.setTextColor(Color.parseColor("#fecf15"));
            holder.nameView.setTextColor(Color.parseColor("#fecf15"));
        }else if(currentTime > entry.getEndTime()){
            holder.timeView.setTextColor(Color.GRAY);
            holder.nameView.setTextColor(Color.GRAY);
        }else {
            holder.timeView.setTextColor(Color.WHITE);
            holder.nameView.setTextColor(Color.WHITE);
        }

        // Stopping before starting restarts the marquee from the beginning. Stopping on all other
        // rows keeps a recycled view from carrying on the previous row's scroll.
        if(scrolling && scrollPosition == position){
            holder.nameView.stop();
            holder.nameView.start();
        }else{
            holder.nameView.stop();
        }

        return view;
    }

    public void setLive(boolean live){
        // Like the other setters, this only stores the flag; it is applied when rows are next
        // bound.
        this.live = live;
    }

    public void setScrolling(boolean scrolling){
        this.scrolling = scrolling;
    }

    public void setScrollPosition(int scrollPosition){
        this.scrollPosition = scrollPosition;
    }

    public List<EpgEntry> getPrograms() {
        // Returns the held list itself, which after setPrograms is the sorted caller list.
        return programs;
    }

    public static class EpgViewHolder{
        public TextView timeView;
        public MarqueeTextView nameView;
    }
}
