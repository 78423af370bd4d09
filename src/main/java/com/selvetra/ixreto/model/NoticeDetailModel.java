/*
 * Holds the full details of one notice, with times kept as long values.
 */
package com.selvetra.ixreto.model;

public class NoticeDetailModel {
    public String biddingsId;
    public String content;
    public long createTime;
    public String creator;
    public String id;
    public String images;
    public String permission;
    public String title;
    public long updateTime;
}
