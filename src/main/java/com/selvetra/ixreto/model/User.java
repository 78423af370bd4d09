/*
 * Account record as loaded data; id, phone and username start empty.
 */
package com.selvetra.ixreto.model;

public class User {
    public String phone;
    public long createTime;
    public String id;
    public long updateTime;
    /**
     * role and type start at -1; UserInfo.createByUserModel turns an unset value into the string
     * "-1".
     */
    public int role = -1;
    public int totalScore;//积分等级
    public int type = -1;
    public String username;
    public int status;//0-启用 1-锁定
    public int stickyStatus; //置顶状态1-0
    public int recommendStatus; //推荐状态1-0

    public User() {
        id = "";
        phone = "";
        username = "";
    }
}
