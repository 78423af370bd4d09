/*
 * Shows the name, MAC address and IP of the DeviceModel passed in by start as read-only text.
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

public class AfMenjinDetailActivity extends HRBaseActivity {
    private DeviceModel deviceModel;

    @ViewInject(R.id.tv_device_name)
    private TextView deviceName;
    @ViewInject(R.id.tv_device_ip)
    private TextView deviceIp;
    @ViewInject(R.id.tv_mac_address)
    private TextView macAddress;

    public static void start(Activity context, DeviceModel model){
        // Started without asking for a result, since the screen only displays the device and
        // returns nothing.
        Intent starter = new Intent(context.getApplicationContext(), AfMenjinDetailActivity.class);
        starter.putExtra("deviceModel", model);
        context.startActivity(starter);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_menjin_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present: with no deviceModel in the intent this is null, and the next
        // line throws a NullPointerException.
        deviceModel = getIntent().getParcelableExtra("deviceModel");
        deviceName.setText(deviceModel.name);
        macAddress.setText(deviceModel.mac);
        deviceIp.setText(deviceModel.ip);

    }
}
