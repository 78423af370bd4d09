/*
 * Clock-in settings, where the boxed flag and range may be null while pointList starts empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

/**
 * 描述：打卡设置
 */

public class ClockInSetting {

    public Boolean allowMobileSign;

    public Double locateRange;

    public ArrayList<ClockInPointModel> pointList = new ArrayList<>();
}
