/*
 * Holds the option lists for a bid filter, covering projects, users, status, monitors,
 * contractors, labors and jobs.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class BidZbfFilterModel {

    /**
     * Project choices are stored as StatusModel entries, like the status and jobs lists, and every
     * list here starts empty.
     */
    public ArrayList<StatusModel> projects = new ArrayList<>();

    // 项目管理人
    public ArrayList<UserFilterModel> users = new ArrayList<>();

    // 招标状态
    public ArrayList<StatusModel> status = new ArrayList<>();

    // 报价监督
    public ArrayList<MonitorModel> monitors = new ArrayList<>();

    // 承包商
    public ArrayList<UserFilterModel> contractors = new ArrayList<>();

    // 劳务班组
    public ArrayList<UserFilterModel> labors = new ArrayList<>();

    // 发布人
    public ArrayList<StatusModel> jobs = new ArrayList<>();
}
