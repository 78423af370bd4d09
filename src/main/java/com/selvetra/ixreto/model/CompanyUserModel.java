/*
 * Profile data for a company account. Every field is public except id, and serviceScopeIds accepts
 * a list of any element type.
 */
package com.selvetra.ixreto.model;

import java.util.List;

/**
 * 描述：登陆用户信息
 */

public class CompanyUserModel {

    public String contacts;
    public String filialeName;
    public String fullname;
    public String icon;

    private String id;
    public String nickname;
    public String phone;
    public String picture;
    public List<?> serviceScopeIds;
    public String simplename;
    public boolean sucflag;
    public String summary;

    /**
     * 认证情况
     */
    public boolean verifyStatus;
}
