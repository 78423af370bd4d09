/*
 * Carries one moment notice (text, creator, status, type and update time) and passes it between
 * Android components as a Parcelable. writeToParcel writes the eight fields in a fixed order. The
 * Parcel constructor reads them back in that same order, and CREATOR calls it when the platform
 * rebuilds the object. A new field must be added at the same position in both methods.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MomentNoticeModel implements Parcelable {

    public String content;
    public String creatorName;
    public int creatorType;
    public String messageId;
    public int status;
    public String title;
    public int type2;
    public long updateTime;

    public MomentNoticeModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.creatorName);
        dest.writeInt(this.creatorType);
        dest.writeString(this.messageId);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeInt(this.type2);
        dest.writeLong(this.updateTime);
    }

    /**
     * Reads the strings, ints and long in exactly the sequence writeToParcel wrote them; any
     * mismatch shifts every later value into the wrong field.
     */
    protected MomentNoticeModel(Parcel in) {
        this.content = in.readString();
        this.creatorName = in.readString();
        this.creatorType = in.readInt();
        this.messageId = in.readString();
        this.status = in.readInt();
        this.title = in.readString();
        this.type2 = in.readInt();
        this.updateTime = in.readLong();
    }

    public static final Creator<MomentNoticeModel> CREATOR = new Creator<MomentNoticeModel>() {
        @Override
        public MomentNoticeModel createFromParcel(Parcel source) {
            return new MomentNoticeModel(source);
        }

        @Override
        public MomentNoticeModel[] newArray(int size) {
            return new MomentNoticeModel[size];
        }
    };
}
