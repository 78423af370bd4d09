/*
 * Shows one device's name and the name of its linked door. start() packs the DeviceModel under
 * "deviceModel", and onCreate reads it back and fills the two text views.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

/**
 * 闸机详情
 */

public class AfZhajiDetailActivity extends HRBaseActivity{
    private DeviceModel deviceModel;
    @ViewInject(R.id.tv_device_name)
    private TextView deviceName;
    @ViewInject(R.id.tv_re_menjin)
    private TextView reMenjin;

    public static void start(Activity curAc, DeviceModel deviceModel){
        Intent intent = new Intent(curAc.getApplicationContext(),AfZhajiDetailActivity.class);
        intent.putExtra("deviceModel",deviceModel);
        curAc.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_zhaji_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page has to be opened with the "deviceModel" extra, as start() does, because its
        // fields are read right away.
        deviceModel = getIntent().getParcelableExtra("deviceModel");
        deviceName.setText(deviceModel.name);
        reMenjin.setText(deviceModel.relationDoorName);
    }
}
