/*
 * Holds one labor company entry as loaded data, with no logic of its own.
 */
package com.selvetra.ixreto.model;

public class MyLaborModel {
    public String city;
    public String contractorId;
    public double goodRate;
    public String id;
    public String name;
    public String picture;
    public String province;
    public double registerCaptial;
    public String serviceScope;
    /**
     * Starts at -1, outside the listed codes, so an unset status can be told apart from any listed
     * one.
     */
    public int status = -1;//0-招标中 1-投标中 2-已授予 3-完成 4-已关闭 5-流标
    public int type;
    public long updateTime;
    public String userId;
    public int teamCount;
    public int biddingCount;

}
