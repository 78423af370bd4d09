/*
 * Keeps a process-wide list of activities that callers add and remove, so closeAll can finish them
 * together.
 */
package com.selvetra.ixreto.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/***
 * 记录一组打开着的页面(例如人脸采集和签约流程)，流程结束时一起关闭
 */
public class ActivityControl {
    private static final ActivityControl instance = new ActivityControl();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityControl getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        // Duplicates are kept and remove drops only the first match, so each add should pair with
        // one remove.
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有已记录的页面并清空记录
     */
    public void closeAll() {
        // Looping over a copy keeps a remove() made while the pages finish from disturbing the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
