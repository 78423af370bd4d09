package com.selvetra.ixreto.model;

/**
 * Status codes and field meanings follow the block comment above friendCount.
 */
public class RecommendContentModel {

    /*
    friendCount: 被推荐人数
    infoId: 被推荐id
    time: 推荐时间
    status: 状态（0-认证中 1-享受more权限 2-不享权限）
     */
    public int friendCount;
    public String infoId;
    public String picture;
    public String realname;
    public long time;
    public int status;
    public String statusName;
}
