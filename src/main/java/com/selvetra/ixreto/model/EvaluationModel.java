/*
 * Holds one project member's evaluation state and makes it Parcelable. The Parcel constructor and
 * writeToParcel mirror each other field by field, and CREATOR rebuilds instances from a parcel.
 * Only commentId has a default; the other object fields start null.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EvaluationModel implements Parcelable {
    public String projectMemberId; //项目成员Id

    /**
     * The default here is "", not null, so a freshly constructed object is not in the null state
     * that the note above describes.
     */
    public String commentId = ""; //评分表Id 为null时为待评论 不为null时为已评论

    public String biddingsId; //标段Id

    public String biddingsName; //标段

    public int commentStatus; //评论状态

    public int commetRate; //点评次数 当前还需对多少个人点评、

    public String name; //项目成员姓名

    public String projectId; //项目Id

    public String projectName; //项目名称

    public String roleName; //工种

    public boolean status; //用户删除状态

    public String userId; //用户Id

    public int userType; //用户类型

    public String picture; //头像


    public EvaluationModel() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. The boolean status travels as a
     * byte, so any nonzero byte reads back as true.
     */
    protected EvaluationModel(Parcel in) {
        projectMemberId = in.readString();
        commentId = in.readString();
        biddingsId = in.readString();
        biddingsName = in.readString();
        commentStatus = in.readInt();
        commetRate = in.readInt();
        name = in.readString();
        projectId = in.readString();
        projectName = in.readString();
        roleName = in.readString();
        status = in.readByte() != 0;
        userId = in.readString();
        userType = in.readInt();
        picture = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectMemberId);
        dest.writeString(commentId);
        dest.writeString(biddingsId);
        dest.writeString(biddingsName);
        dest.writeInt(commentStatus);
        dest.writeInt(commetRate);
        dest.writeString(name);
        dest.writeString(projectId);
        dest.writeString(projectName);
        dest.writeString(roleName);
        // Parcel has no direct boolean write here, so status is stored as 1 or 0 in one byte. That
        // byte is read back at the matching position in the constructor.
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(userId);
        dest.writeInt(userType);
        dest.writeString(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this public static field to recreate EvaluationModel instances and typed arrays
     * from a parcel.
     */
    public static final Creator<EvaluationModel> CREATOR = new Creator<EvaluationModel>() {
        @Override
        public EvaluationModel createFromParcel(Parcel in) {
            return new EvaluationModel(in);
        }

        @Override
        public EvaluationModel[] newArray(int size) {
            return new EvaluationModel[size];
        }
    };
}
