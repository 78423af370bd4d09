package com.selvetra.ixreto.model;

/**
 * Summary row for the feedback list.
 */
public class FeedbackModel {
    public int type;// 类型 1------项目 2-----公司 3----分包 4 建筑用工帮---服务商
    public long createTime;// 创建时间
    public String projectId = ""; // 项目id
    public String projectName = ""; // 项目名称
    public String id = ""; // 反馈ID
    public int status;// 状态
    /**
     * 0 means unread, 1 means read.
     */
    public int hasRead; //0: 未读 1：已读
    public int attachmentCount; // 附件数量
}
