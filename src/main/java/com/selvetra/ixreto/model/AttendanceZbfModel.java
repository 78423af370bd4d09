/*
 * Holds three lists of PeopleNumModel entries, and each list starts empty rather than null.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class AttendanceZbfModel {
    public ArrayList<PeopleNumModel> nowNum = new ArrayList<>();

    public ArrayList<PeopleNumModel> todayNum = new ArrayList<>();

    public ArrayList<PeopleNumModel> projectMembers = new ArrayList<>();
}
