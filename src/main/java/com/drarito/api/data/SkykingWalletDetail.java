/*
 * Records one wallet entry: integer amounts for uni, consume and company, plus note, creation
 * time, inOut and keep as strings. It is an Android Parcelable whose CREATOR reads the three ints
 * and then the four strings in the order writeToParcel wrote them. It is also Serializable, so it
 * can sit inside a serialized SkykingWallet's detail list.
 */
package com.drarito.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SkykingWalletDetail implements Parcelable, Serializable {

    private int uni;
    private int consume;
    private int company;
    private String note;
    /**
     * The creation time is kept as a string, and nothing here parses it into a date type.
     */
    private String createTime;
    /**
     * inOut and keep are opaque strings to this class, which neither validates nor interprets
     * them.
     */
    private String inOut;
    private String keep;

    public int getUni() {
        return uni;
    }

    public void setUni(int uni) {
        this.uni = uni;
    }

    public int getConsume() {
        return consume;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public String getKeep() {
        return keep;
    }

    public void setKeep(String keep) {
        this.keep = keep;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.uni);
        parcel.writeInt(this.consume);
        parcel.writeInt(this.company);
        parcel.writeString(this.note);
        parcel.writeString(this.createTime);
        parcel.writeString(this.inOut);
        parcel.writeString(this.keep);
    }

    public static final Parcelable.Creator<SkykingWalletDetail> CREATOR = new Parcelable.Creator<SkykingWalletDetail>() {

        @Override
        public SkykingWalletDetail createFromParcel(Parcel parcel) {
            SkykingWalletDetail skykingWalletDetail = new SkykingWalletDetail();
            skykingWalletDetail.setUni(parcel.readInt());
            skykingWalletDetail.setConsume(parcel.readInt());
            skykingWalletDetail.setCompany(parcel.readInt());
            skykingWalletDetail.setNote(parcel.readString());
            skykingWalletDetail.setCreateTime(parcel.readString());
            skykingWalletDetail.setInOut(parcel.readString());
            skykingWalletDetail.setKeep(parcel.readString());
            return skykingWalletDetail;
        }

        @Override
        public SkykingWalletDetail[] newArray(int i) {
            return new SkykingWalletDetail[i];
        }
    };
}
