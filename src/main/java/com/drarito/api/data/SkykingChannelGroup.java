/*
 * Holds one group of channels: a numeric id, a name, a lock flag kept as a String, and the list of
 * channel items in the group. It can be passed between Android components as a Parcelable, so
 * writeToParcel and the CREATOR must handle the fields in the same order. It is also marked
 * Serializable.
 */
package com.drarito.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkykingChannelGroup implements Parcelable, Serializable {

    private int id;
    private String name;
    /**
     * The lock state is stored as a String rather than a boolean, and nothing in this class
     * interprets its value.
     */
    private String isLock;
    private List<SkykingChannelItem> skykingChannelItemList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    public List<SkykingChannelItem> getSkykingChannelItemList() {
        return skykingChannelItemList;
    }

    public void setSkykingChannelItemList(List<SkykingChannelItem> skykingChannelItemList) {
        this.skykingChannelItemList = skykingChannelItemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.isLock);
        parcel.writeTypedList(this.skykingChannelItemList);
    }

    public static final Parcelable.Creator<SkykingChannelGroup> CREATOR = new Parcelable.Creator<SkykingChannelGroup>() {

        @Override
        public SkykingChannelGroup createFromParcel(Parcel parcel) {
            SkykingChannelGroup skykingChannelGroup = new SkykingChannelGroup();
            skykingChannelGroup.setId(parcel.readInt());
            skykingChannelGroup.setName(parcel.readString());
            skykingChannelGroup.setIsLock(parcel.readString());
            // The items are read into a new ArrayList using the item type's own CREATOR, so the
            // restored group never shares a list object with the group that was written.
            List<SkykingChannelItem> skykingChannelItemList = new ArrayList<>();
            parcel.readTypedList(skykingChannelItemList, SkykingChannelItem.CREATOR);
            skykingChannelGroup.setSkykingChannelItemList(skykingChannelItemList);
            return skykingChannelGroup;
        }

        @Override
        public SkykingChannelGroup[] newArray(int i) {
            return new SkykingChannelGroup[i];
        }
    };
}
