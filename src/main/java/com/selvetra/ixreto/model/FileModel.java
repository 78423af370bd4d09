/*
 * Holds one file record (times, owner id, name, status, type and URL) as a Parcelable.
 * writeToParcel fixes the layout and the Parcel constructor reads it back. The two long times sit
 * at the first and seventh positions.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileModel implements Parcelable {
    public long createTime;
    public String entityId;
    public String id;
    public String name;
    public int status;
    public int type;
    public long updateTime;
    public String url;

    /**
     * Writes createTime first, then strings and ints, with updateTime as a long in seventh place.
     * Each position's type must match the constructor's read of that position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeString(entityId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeLong(updateTime);
        dest.writeString(url);
    }

    public FileModel() {
    }

    /**
     * Mirrors writeToParcel exactly. For example, reading updateTime with readInt would misread it
     * and shift the final url read.
     */
    protected FileModel(Parcel in) {
        createTime = in.readLong();
        entityId = in.readString();
        id = in.readString();
        name = in.readString();
        status = in.readInt();
        type = in.readInt();
        updateTime = in.readLong();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field to rebuild FileModel objects and arrays from a parcel.
     */
    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };
}
