/*
 * Shows a static screen from the act_has_auth layout, opened through start(), with no data or
 * click handling of its own.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class AuthSuccessActivity extends HRBaseActivity {
    
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), AuthSuccessActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_has_auth);
    }
}
