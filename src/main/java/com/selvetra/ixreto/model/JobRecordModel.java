package com.selvetra.ixreto.model;

/**
 * Job application record.
 */
public class JobRecordModel {
    public String biddingsName; //标段名称
    public String city; //市
    public String contractorName; //分包名称
    public int count; //需求人数
    public String county; //区县
    public long createTime; //投递时间
    public String id; //id
    public String jobName; //职位 木工
    public String name; //包天/包月
    public String province; //省
    public String recruitId; //招工岗位id
    public String title; //招聘标题
    public int  type; //1为包天 2为包月
    public long updateTime;
    /**
     * -1 marks a salary that is not fixed, so do not format it as an amount.
     */
    public double salary = -1; // 不固定时为-1
    /**
     * Positive codes are progress steps and the matching negative codes are their failures; -1 is
     * also the default before data arrives.
     */
    public int status = -1; /* 招聘状态
                                1 审核通过 -1 审核未通过
                                3 面试邀请 -2 面试失败
                                4 录用 -3 淘汰
                                5 预约腾替 -4 放弃
                            */

}
