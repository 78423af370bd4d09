package com.selvetra.ixreto.model;

/**
 * One quality review of a rectification.
 */
public class InspectReviewModel {
    public int status; // 状态 1.整改不合格 2.整改合格
    public String realname = ""; //审核者
    public String updateTime = ""; //更新时间
    public String userId = ""; //审核者Id
}
