package com.selvetra.ixreto.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * In-app message, passed between screens as a Parcelable.
 */
public class MessageModel implements Parcelable {
    public String content = ""; //消息内容
    public String creatorId = ""; //创建ID
    public String creatorName = ""; //创建人
    public int creatorType; //创建人类型
    public String id = ""; //Id
    public String messageId = ""; //消息Id
    public String receiveId = ""; //接收人ID
    public String receiveName = ""; //接收人名称
    public String relatedId = ""; //关联对象ID
    public int status; //状态
    public String title = ""; //消息标题
    /**
     * Message kind codes. The listed meanings show which screen a message opens and what the
     * related id refers to.
     */
    public int type2; //站内信确认详情 消息类型 XJH-项目信息-新建岗位：1 JZGYZ-建筑工用帮项目信息-修改：2 RYGL-人员管理-搜索：3 BDXX-标段信息-修改：4 KZQBJ-控制区概况：5 人员名单-新增需求提醒：6 RYGL-人员管理-修改：10 CLGL-材料管理-材料信息-新增：11 DHKR-待回款：21 ZHZ-材库管理-在途/在库-变为在积/无：7 ZHP-材库管理-在库-变为有：8 ZBFB-追比情况-分包：9 ZBZB-追比情况-总包：13 RJRZXX-日结日志详情：12(id->{该分包该月考勤日志负责人id}) GCSXRZ-工程施工日志详情：14(id->工程施工日志id) GCDBSP-工程待办审批-汇报：15(id->单据详情id) GCDBSP-工程待办审批-签认：16(id->单据详情id) GCDBSP-工程待办审批-催办：17(id->单据详情id) DFCL-待发材料-商城返利：18(id->材料申请id) KFKR-开发款日志-借款承诺：19(id->资金统计id) KFKR-开发款日志-已到账承诺：20(id->资金统计id) GCDBJL-工程待办记录-已审批提醒：21(id->工程待办id) GCDBJL-工程待办记录-建议提醒：22(id->工程待办id) RZBJ-工资表-低于标准工资：16(id->该分包的真实姓名)
    public long updateTime; //更新时间

/**
     * content : 消息内容
     * creatorId : 创建ID
     * creatorName : 创建人
     * creatorType : 创建人类型
     * id : Id
     * messageId : 消息Id
     * receiveId : 接收人ID
     * receiveName : 接收人名称
     * relatedId : 关联对象ID
     * status : 状态
     * title : 消息标题
     * type : 站内信确认详情 消息类型
     * updateTime : 更新时间
     */

    public MessageModel() {
    }

    /**
     * Reads id first, then content, following writeToParcel rather than the field declaration
     * order; keep both methods aligned.
     */
    protected MessageModel(Parcel in) {
        id = in.readString();
        content = in.readString();
        creatorId = in.readString();
        creatorName = in.readString();
        creatorType = in.readInt();
        messageId = in.readString();
        receiveId = in.readString();
        receiveName = in.readString();
        relatedId = in.readString();
        status = in.readInt();
        title = in.readString();
        type2 = in.readInt();
        // updateTime is the last value and must be read as a long.
        updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeInt(creatorType);
        dest.writeString(messageId);
        dest.writeString(receiveId);
        dest.writeString(receiveName);
        dest.writeString(relatedId);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeInt(type2);
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Platform hook that rebuilds instances from a parcel.
     */
    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };
}
