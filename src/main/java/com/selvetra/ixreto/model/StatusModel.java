/*
 * Parcelable filter option: writeToParcel and the Parcel constructor move the same six fields, and
 * CREATOR rebuilds instances from that stream. The inherited isSelected flag is not written, so a
 * rebuilt copy starts unselected.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One filter option as the server sends it (id or userId, name, value), also built locally for
 * pickers; shown by its name.
 */
public class StatusModel extends BaseStatus implements Parcelable {
    public String id;
    public String name;
    public String value;
    public String userId;
    public long pId;
    public int monitorNum;

    public StatusModel() {
    }

    public String getName() {
        return name;
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.userId);
        dest.writeLong(this.pId);
        dest.writeInt(this.monitorNum);
    }

    /**
     * Reads must follow exactly the order writeToParcel writes: id, name, value, userId, pId,
     * monitorNum. A new field has to be added at the same place in both.
     */
    protected StatusModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.value = in.readString();
        this.userId = in.readString();
        this.pId = in.readLong();
        this.monitorNum = in.readInt();
    }

    public static final Creator<StatusModel> CREATOR = new Creator<StatusModel>() {
        @Override
        public StatusModel createFromParcel(Parcel source) {
            return new StatusModel(source);
        }

        @Override
        public StatusModel[] newArray(int size) {
            return new StatusModel[size];
        }
    };
}
