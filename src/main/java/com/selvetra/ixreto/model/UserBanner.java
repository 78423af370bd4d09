/*
 * Banner entry with an id, name, number, path url and target type.
 */
package com.selvetra.ixreto.model;

public class UserBanner {
    public String id;
    public String name;
    public int number;
    public String pathUrl;
    public String typeId;
    public int userType;
}
