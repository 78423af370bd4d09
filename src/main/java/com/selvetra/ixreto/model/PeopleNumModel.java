/*
 * Name and count pair used as a chart item. The ChartModel overrides map the item name to name and
 * the item value to value, and newInstance returns a fresh empty object. It also travels as a
 * Parcelable: writeToParcel writes biddingsId, name and value in that order, and CREATOR rebuilds
 * the object through the Parcel constructor, which reads them back in the same order.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PeopleNumModel extends ChartModel implements Parcelable {

    public String biddingsId;
    public int value;
    public String name;

    public PeopleNumModel() {
    }

    @Override
    public void setItemName(String itemName) {
        name = itemName;
    }

    @Override
    public void setItemValue(int itemValue) {
        value = itemValue;
    }

    @Override
    public String getItemName() {
        return name;
    }

    @Override
    public int getItemValue() {
        return value;
    }

    @Override
    public PeopleNumModel newInstance() {
        return new PeopleNumModel();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.biddingsId);
        dest.writeString(this.name);
        dest.writeInt(this.value);
    }

    /**
     * Reads name before value, matching writeToParcel rather than the field declaration order.
     */
    protected PeopleNumModel(Parcel in) {
        this.biddingsId = in.readString();
        this.name = in.readString();
        this.value = in.readInt();
    }

    public static final Creator<PeopleNumModel> CREATOR = new Creator<PeopleNumModel>() {
        @Override
        public PeopleNumModel createFromParcel(Parcel source) {
            return new PeopleNumModel(source);
        }

        @Override
        public PeopleNumModel[] newArray(int size) {
            return new PeopleNumModel[size];
        }
    };
}
