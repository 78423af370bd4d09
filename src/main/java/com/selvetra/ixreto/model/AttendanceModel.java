package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model for one attendance entry; it is passed between Android components by flattening
 * its fields into a Parcel.
 */
public class AttendanceModel implements Parcelable {
    public static final Creator<AttendanceModel> CREATOR = new Creator<AttendanceModel>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public AttendanceModel createFromParcel(Parcel in) {
            return new AttendanceModel(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public AttendanceModel[] newArray(int size) {
            return new AttendanceModel[size];
        }
    };
    public String biddingsId;

    public String biddingsName;

    public String projectId;

    public String projectName;

    public int total;

    public int validCount;

    public String contractorName;

    public int restDay = 0;

    public int validDay = 0;

    public String dataNumber;

    public boolean checkRealNameAuth;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering or adding a field on
     * one side only shifts every later read and corrupts the object.
     */
    protected AttendanceModel(Parcel in) {
        biddingsId = in.readString();
        biddingsName = in.readString();
        projectId = in.readString();
        projectName = in.readString();
        total = in.readInt();
        validCount = in.readInt();
        contractorName = in.readString();
        // restDay and validDay default to 0, but a parceled copy always takes the written values,
        // so the defaults only apply to objects built with the no-arg constructor.
        restDay = in.readInt();
        validDay = in.readInt();
        dataNumber = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false; any other value reads back as
        // false.
        checkRealNameAuth = in.readInt() == 1;
    }

    /**
     * No-arg constructor, leaving every field at its declared default.
     */
    public AttendanceModel() {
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
        dest.writeString(biddingsId);
        dest.writeString(biddingsName);
        dest.writeString(projectId);
        dest.writeString(projectName);
        dest.writeInt(total);
        dest.writeInt(validCount);
        dest.writeString(contractorName);
        dest.writeInt(restDay);
        dest.writeInt(validDay);
        dest.writeString(dataNumber);
        // Must stay the last write so that it matches the last read in the Parcel constructor.
        dest.writeInt(checkRealNameAuth ? 1 : 0);
    }
}
