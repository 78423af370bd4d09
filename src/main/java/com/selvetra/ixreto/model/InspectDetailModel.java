package com.selvetra.ixreto.model;

import java.util.ArrayList;

//巡检详情
public class InspectDetailModel {
    public String areaName; //巡检区域
    public String createTime; //检查日期
    public String inspectionDesc; //巡检描述
    public String projectName; //检查项目
    public String realname; //巡检人
    public long rectifyDate; //整改日期
    public String rectifyRemark; //整改备注
    public String rectifyTeam; //整改单位
    public String remark; //问题描述
    /**
     * A String here, but an int in InspectionModel.
     */
    public String result; //巡检结果：1.合格 0.不合格
    public String userName; //巡检责任人
    public String deviceName; //巡检位置
    public int check = 0; //有无质量巡检 0.无 1.有
    public ArrayList<String> images = new ArrayList<>(); //巡检图片
    public ArrayList<InspectReviewModel> reviews = new ArrayList<>(); //质量审核
    /**
     * Here 0 means routine and 1 means quality; the Javadoc in InspectionModel states the opposite
     * mapping, so check it before branching on type.
     */
    public int type = 0; //巡检类型 0.日常巡检 1.质量巡检
    public int isRectify = 0; //巡检整改 0.需要整改 1.无需整改 2.已整改（暂无）
    public ArrayList<String> rectifyImages = new ArrayList<>(); //整改图片
    /**
     * areaName : 巡检区域
     * createTime : 检查日期
     * inspectionDesc : 巡检描述
     * projectName : 检查项目
     * realname : 巡检人
     * rectifyDate : 整改日期
     * rectifyRemark : 整改备注
     * rectifyTeam : 整改单位
     * remark : 问题描述
     * result : 巡检结果：1.合格 0.不合格
     * userName : 巡检责任人
     * deviceName : 巡检位置
     */
}
