/*
 * One notice list row with its bid, project, creator and update time.
 */
package com.selvetra.ixreto.model;

public class NoticeModel {

    public String biddingsId;
    public String biddingsName;
    public String creatorName;
    public String id;
    public String projectName;
    public String title;
    public int self;
    public long updateTime;

}
