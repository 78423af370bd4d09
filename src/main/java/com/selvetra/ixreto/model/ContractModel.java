/*
 * Labor contract record that Android can carry between components in a Parcel. writeToParcel
 * writes eleven fields in a fixed order, and CREATOR passes the Parcel to the protected
 * constructor, which reads them back in the same order.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>描述：劳务合同</p>
 */

public class ContractModel implements Parcelable {

    public static final Creator<ContractModel> CREATOR = new Creator<ContractModel>() {
        @Override
        public ContractModel createFromParcel(Parcel source) {
            return new ContractModel(source);
        }

        @Override
        public ContractModel[] newArray(int size) {
            return new ContractModel[size];
        }
    };

    public String biddingsId;

    public long createTime;

    public String id;

    public int status;

    public long updateTime;

    public String creator;

    public int operate;

    public String name;

    public String projectName;

    /**
     * This flag is included in the Parcel, so a selection state survives being passed between
     * components.
     */
    public boolean isChecked;

    public String signUrl;

    public ContractModel() {
    }

    /**
     * Reading must follow the write order exactly, so a new field has to go at the same position
     * in both methods.
     */
    protected ContractModel(Parcel in) {
        this.biddingsId = in.readString();
        this.createTime = in.readLong();
        this.id = in.readString();
        this.status = in.readInt();
        this.updateTime = in.readLong();
        this.creator = in.readString();
        this.operate = in.readInt();
        this.name = in.readString();
        this.projectName = in.readString();
        // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        this.isChecked = in.readByte() != 0;
        this.signUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.biddingsId);
        dest.writeLong(this.createTime);
        dest.writeString(this.id);
        dest.writeInt(this.status);
        dest.writeLong(this.updateTime);
        dest.writeString(this.creator);
        dest.writeInt(this.operate);
        dest.writeString(this.name);
        dest.writeString(this.projectName);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.signUrl);
    }
}
