/*
 * Work statistics for one user record, with times kept as strings.
 */
package com.selvetra.ixreto.model;

public class WorkCountModel {

    public int appraise; //好评率
    public String createTime;
    public String id;
    public double praise;//口碑
    public String updateTime;
    public String userinfoId;
    public int volume;//工作量
}
