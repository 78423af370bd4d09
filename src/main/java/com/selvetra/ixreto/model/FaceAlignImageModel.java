/*
 * Carries an image URL, user name, sign type and address between Android components as a
 * Parcelable. All four start null. The Parcel constructor reads them in the order writeToParcel
 * writes them, and CREATOR builds instances from a parcel.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceAlignImageModel implements Parcelable {
    public String imageUrl = null;
    public String userName = null;
    public String signType = null;
    public String address = null;


    public FaceAlignImageModel() {
    }

    /**
     * The read order must match the write order. Swapping two lines here would silently exchange
     * their values, because all four fields are strings.
     */
    protected FaceAlignImageModel(Parcel in) {
        imageUrl = in.readString();
        userName = in.readString();
        signType = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(userName);
        dest.writeString(signType);
        dest.writeString(address);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceAlignImageModel> CREATOR = new Creator<FaceAlignImageModel>() {
        @Override
        public FaceAlignImageModel createFromParcel(Parcel in) {
            return new FaceAlignImageModel(in);
        }

        @Override
        public FaceAlignImageModel[] newArray(int size) {
            return new FaceAlignImageModel[size];
        }
    };
}
