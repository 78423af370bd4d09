/*
 * Filter options for notice lists: project choices and creator choices, both starting as empty
 * lists.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class NoticeFilterModel {
    public ArrayList<ClerkTeamFilterModel> projects = new ArrayList<>();
    public ArrayList<StatusModel> creator = new ArrayList<>();
}
