/*
 * Plain data holder for one blog post's content, ids and its praise, read, reply and share
 * counters.
 */
package com.selvetra.ixreto.model;

/**
 * 描述：博客内容
 */

public class BlogDetailModel {

    public String content;
    public long createTime;
    public String id;
    public String pic;
    public int praiseCount;
    public String publisher;
    public int readCount;
    public int replyCount;
    public int shareCount;
    public String title;
    public String userId;
}
