/*
 * Blog category record that can travel in a Parcel. writeToParcel writes createTime, id, isPublic,
 * name, sort and updateTime in that order, and the protected constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BlogTypeModel implements Parcelable {
    public static final Parcelable.Creator<BlogTypeModel> CREATOR = new Parcelable.Creator<BlogTypeModel>() {
        @Override
        public BlogTypeModel createFromParcel(Parcel source) {
            return new BlogTypeModel(source);
        }

        @Override
        public BlogTypeModel[] newArray(int size) {
            return new BlogTypeModel[size];
        }
    };

    public long createTime;

    public long id;

    public int isPublic;

    public String name;

    public int sort;

    public long updateTime;

    public BlogTypeModel() {
    }

    /**
     * Each readLong or readInt pairs with the matching write call, and reading an int where a long
     * was written would shift every later field.
     */
    protected BlogTypeModel(Parcel in) {
        this.createTime = in.readLong();
        this.id = in.readLong();
        this.isPublic = in.readInt();
        this.name = in.readString();
        this.sort = in.readInt();
        this.updateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeLong(this.id);
        dest.writeInt(this.isPublic);
        dest.writeString(this.name);
        dest.writeInt(this.sort);
        dest.writeLong(this.updateTime);
    }
}
