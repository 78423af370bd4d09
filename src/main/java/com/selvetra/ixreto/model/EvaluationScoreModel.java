package com.selvetra.ixreto.model;

/**
 * Score block for one reviewed party. All scores are ints and default to 0 when missing from the
 * data.
 */
public class EvaluationScoreModel {

    public String id;
    public int workingAttitude;
    public int paymentSpeed;
    public int credit;
    public int quality;
    public int carry;
    public int coordinate;
    public String userId;
    public long createTime;
    /**
     * These four scores apply to user reviews only and stay 0 for other party kinds.
     */
    public int projectManage;
    public int services;
    public int skill;
    public int workEfficiency;
    public long updateTime;



    /**
     * id : ID
     * workingAttitude : 工作态度
     * paymentSpeed : 支付速度
     * credit : 信誉
     * quality : 项目质量
     * carry : 搬运
     * coordinate : 协作配合
     * userId : 点评用户
     * createTime : 创建时间
     * updateTime : 跟新时间
     *
     *  id : ID
     * workingAttitude : 工作态度
     * paymentSpeed : 支付速度
     * credit : 信誉
     * quality : 项目质量
     * carry : 搬运
     * coordinate : 协作配合
     * userId : 点评用户
     * createTime : 创建时间
     * projectManage : 项目管理
     * services : 服务
     * skill : 技能
     * workEfficiency : 工作效率
     * updateTime : 跟新时间
     *
     */


}
