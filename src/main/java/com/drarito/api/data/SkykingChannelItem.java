/*
 * Meets Parcelable and Serializable with no state: writeToParcel writes nothing and CREATOR reads
 * nothing, so both sides stay in step and any values written after an item in the same parcel keep
 * their positions.
 */
package com.drarito.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An item of a SkykingChannelGroup. Nothing reads its fields, so it carries none and writes
 * nothing to the Parcel.
 */
public class SkykingChannelItem implements Parcelable, Serializable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    /**
     * Android looks up this static CREATOR field to rebuild Parcelables; each read returns a new
     * empty item.
     */
    public static final Parcelable.Creator<SkykingChannelItem> CREATOR = new Parcelable.Creator<SkykingChannelItem>() {

        @Override
        public SkykingChannelItem createFromParcel(Parcel parcel) {
            return new SkykingChannelItem();
        }

        @Override
        public SkykingChannelItem[] newArray(int i) {
            return new SkykingChannelItem[i];
        }
    };
}
