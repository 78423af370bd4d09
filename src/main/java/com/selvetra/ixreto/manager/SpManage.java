/*
 * Wraps one private preferences file, hr_sp, behind a lazily created singleton. Each put writes a
 * single key and applies it asynchronously, so a read on the same instance right after a put
 * already sees the new value while the disk write finishes later.
 */
package com.selvetra.ixreto.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetra.ixreto.app.HRApplication;

/**
 * The app's SharedPreferences. A missing key reads as false, 0 or "". Putting a null string
 * removes the key.
 */
public class SpManage {
    private static SpManage instance = null;
    private SharedPreferences sp;

    private SpManage(Context context) {
        sp = context.getSharedPreferences("hr_sp", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two first callers cannot build two instances. HRApplication.onCreate
     * must have run first, because getContext reads its instance.
     */
    public static synchronized SpManage getInstance() {
        if (instance == null) {
            instance = new SpManage(HRApplication.getContext());
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public boolean getBool(String key) {
        return sp.getBoolean(key, false);
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public long getLong(String key) {
        return sp.getLong(key, 0);
    }
}
