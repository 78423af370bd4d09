/*
 * Holds one project entry, including money, timing, location and display flags, and passes it
 * between Android components as a Parcelable. writeToParcel writes all thirty-five fields one by
 * one, and the Parcel constructor reads them back in exactly the same sequence. CREATOR calls that
 * constructor when the platform rebuilds the object. A new field has to be added at matching
 * positions in both methods, or every value after it is read into the wrong field.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectModel implements Parcelable {
    public double aboutAmount;
    public int aboutTime;
    public String biddingsId;
    public String biddingsName;
    public String city;
    public String companyId;
    /**
     * Starts empty so a fresh object gives display code a non-null name; a parceled copy instead
     * keeps whatever value was written, null included.
     */
    public String companyName = "";
    public int contractStatus;
    public int contractType;
    /**
     * Same empty default as companyName, and likewise replaced by the parceled value on a rebuilt
     * copy.
     */
    public String contractorsName = "";
    public String laborName;
    public String county;
    public long createTime;
    public String createor;
    public int days;
    public long endTime;
    public boolean isRecommend;
    public boolean isSticky;
    /**
     * Coordinates are stored as plain doubles and parceled with writeDouble, so their full
     * precision survives the round trip.
     */
    public double lat;
    public double lng;
    public int look;
    public String picture;
    public double price;
    public String projectName;
    public String projectTypeName;
    public int projectmembers;
    public String province;
    public int quotedPriceCount;
    public int quotedStatus;
    public long startTime;
    public int status;
    public double totalExpenses;
    public long updateTime;
    public int signFlag;
    public String statusName;

    public ProjectModel() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.aboutAmount);
        dest.writeInt(this.aboutTime);
        dest.writeString(this.biddingsId);
        dest.writeString(this.biddingsName);
        dest.writeString(this.city);
        dest.writeString(this.companyId);
        dest.writeString(this.companyName);
        dest.writeInt(this.contractStatus);
        dest.writeInt(this.contractType);
        dest.writeString(this.contractorsName);
        dest.writeString(this.laborName);
        dest.writeString(this.county);
        dest.writeLong(this.createTime);
        dest.writeString(this.createor);
        dest.writeInt(this.days);
        dest.writeLong(this.endTime);
        // Each flag is written as one byte, 1 for true and 0 for false; for example, isSticky true
        // goes out as 1.
        dest.writeByte(this.isRecommend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSticky ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeInt(this.look);
        dest.writeString(this.picture);
        dest.writeDouble(this.price);
        dest.writeString(this.projectName);
        dest.writeString(this.projectTypeName);
        dest.writeInt(this.projectmembers);
        dest.writeString(this.province);
        dest.writeInt(this.quotedPriceCount);
        dest.writeInt(this.quotedStatus);
        dest.writeLong(this.startTime);
        dest.writeInt(this.status);
        dest.writeDouble(this.totalExpenses);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.signFlag);
        dest.writeString(this.statusName);
    }

    /**
     * Reads in the same order as writeToParcel; each double, int, long and string must pair with
     * the same reader type, or the stream position drifts.
     */
    protected ProjectModel(Parcel in) {
        this.aboutAmount = in.readDouble();
        this.aboutTime = in.readInt();
        this.biddingsId = in.readString();
        this.biddingsName = in.readString();
        this.city = in.readString();
        this.companyId = in.readString();
        this.companyName = in.readString();
        this.contractStatus = in.readInt();
        this.contractType = in.readInt();
        this.contractorsName = in.readString();
        this.laborName = in.readString();
        this.county = in.readString();
        this.createTime = in.readLong();
        this.createor = in.readString();
        this.days = in.readInt();
        this.endTime = in.readLong();
        // Any non-zero byte is read as true, so the 1 written for true round-trips and 0 gives
        // false.
        this.isRecommend = in.readByte() != 0;
        this.isSticky = in.readByte() != 0;
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.look = in.readInt();
        this.picture = in.readString();
        this.price = in.readDouble();
        this.projectName = in.readString();
        this.projectTypeName = in.readString();
        this.projectmembers = in.readInt();
        this.province = in.readString();
        this.quotedPriceCount = in.readInt();
        this.quotedStatus = in.readInt();
        this.startTime = in.readLong();
        this.status = in.readInt();
        this.totalExpenses = in.readDouble();
        this.updateTime = in.readLong();
        this.signFlag = in.readInt();
        this.statusName = in.readString();
    }

    /**
     * The platform uses this to rebuild a ProjectModel from a Parcel, or to make an empty array of
     * a given size.
     */
    public static final Creator<ProjectModel> CREATOR = new Creator<ProjectModel>() {
        @Override
        public ProjectModel createFromParcel(Parcel source) {
            return new ProjectModel(source);
        }

        @Override
        public ProjectModel[] newArray(int size) {
            return new ProjectModel[size];
        }
    };
}
