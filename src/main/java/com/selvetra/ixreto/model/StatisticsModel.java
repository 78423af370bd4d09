/*
 * Holds one published item with its text and its praise, read, reply and share counts.
 */
package com.selvetra.ixreto.model;

public class StatisticsModel {

    public String content;
    public long createTime;
    public String id;
    public String pic;
    public String publisher;
    public String title;
    public String userId;
    public int praiseCount;
    public int readCount;
    public int replyCount;
    public int shareCount;

}
