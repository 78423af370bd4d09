package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model with two counts and the project id and name.
 */
public class ClerkProjectModel implements Parcelable {
    public static final Creator<ClerkProjectModel> CREATOR = new Creator<ClerkProjectModel>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public ClerkProjectModel createFromParcel(Parcel in) {
            return new ClerkProjectModel(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public ClerkProjectModel[] newArray(int size) {
            return new ClerkProjectModel[size];
        }
    };

    public int number;

    public int pending;

    public String projectId;

    public String projectName;

    public ClerkProjectModel() {

    }

    /**
     * Reads two ints and then two strings; this must mirror writeToParcel.
     */
    protected ClerkProjectModel(Parcel in) {
        number = in.readInt();
        pending = in.readInt();
        projectId = in.readString();
        projectName = in.readString();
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
        // Changing this order breaks the Parcel constructor.
        dest.writeInt(number);
        dest.writeInt(pending);
        dest.writeString(projectId);
        dest.writeString(projectName);
    }
}
