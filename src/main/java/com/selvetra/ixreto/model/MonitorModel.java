/*
 * Project monitor entry whose id and name start empty and whose count starts at zero.
 */
package com.selvetra.ixreto.model;

public class MonitorModel {
    public String projectId;
    public String projectName;
    public int monitorNum = 0;

    public MonitorModel() {
        projectId = "";
        projectName = "";
    }
}
