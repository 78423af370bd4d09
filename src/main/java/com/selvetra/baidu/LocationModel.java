/*
 * Plain holder for a location that starts with -1 for both coordinates and an empty address.
 */
package com.selvetra.baidu;

public class LocationModel {
    public double latitude = -1;
    public double longitude = -1;
    public String address = "";
}
