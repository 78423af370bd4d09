/*
 * Groups three filter lists, two of StatusModel and one of ZbfFilterModel, and each starts as an
 * empty list.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class AttendanceZygsModel {
    public ArrayList<StatusModel> projects = new ArrayList<>();

    public ArrayList<ZbfFilterModel> companys = new ArrayList<>();

    public ArrayList<StatusModel> contractors = new ArrayList<>();
}
