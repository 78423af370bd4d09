package com.selvetra.ixreto.model;

import java.util.ArrayList;

/**
 * Full feedback record. Strings default to "" and images to an empty list, so display code need
 * not check for null.
 */
public class FeedbackDetailModel {
    public String biddingsId = ""; // 标段id
    public String biddingsName = "";// 标段名称
    public long createTime;// 创建时间
    public String content = "";// 反馈内容
    public String id = ""; // 反馈ID
    public String objectId = ""; // 对象Id
    public String objectName = ""; // 对象名称
    public String projectId = ""; // 项目id
    public String projectName = ""; // 项目名称
    public String userId = ""; // 反馈人id
    public String submitter = ""; // 反馈人名字
    public int status;// 状态
    public int type;// 类型 1------项目 2-----公司 3----分包 4 建筑用工帮---服务商
    /**
     * Uses 0 and 2, not 0 and 1; compare against these exact values.
     */
    public int isAnonymous; //0: 非匿名反馈2：匿名反馈
    public ArrayList<String> images = new ArrayList<>(); //反馈图片
    public String handleUserName = ""; //处理人
    public String reply = ""; //回复
    public long handleTime; //处理时间
    public long updateTime; //更新时间
}
