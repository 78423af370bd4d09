package com.selvetra.ixreto.model;

//打卡记录表
public class DutyCharModel {
    /**
     * Date of one row in the clock-in summary, kept as the text received.
     */
    public String createTime = ""; //日期
    public int total = 0; //总打卡数量
    public int validCount = 0; //有效打卡数量
}
