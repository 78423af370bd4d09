/*
 * City with its list of area names, passed through a Parcel as the name followed by the string
 * list.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CityModel implements Parcelable {

    public static final Parcelable.Creator<CityModel> CREATOR = new Parcelable.Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel source) {
            return new CityModel(source);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    public ArrayList<String> area;

    public String name;

    public CityModel() {

    }

    protected CityModel(Parcel in) {
        name = in.readString();
        // area is read after name, matching writeToParcel, and createStringArrayList returns a new
        // ArrayList, or null if a null list was written.
        area = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(area);
    }
}
