/*
 * Plain data holder for one moments list entry; city and province start empty, unlike the other
 * strings, which stay null until set.
 */
package com.selvetra.ixreto.model;

public class MomentsModel {

    public String builderId;
    public int gender;
    public int goodRate;
    public String id;
    public String mainSkill;
    public String name;
    public String picture;
    public int status;//1-求职中 2-已就业
    public int type;
    public long updateTime;
    public String userId;
    public int volume;
    public int workStatus;
    public String city = "";
    public String province = "";

}
