package com.selvetra.ixreto.model;

/**
 * 描述：验证情况
 */

public class AuthModel {

    /**
     * 完善信息标志
     */
    public boolean infoComplete;

    /**
     * 电话验证标志
     */
    public boolean phoneCheck;

    /**
     * 身份证验证标志
     */
    public boolean userCheck;

    /**
     * 银行卡验证标志
     */
    public boolean cardCheck;

    /**
     * 资格证验证标志
     */
    public boolean cerCheck;
}
