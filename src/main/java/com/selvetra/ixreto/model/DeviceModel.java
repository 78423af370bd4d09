/*
 * Holds one device record with door, camera, stream and project fields, and lets Android carry it
 * between components as a Parcelable. writeToParcel writes a fixed sequence of fields, and the
 * Parcel constructor reads them back in the same sequence. CREATOR is the entry point Android uses
 * to rebuild the object. Most string fields start as "", but towerHeight and towerLength start
 * null, and any null written into the parcel comes back as null.
 */
package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceModel implements Parcelable {
    public String doorControlTypeId = "";
    public String doorControlTypeName = "";
    public String frontUrl = "";
    public String id = "";
    public String ip = "";
    public String mac = "";
    public String monitorToken = "";
    public String name = "";
    public String projectId = "";
    public String relationDoorName = "";
    public String relationDoorId = "";
    public long updateTime;
    public String cameraSn = "";
    public String validateCode = "";
    public int doorDirection; //0: 未设置  1: 入门 2: 出门
    public int channelID = 1;
    public int channelNo = 1;
    public String monitorType = ""; //海康ezviz 萤石cloudoor
    public String monitorBrand = ""; //海康HaiKang  大华DaHua  华为HuaWei
    public String hls = "";
    public String ezopenUrl = "";
    public String projectName = "";
    public int status = 0; // 0: 离线 1: 在线
    public String smzId = "";
    public String liveToken = "";
    public int cameraStatus = -1; //0: 离线 1: 在线 -1: 未知
    public String towerHeight;
    public String towerLength;


    public DeviceModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving, adding or removing a
     * read without the matching write shifts every later field onto the wrong value.
     */
    protected DeviceModel(Parcel in) {
        doorControlTypeId = in.readString();
        doorControlTypeName = in.readString();
        frontUrl = in.readString();
        id = in.readString();
        ip = in.readString();
        mac = in.readString();
        monitorToken = in.readString();
        name = in.readString();
        projectId = in.readString();
        relationDoorName = in.readString();
        relationDoorId = in.readString();
        // The read type must match the write type at each position. Here a long sits between
        // strings, so reading it as an int would misalign everything after it.
        updateTime = in.readLong();
        cameraSn = in.readString();
        validateCode = in.readString();
        doorDirection = in.readInt();
        channelID = in.readInt();
        channelNo = in.readInt();
        monitorType = in.readString();
        monitorBrand = in.readString();
        hls = in.readString();
        ezopenUrl = in.readString();
        projectName = in.readString();
        status = in.readInt();
        cameraStatus = in.readInt();
        towerHeight = in.readString();
        towerLength = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doorControlTypeId);
        dest.writeString(doorControlTypeName);
        dest.writeString(frontUrl);
        dest.writeString(id);
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(monitorToken);
        dest.writeString(name);
        dest.writeString(projectId);
        dest.writeString(relationDoorName);
        dest.writeString(relationDoorId);
        dest.writeLong(updateTime);
        dest.writeString(cameraSn);
        dest.writeString(validateCode);
        dest.writeInt(doorDirection);
        dest.writeInt(channelID);
        dest.writeInt(channelNo);
        dest.writeString(monitorType);
        dest.writeString(monitorBrand);
        dest.writeString(hls);
        dest.writeString(ezopenUrl);
        dest.writeString(projectName);
        dest.writeInt(status);
        dest.writeInt(cameraStatus);
        dest.writeString(towerHeight);
        dest.writeString(towerLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field to rebuild DeviceModel objects from a parcel.
     * newArray only allocates an empty typed array of the requested size.
     */
    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel in) {
            return new DeviceModel(in);
        }

        @Override
        public DeviceModel[] newArray(int size) {
            return new DeviceModel[size];
        }
    };
}
