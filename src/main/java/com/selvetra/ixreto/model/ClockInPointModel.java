/*
 * Clock-in location whose boxed latitude and longitude may be null.
 */
package com.selvetra.ixreto.model;

/**
 * 描述：打卡地址
 */

public class ClockInPointModel {

    public String id;

    public String address;

    public Double latitude;

    public Double longitude;

    public String name;
}
