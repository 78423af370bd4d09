/*
 * User profile data whose String fields start as empty strings and whose two lists start empty, so
 * a new instance holds no null text or list until a field is assigned null.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class CbrUserModel {

    public String address = "";
    public String birthday = "";
    public String city = "";
    public String county = "";
    public long createTime;
    public int gender;
    public String id = "";
    public double lat;
    public double lng;
    public String picture = "";
    public String province = "";
    public String realname = "";
    public String summary = "";
    public String username = "";
    public String teamname = "";

    /**
     * 是否认证
     */
    public boolean verifyStatus;

    public ArrayList<String> serviceAreaIds = new ArrayList<>();

    public ArrayList<StatusModel> serviceScopeList = new ArrayList<>();
}
