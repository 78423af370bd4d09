/*
 * Tender filter options: companies, projects, contractors and statuses, each starting as an empty
 * list.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class TendFilterModel {

    public ArrayList<ZbfFilterModel> companys = new ArrayList<>();
    public ArrayList<StatusModel> projects = new ArrayList<>();
    public ArrayList<StatusModel> contractors = new ArrayList<>();
    public ArrayList<StatusModel> status = new ArrayList<>();

}
