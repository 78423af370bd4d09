/*
 * Tour filter options: projects, statuses, users, devices and patrol points, each starting as an
 * empty list, so callers can add to them without null checks.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class TourFilterModel {

    public ArrayList<StatusModel> projects = new ArrayList<>();
    public ArrayList<StatusModel> statusList = new ArrayList<>();
    public ArrayList<UserFilterModel> users = new ArrayList<>();
    public ArrayList<StatusModel> deviceId = new ArrayList<>();
    public ArrayList<StatusModel> patrolPoints = new ArrayList<>();
}
