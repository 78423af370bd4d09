/*
 * Holds one detected face: its bounding box and its optional landmark points.
 */
package com.selvetra.ixreto.util;

import android.graphics.Point;
import android.graphics.Rect;

/***
 * 人脸检测结果：人脸框和关键点
 */
public class FaceRect {
    /**
     * Starts as an empty Rect rather than null.
     */
    public Rect bound = new Rect();
    // 没有关键点数据时为 null
    public Point[] point;
}
