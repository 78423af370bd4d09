/*
 * Company names and id, plus an isChecked selection flag that starts false.
 */
package com.selvetra.ixreto.model;

/**
 * 描述：所属公司类
 */

public class CompanyModel {

    public String fullName;
    public String id;
    public String simpleName;

    public boolean isChecked = false;
}
