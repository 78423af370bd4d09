package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable BaseStatus whose display name is its name field.
 */
public class BidJzcyzModel extends BaseStatus implements Parcelable {
    public static final Creator<BidJzcyzModel> CREATOR = new Creator<BidJzcyzModel>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public BidJzcyzModel createFromParcel(Parcel in) {
            return new BidJzcyzModel(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public BidJzcyzModel[] newArray(int size) {
            return new BidJzcyzModel[size];
        }
    };

    public String biddingsId;

    public String contractorsName;

    public long createTime;

    public String name;

    public String picture;

    public String projectName;

    public int status;

    public String companyName;

    public BidJzcyzModel() {
    }

    /**
     * Read order must match writeToParcel field for field; createTime is a long and must be read
     * with readLong.
     */
    protected BidJzcyzModel(Parcel in) {
        biddingsId = in.readString();
        contractorsName = in.readString();
        createTime = in.readLong();
        name = in.readString();
        picture = in.readString();
        projectName = in.readString();
        status = in.readInt();
        companyName = in.readString();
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
        // Any field added here needs a matching read at the same position in the Parcel
        // constructor.
        dest.writeString(biddingsId);
        dest.writeString(contractorsName);
        dest.writeLong(createTime);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeString(projectName);
        dest.writeInt(status);
        dest.writeString(companyName);
    }

    /**
     * Item name shown for this entry; it is null when name was never set.
     */
    @Override
    public String getItemName() {
        return name;
    }
}
