/*
 * Holds one reply to a blog post, and status starts at 0 until it is set.
 */
package com.selvetra.ixreto.model;

/**
 * 描述：博客回复对象
 */

public class BlogReplyModel {

    public int status = 0;

    public String content;
    public long createTime;
    public String id;

    public String picture;
    public String realname;

    public String userId;

}
