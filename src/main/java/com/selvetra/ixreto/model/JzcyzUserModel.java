/*
 * Holds a worker's user profile: address, birthplace, skills, expected job and salary, location
 * and tags. It uses public fields only. Address, birthplace and realname strings start as "";
 * other references, including both lists, start null.
 */
package com.selvetra.ixreto.model;

import java.util.List;

public class JzcyzUserModel {
    public String addressCity = "";
    public String addressCounty = "";
    public String addressInfo = "";
    public String addressProvince = "";
    public String birthday;
    public String birthplaceCity = "";
    public String birthplaceCounty = "";
    public String birthplaceProvince = "";
    public int gender;
    public String hopeJob;
    public int hopeSalary;
    public String id;
    /**
     * lat and lng default to 0.0 when not set, so a zero pair is indistinguishable from a real
     * coordinate at that point.
     */
    public double lat;
    public double lng;
    public String picture;
    public String realname = "";
    public String skillId;
    public int status;
    public int age;
    public String summary;
    public String createTime; //创建时间
    public String updateTime; //更新时间
    public String userId; //个人用户ID
    public String tag; //精选标签
    public boolean verifyStatus; //是否完善信息
    public int workTime; //工种薪资最高的工作年限
    /**
     * Starts at -1 rather than Java's default 0, so an unset value can be told apart from 0.
     */
    public int edu = -1;

    public List<String> secondarySkills;
    public List<String> taglist;
}
