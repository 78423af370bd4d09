/*
 * Carries a phone number and password as a pair. Both are set once through the constructor.
 */
package com.selvetra.ixreto.model;

public class LoginModel {

    /**
     * phone : 手机号
     * password : 密码
     */

    public String phone;
    public String password;

    public LoginModel(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
