/*
 * Carries a wallet summary of three integer balances named uni, consume and company, plus the list
 * of detail records behind them. It round-trips through an Android Parcel: writeToParcel writes
 * the three ints and then the typed detail list, and the CREATOR rebuilds the wallet by reading
 * them in that same order. It is also Serializable.
 */
package com.drarito.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkykingWallet implements Parcelable, Serializable {

    private int walletUni;
    private int walletConsume;
    private int walletCompany;
    /**
     * Each element is a SkykingWalletDetail, whose own CREATOR restores it when the wallet is read
     * from a parcel.
     */
    private List<SkykingWalletDetail> skykingWalletDetailList;

    public int getWalletUni() {
        return walletUni;
    }

    public void setWalletUni(int walletUni) {
        this.walletUni = walletUni;
    }

    public int getWalletConsume() {
        return walletConsume;
    }

    public void setWalletConsume(int walletConsume) {
        this.walletConsume = walletConsume;
    }

    public int getWalletCompany() {
        return walletCompany;
    }

    public void setWalletCompany(int walletCompany) {
        this.walletCompany = walletCompany;
    }

    public List<SkykingWalletDetail> getSkykingWalletDetailList() {
        return skykingWalletDetailList;
    }

    public void setSkykingWalletDetailList(List<SkykingWalletDetail> skykingWalletDetailList) {
        this.skykingWalletDetailList = skykingWalletDetailList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.walletUni);
        parcel.writeInt(this.walletConsume);
        parcel.writeInt(this.walletCompany);
        parcel.writeTypedList(this.skykingWalletDetailList);
    }

    public static final Parcelable.Creator<SkykingWallet> CREATOR = new Parcelable.Creator<SkykingWallet>() {

        @Override
        public SkykingWallet createFromParcel(Parcel parcel) {
            SkykingWallet skykingWallet = new SkykingWallet();
            skykingWallet.setWalletUni(parcel.readInt());
            skykingWallet.setWalletConsume(parcel.readInt());
            skykingWallet.setWalletCompany(parcel.readInt());
            // A fresh list is filled from the parcel, so the restored wallet owns its own detail
            // list.
            List<SkykingWalletDetail> skykingWalletDetailList = new ArrayList<>();
            parcel.readTypedList(skykingWalletDetailList, SkykingWalletDetail.CREATOR);
            skykingWallet.setSkykingWalletDetailList(skykingWalletDetailList);
            return skykingWallet;
        }

        @Override
        public SkykingWallet[] newArray(int i) {
            return new SkykingWallet[i];
        }
    };
}
