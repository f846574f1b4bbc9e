/*
 * Describes one scheduled entry for a channel: the key of the channel it belongs to, start and end
 * times kept as strings, and a display name. It is passed between Android components as a
 * Parcelable, with writeToParcel and createFromParcel using one fixed field order, and it is also
 * Serializable.
 */
package com.drarito.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SkykingChannelPlan implements Parcelable, Serializable {

    private String channelKey;
    /**
     * Times are plain strings, and no parsing or check that start comes before end happens here.
     */
    private String startTime;
    private String endTime;
    private String name;

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.channelKey);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeString(this.name);
    }

    public static final Parcelable.Creator<SkykingChannelPlan> CREATOR = new Parcelable.Creator<SkykingChannelPlan>() {

        @Override
        public SkykingChannelPlan createFromParcel(Parcel parcel) {
            SkykingChannelPlan skykingchannelPlan = new SkykingChannelPlan();
            skykingchannelPlan.setChannelKey(parcel.readString());
            skykingchannelPlan.setStartTime(parcel.readString());
            skykingchannelPlan.setEndTime(parcel.readString());
            skykingchannelPlan.setName(parcel.readString());
            return skykingchannelPlan;
        }

        @Override
        public SkykingChannelPlan[] newArray(int i) {
            return new SkykingChannelPlan[i];
        }
    };
}
