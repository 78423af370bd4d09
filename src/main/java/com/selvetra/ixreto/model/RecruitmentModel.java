/*
 * Holds one recruitment posting as loaded data, with no logic of its own.
 */
package com.selvetra.ixreto.model;

public class RecruitmentModel {
    public String age;
    public String biddingsId;
    public String birthplace;
    public String contacts;
    public String contractorsId;
    public String description;
    public String edu;
    /**
     * Start and end times are strings here, while createTime and updateTime below are long values,
     * so the two kinds need different handling.
     */
    public String endTime;
    public String id;
    public String jobId;
    public String requirement;
    public String startTime;
    public String title;
    public String welfareLabel;
    public String workArea;
    public String workAddress;
    public String workCity;
    public String workProvince;
    public String workyear;
    public int gender;
    public int isurgent; //0-否 1-是
    public int ispublic; //0-否 1-是
    public int count;
    public int status; // -1-预发布 0=招聘中 1=已暂停 2=已截至
    public int stickyStatus; //1置顶，0取消置顶
    /**
     * lng and lat are plain doubles with no range check in this class.
     */
    public double lng;
    public double lat;
    public double salary;
    public int recommendStatus; //1-推荐，0-取消推荐
    public int applyCount;
    public int confirmCount;
    public int browseCount;
    public long createTime;
    public long updateTime;
    public String contactsPhone;

    public RecruitmentModel() {

    }


}
