/*
 * Describes a navigation target (object id, url, titles, right-button content and nav id) and
 * passes it between Android components as a Parcelable. The no-arg constructor sets every string
 * to empty. writeToParcel and the Parcel constructor move the eight strings in one fixed order.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RedirectInfo implements Parcelable {

    /**
     * Static, so one list is shared by every RedirectInfo instance, and it is never written to a
     * Parcel.
     */
    public static ArrayList<String> refreshList = new ArrayList<>();

    public String newTitle;//标题
    public String objId;//对象id
    public String rightContent;
    public String navId;
    public String rightType;//0-纯文本 1-html
    public String rightUrl;//右按钮带参跳转
    public String title;
    public String url;
    /**
     * Not part of writeToParcel, so a copy rebuilt from a Parcel always starts with false.
     */
    public boolean refresh = false;

    public RedirectInfo() {
        objId = "";
        url = "";
        title = "";
        rightType = "";
        rightContent = "";
        newTitle = "";
        rightUrl = "";
        navId = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objId);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.rightType);
        dest.writeString(this.rightContent);
        dest.writeString(this.newTitle);
        dest.writeString(this.rightUrl);
        dest.writeString(this.navId);
    }

    protected RedirectInfo(Parcel in) {
        this.objId = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.rightType = in.readString();
        this.rightContent = in.readString();
        this.newTitle = in.readString();
        this.rightUrl = in.readString();
        this.navId = in.readString();
    }

    public static final Creator<RedirectInfo> CREATOR = new Creator<RedirectInfo>() {
        @Override
        public RedirectInfo createFromParcel(Parcel source) {
            return new RedirectInfo(source);
        }

        @Override
        public RedirectInfo[] newArray(int size) {
            return new RedirectInfo[size];
        }
    };
}
