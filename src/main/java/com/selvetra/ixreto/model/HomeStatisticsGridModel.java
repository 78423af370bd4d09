package com.selvetra.ixreto.model;

/**
 * Home statistics tiles. Every value starts at -1, meaning "not loaded", so a real 0 can be told
 * apart.
 */
public class HomeStatisticsGridModel {
    public int contractorCount = -1; //0: 注册总包数量
    public int projectCount = -1; //1: 注册项目数量
    public int companyCount = -1; //2: 注册分包数量
    public int bidTotalCount = -1; //3: 累计报价数量
    public int projectMemberCount = -1; //4: 项目成员数量
    public int attendanceTodayCount = -1; //5: 今日打卡
    /**
     * Rates are doubles, while the counts are ints.
     */
    public double tdRate = -1; //7: 今日包天出勤率  list[0]
    public int totalAttendanceCountToday = -1; //8:今日总打卡/有效打卡  list[1]
    public int workerNum = -1; //9: 今日分包出勤
    public int workerCount = -1; //10: 今日总在职人数 list[0]
    public int attendanceToday = -1; //11: 今日有效打卡  list[1]
    public double attendanceRate = -1; //12: 今日包月出勤率 list[2]
    public int attendanceNowCount = -1; //13: 在职人数/截至今日 list[3]
    public int laborCount = -1; //劳务公司
    public int friendsCount = -1; //密友数量
}
