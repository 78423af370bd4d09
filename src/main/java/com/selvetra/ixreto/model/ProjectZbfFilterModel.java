/*
 * Filter options for a project list: statuses, branch names as plain strings and project manager
 * users, all starting empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ProjectZbfFilterModel {

    public ArrayList<StatusModel> status = new ArrayList<>();
    public ArrayList<String> filiales = new ArrayList<>();
    public ArrayList<UserFilterModel> projectmanagers = new ArrayList<>();
}
