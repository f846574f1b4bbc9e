/*
 * Plain holder for one guide entry. ChannelEpgAdapter compares its start and end with
 * System.currentTimeMillis, treating them as epoch milliseconds with an exclusive end.
 */
package com.app.feddms.epg;

/**
 * Represents a single EPG (programme guide) entry.
 */
public class EpgEntry {
    private long startTime;
    private long endTime;
    private String title;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
