/*
 * Holds account, token and profile fields; encry, info_id and realname start empty, while user and
 * userVerify stay null until filled.
 */
package com.selvetra.ixreto.model;

public class UserModel {

    public String anotherId;
    public String encry;
    public String faceId;
    public String info_id;
    public String picture;
    public String realname;
    public boolean realNameAuth;
    public String sessionId;
    public boolean sucflag;
    public String tokenId;
    public User user;
    public AuthModel userVerify;

    public UserModel() {
        encry = "";
        info_id = "";
        realname = "";
    }

}
