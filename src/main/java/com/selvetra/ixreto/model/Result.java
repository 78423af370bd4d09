/*
 * Generic response wrapper: code decides the outcome, msg carries the text, and data carries the
 * typed payload, which is null by default.
 */
package com.selvetra.ixreto.model;

public class Result<T> {

    /*
token失效：60000
成功：10000
     */

    public static final int SUCCESS = 10000;
    public static final int LOGIN_LOST = 60000;

    public String msg;//消息
    public int code;//消息code
    public T data = null;

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isLoginLost() {
        return code == LOGIN_LOST;
    }
}
