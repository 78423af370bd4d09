/*
 * Flat summary of a user built from a UserModel, with every string starting empty and deviceType
 * preset to android.
 */
package com.selvetra.ixreto.model;

public class UserInfo {
    public String deviceType;
    public String faceId;
    public boolean realNameAuth;
    public String phone;
    public String picture;
    public String realname;
    public String info_id;
    public String userid;
    public String username;
    public String userrole;
    public String usertype;

    public UserInfo() {
        userid = "";
        realname = "";
        username = "";
        userrole = "";
        usertype = "";
        phone = "";
        picture = "";
        info_id = "";
        deviceType = "android";
    }

    /**
     * Requires model and model.user to be non-null, since both are dereferenced. The numeric role
     * and type become strings, so role 2 gives "2", and deviceType keeps the constructor's android
     * value.
     */
    public static UserInfo createByUserModel(UserModel model) {
        UserInfo userInfo = new UserInfo();
        userInfo.userid = model.user.id;
        userInfo.realname = model.realname;
        userInfo.username = model.user.username;
        userInfo.userrole = String.valueOf(model.user.role);
        userInfo.usertype = String.valueOf(model.user.type);
        userInfo.phone = model.user.phone;
        userInfo.picture = model.picture;
        userInfo.info_id = model.info_id;
        userInfo.faceId = model.faceId;
        userInfo.realNameAuth = model.realNameAuth;

        return userInfo;
    }
}
