/*
 * Option lists for filtering clerk records. Companies are ZbfFilterModel entries, and projects are
 * ClerkTeamFilterModel groups that each carry their own biddings list. The remaining six are flat
 * StatusModel lists, and all of them start empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ClerkFilterModel {
    // 公司筛选
    public ArrayList<ZbfFilterModel> companys = new ArrayList<>();

    // 项目筛选
    public ArrayList<ClerkTeamFilterModel> projects = new ArrayList<>();

    // 文员状态
    public ArrayList<StatusModel> status = new ArrayList<>();

    // 所属服务商管理人
    public ArrayList<StatusModel> jobs = new ArrayList<>();

    // 所属承包商
    public ArrayList<StatusModel> contractors = new ArrayList<>();

    // 所属劳务班组
    public ArrayList<StatusModel> labors = new ArrayList<>();

    // 所属报批
    public ArrayList<StatusModel> type = new ArrayList<>();

    // 所属标段
    public ArrayList<StatusModel> biddings = new ArrayList<>();
}
