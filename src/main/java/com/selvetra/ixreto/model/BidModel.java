package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable BaseStatus for a bid entry; getItemName returns name.
 */
public class BidModel extends BaseStatus implements Parcelable {
    public static final Creator<BidModel> CREATOR = new Creator<BidModel>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public BidModel createFromParcel(Parcel in) {
            return new BidModel(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public BidModel[] newArray(int size) {
            return new BidModel[size];
        }
    };

    /**
     * No-arg constructor; all fields keep their Java defaults.
     */
    public BidModel() {
    }

    public double amount;

    public int contractStatus;

    public int days;

    public int look;

    public String contractorsName;

    public String biddingsId;

    public String name;

    public String picture;

    public String projectManager;

    public String projectName;

    public int quotedPriceCount;

    public int status;

    public String contractorName;

    public long createTime;

    public boolean operation;

    public int projectMemberCount;

    public String laborName;

    public boolean contract;

    public boolean comment;

    public boolean member;

    public String statusName;

    public long endTime;

    /**
     * Fields are read in a fixed order that differs from their declaration order; writeToParcel
     * must keep this same sequence, or each later value lands in the wrong field.
     */
    protected BidModel(Parcel in) {
        amount = in.readDouble();
        biddingsId = in.readString();
        // Booleans are stored as single bytes; any non-zero byte reads back as true.
        comment = in.readByte() != 0;
        contract = in.readByte() != 0;
        contractStatus = in.readInt();
        contractorsName = in.readString();
        contractorName = in.readString();
        createTime = in.readLong();
        days = in.readInt();
        laborName = in.readString();
        endTime = in.readLong();
        look = in.readInt();
        member = in.readByte() != 0;
        name = in.readString();
        operation = in.readByte() != 0;
        picture = in.readString();
        projectManager = in.readString();
        projectName = in.readString();
        quotedPriceCount = in.readInt();
        status = in.readInt();
        statusName = in.readString();
        projectMemberCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the Parcel constructor step by step, including the long values for createTime
        // and endTime and the byte for each boolean.
        dest.writeDouble(amount);
        dest.writeString(biddingsId);
        dest.writeByte((byte) (comment ? 1 : 0));
        dest.writeByte((byte) (contract ? 1 : 0));
        dest.writeInt(contractStatus);
        dest.writeString(contractorsName);
        dest.writeString(contractorName);
        dest.writeLong(createTime);
        dest.writeInt(days);
        dest.writeString(laborName);
        dest.writeLong(endTime);
        dest.writeInt(look);
        dest.writeByte((byte) (member ? 1 : 0));
        dest.writeString(name);
        dest.writeByte((byte) (operation ? 1 : 0));
        dest.writeString(picture);
        dest.writeString(projectManager);
        dest.writeString(projectName);
        dest.writeInt(quotedPriceCount);
        dest.writeInt(status);
        dest.writeString(statusName);
        dest.writeInt(projectMemberCount);
    }

    @Override
    public String getItemName() {
        return name;
    }
}
