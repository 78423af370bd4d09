/*
 * Project entry in a clerk filter that groups its bidding StatusModel items under it. Code working
 * with BaseStatusGroup reads the bidding list as the children and the project's name as the label.
 * It is written to a Parcel as the typed list followed by the project.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClerkTeamFilterModel extends BaseStatusGroup<StatusModel> implements Parcelable {
    public static final Creator<ClerkTeamFilterModel> CREATOR = new Creator<ClerkTeamFilterModel>() {
        @Override
        public ClerkTeamFilterModel createFromParcel(Parcel source) {
            return new ClerkTeamFilterModel(source);
        }

        @Override
        public ClerkTeamFilterModel[] newArray(int size) {
            return new ClerkTeamFilterModel[size];
        }
    };

    public ArrayList<StatusModel> biddingsList = new ArrayList<>();

    public StatusModel project;

    public ClerkTeamFilterModel() {
    }

    @Override
    public ArrayList<StatusModel> getChildList() {
        return biddingsList;
    }

    @Override
    public String getItemName() {
        // project must be set before this is called, or reading its name throws
        // NullPointerException.
        return project.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.biddingsList);
        dest.writeParcelable(this.project, flags);
    }

    protected ClerkTeamFilterModel(Parcel in) {
        this.biddingsList = in.createTypedArrayList(StatusModel.CREATOR);
        this.project = in.readParcelable(StatusModel.class.getClassLoader());
    }
}
