/*
 * Converts one longitude/latitude pair by nudging its polar radius and angle with small sine and
 * cosine terms, then shifting the result.
 */
package com.selvetra.ixreto.amap.util;

/***
 * 坐标系转换
 */
public class CoodinateCovertor {
    private static final double x_pi = Math.PI * 3000.0 / 180.0;

    /**
     * 火星坐标(GCJ-02，高德地图用的)转百度坐标(BD-09)
     */
    public static LngLat bd_encrypt(LngLat lngLat) {
        double x = lngLat.getLongitude();
        double y = lngLat.getLantitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        // Back to Cartesian coordinates; the new LngLat takes longitude first.
        return new LngLat(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }
}
