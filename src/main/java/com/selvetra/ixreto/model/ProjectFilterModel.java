/*
 * Project filter options of statuses and project types, both starting empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class ProjectFilterModel {

    public ArrayList<StatusModel> status = new ArrayList<>();
    public ArrayList<StatusModel> projectTypeList = new ArrayList<>();
}
