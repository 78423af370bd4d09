/*
 * Shows an about screen that displays the app version and lets the user tap a line to place a call
 * to a fixed number through Utility.callPhone.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.Utility;

/**
 * 关于我们
 */
public class AboutMeActivity extends HRBaseActivity implements View.OnClickListener {
    
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), AboutMeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_about_me);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, since txtVersion and txt400 are dereferenced right after
        // it and need to be bound by then.
        super.onCreate(savedInstanceState);
    
        // 显示版本信息
        String version = "v" + HRApplication.deviceInfo.vName;
        // The text is the letter v followed by vName, so a vName of 2.1 shows v2.1.
        txtVersion.setText(version);
        
        txt400.setOnClickListener(this);
    }
    
    @ViewInject(R.id.txt_version)
    private TextView txtVersion;
    
    @ViewInject(R.id.txt_about_400)
    private TextView txt400;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_about_400:
                // Only txt400 is given this listener, so this is the only case handled.
                Utility.callPhone(this, "4000000000");
                break;
        }
    }
}
