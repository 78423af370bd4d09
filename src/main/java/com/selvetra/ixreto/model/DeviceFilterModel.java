/*
 * Holds three lists of StatusModel entries used as device filter options. Each list is created on
 * its first getter call, so a getter never returns null.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class DeviceFilterModel {
    //门禁类型
    private ArrayList<StatusModel> doorControlTypes;
    //在线状态
    private ArrayList<StatusModel> status;

    private ArrayList<StatusModel> projects;

    /**
     * Returns the door-control-type list. The getter name differs from the field name
     * doorControlTypes.
     */
    public ArrayList<StatusModel> getTypes() {
        if(doorControlTypes == null) {
            doorControlTypes = new ArrayList<>();
        }
        return doorControlTypes;
    }

    public ArrayList<StatusModel> getStatus() {
        if(status == null) {
            status = new ArrayList<>();
        }
        return status;
    }

    public ArrayList<StatusModel> getProjects() {
        if(projects == null) {
            projects = new ArrayList<>();
        }
        return projects;
    }

    /**
     * Empties only the lists that already exist and keeps the same list objects, so references
     * handed out earlier see the emptied state. Lists never requested stay null.
     */
    public void clear() {
        if(doorControlTypes != null) {
            doorControlTypes.clear();
        }
        if(status != null) {
            status.clear();
        }
        if(projects != null) {
            projects.clear();
        }
    }
}
