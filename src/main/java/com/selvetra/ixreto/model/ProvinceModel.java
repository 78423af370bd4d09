/*
 * A province name with its cities, parceled as the name followed by a typed list, which the Parcel
 * constructor reads back in the same order, rebuilding each city through CityModel.CREATOR.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProvinceModel implements Parcelable {

    public ArrayList<CityModel> city = new ArrayList<>();
    public String name;

    public ProvinceModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.city);
    }

    protected ProvinceModel(Parcel in) {
        this.name = in.readString();
        // Replaces the empty default list; a city list written as null comes back null, not empty.
        this.city = in.createTypedArrayList(CityModel.CREATOR);
    }

    public static final Parcelable.Creator<ProvinceModel> CREATOR = new Parcelable.Creator<ProvinceModel>() {
        @Override
        public ProvinceModel createFromParcel(Parcel source) {
            return new ProvinceModel(source);
        }

        @Override
        public ProvinceModel[] newArray(int size) {
            return new ProvinceModel[size];
        }
    };
}
