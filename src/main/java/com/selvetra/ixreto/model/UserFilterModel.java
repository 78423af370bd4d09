/*
 * A selectable user entry for filters, shown through BaseStatus by its full name or, if that is
 * empty, its real name, and passed between Android components as a Parcelable. All four strings
 * start empty. writeToParcel and the Parcel constructor move id, realname, fullName and userId in
 * that order.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserFilterModel extends BaseStatus implements Parcelable {

    public String id;
    public String realname;
    public String fullName;
    public String userId;

    public UserFilterModel() {
        id = "";
        realname = "";
        fullName = "";
        userId = "";
    }

    @Override
    public String getItemName() {
        // TextUtils.isEmpty treats both null and "" as empty, so fullName "" with realname "X"
        // gives "X"; realname is returned even when it is empty too.
        return !TextUtils.isEmpty(fullName) ? fullName : realname;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.realname);
        dest.writeString(this.fullName);
        dest.writeString(this.userId);
    }

    protected UserFilterModel(Parcel in) {
        this.id = in.readString();
        this.realname = in.readString();
        this.fullName = in.readString();
        this.userId = in.readString();
    }

    public static final Creator<UserFilterModel> CREATOR = new Creator<UserFilterModel>() {
        @Override
        public UserFilterModel createFromParcel(Parcel source) {
            return new UserFilterModel(source);
        }

        @Override
        public UserFilterModel[] newArray(int size) {
            return new UserFilterModel[size];
        }
    };
}
