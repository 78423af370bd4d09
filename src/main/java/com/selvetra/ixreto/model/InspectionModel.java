package com.selvetra.ixreto.model;

//巡检模块

public class InspectionModel {
    public String areaName; //巡检区域
    public String biddingsId; //标段Id
    public String createTime; //巡检日期
    public String deviceId; //巡检责任人Id
    public String id; //巡检Id
    public int imageCount; //巡检图片数
    public String inspectionDesc; //巡检描述
    public String inspector; //巡检人
    public int type;
    public String projectId; //巡检项目Id
    public String remark; //问题描述
    /**
     * An int here, but a String in InspectDetailModel.
     */
    public int result; //巡检结果：1.合格 0.不合格
    public long updateTime; //更新时间
    public String coverUrl = ""; //封面图片
    public String deviceName = ""; //责任人
    public String realname = ""; //巡检责任人

    /**
     * areaName : 巡检区域
     * biddingsId : 标段Id
     * createTime : 巡检日期
     * deviceId : 巡检责任人Id
     * id : 巡检Id
     * imageCount : 巡检图片数
     * inspectionDesc : 巡检描述
     * inspector : 巡检人
     * type : 巡检类型：1.日常巡检 0.质量巡检
     * projectId : 巡检项目Id
     * remark : 问题描述
     * result : 巡检结果：1.合格 0.不合格
     * updateTime : 更新时间
     */
}
