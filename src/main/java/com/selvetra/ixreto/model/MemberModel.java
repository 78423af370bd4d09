/*
 * Holds one project member assignment and passes it between Android components as a Parcelable.
 * The class declares only the Parcel constructor, so this code builds instances only through
 * CREATOR or that constructor. writeToParcel and the constructor share one field order, and any
 * change must be made to both.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberModel implements Parcelable {
    public String biddingsId; //标段Id
    public String biddingsName; //标段名称
    public String jobName; //工种名称 有可能是null 除了管理层（项目经理） 其他人都是null
    public String name; //用户名称
    public String projectId; //项目Id
    public String projectMemberId; //项目分配Id
    public String projectName; //项目名称
    public int status; //用户删除状态
    public String userId; //用户Id
    public String infoId; //用户详细信息Id
    public String picture; //头像
    public String faceId;

    /**
     * Only the values 0, 1 and 2 are listed here. The signed note below also refers to type 3.
     */
    public int type; //用户类型  0: 创建者 1：人脸采集 2: 生成AC账户

    public String contractUrl; //合同照片

    // type 3时，是否要下载神码app签约
    public boolean signed = false;

    /**
     * isChecked is neither written nor read in the parcel, so a rebuilt copy always starts with
     * false.
     */
    public boolean isChecked = false;
    public String contactPhone;
    /**
     * biddingsId : 标段Id
     * biddingsName : 标段名称
     * jobName : 工种名称 有可能是null 除了管理层（项目经理） 其他人都是null
     * name : 用户名称
     * projectId : 项目Id
     * projectMemberId : 项目分配Id
     * projectName : 项目名称
     * status : 用户删除状态
     * userId : 用户Id
     */




    protected MemberModel(Parcel in) {
        // Reads in the same order writeToParcel writes. Most fields are strings, so a misordered
        // pair would swap values without any error.
        biddingsId = in.readString();
        biddingsName = in.readString();
        jobName = in.readString();
        name = in.readString();
        projectId = in.readString();
        projectMemberId = in.readString();
        projectName = in.readString();
        status = in.readInt();
        userId = in.readString();
        infoId = in.readString();
        picture = in.readString();
        faceId = in.readString();
        type = in.readInt();
        // The boolean signed is read from one byte, where any nonzero value means true. It sits
        // between type and contractUrl, matching the write side.
        signed = in.readByte() != 0;
        contractUrl = in.readString();
        contactPhone = in.readString();
    }

    /**
     * Writes sixteen fields in a fixed order, with signed encoded as a 1 or 0 byte. isChecked is
     * not included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(biddingsId);
        dest.writeString(biddingsName);
        dest.writeString(jobName);
        dest.writeString(name);
        dest.writeString(projectId);
        dest.writeString(projectMemberId);
        dest.writeString(projectName);
        dest.writeInt(status);
        dest.writeString(userId);
        dest.writeString(infoId);
        dest.writeString(picture);
        dest.writeString(faceId);
        dest.writeInt(type);
        dest.writeByte((byte) (signed ? 1 : 0));
        dest.writeString(contractUrl);
        dest.writeString(contactPhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field to recreate MemberModel objects through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator<MemberModel> CREATOR = new Creator<MemberModel>() {
        @Override
        public MemberModel createFromParcel(Parcel in) {
            return new MemberModel(in);
        }

        @Override
        public MemberModel[] newArray(int size) {
            return new MemberModel[size];
        }
    };
}
