/*
 * Summary of a blog post that Android can pass between components as a Parcel. writeToParcel
 * writes nine fields in a fixed order, and CREATOR hands the Parcel to the protected constructor,
 * which reads them back in that same order.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BlogModel implements Parcelable {
    public static final Parcelable.Creator<BlogModel> CREATOR = new Parcelable.Creator<BlogModel>() {
        @Override
        public BlogModel createFromParcel(Parcel source) {
            return new BlogModel(source);
        }

        @Override
        public BlogModel[] newArray(int size) {
            return new BlogModel[size];
        }
    };

    /**
     * Starts as an empty string, unlike the other String fields, which start null.
     */
    public String coverUrl = "";

    public String id;

    public String pic;

    public int praiseCount;

    public String publisher;

    public int replyCount;

    public int shareCount;

    public String title;

    public String topicName;

    public BlogModel() {
    }

    /**
     * Read order must match writeToParcel exactly, because a Parcel has no field names and a swap
     * would load values into the wrong fields.
     */
    protected BlogModel(Parcel in) {
        this.coverUrl = in.readString();
        this.id = in.readString();
        this.pic = in.readString();
        this.praiseCount = in.readInt();
        this.publisher = in.readString();
        this.replyCount = in.readInt();
        this.shareCount = in.readInt();
        this.title = in.readString();
        this.topicName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.coverUrl);
        dest.writeString(this.id);
        dest.writeString(this.pic);
        dest.writeInt(this.praiseCount);
        dest.writeString(this.publisher);
        dest.writeInt(this.replyCount);
        dest.writeInt(this.shareCount);
        dest.writeString(this.title);
        dest.writeString(this.topicName);
    }
}
