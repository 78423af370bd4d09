/*
 * Form screen that creates or edits one device record with a name, a MAC address and an IP
 * address, then sends it to the server. The start overload that takes a StatusModel opens an empty
 * form for that project. The overload that takes a DeviceModel opens a prefilled form and is
 * started for a result. onCreate reads whichever extra is present and sets the mode. The save
 * button calls save, which validates the fields, builds one parameter map, and sends addDevice or
 * modifyDevice depending on whether deviceModel is set.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.DeviceModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class AfAddMenjinActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;
    @ViewInject(R.id.et_device_name)
    private EditText deviceName;
    @ViewInject(R.id.et_device_mac)
    private EditText deviceMac;
    @ViewInject(R.id.et_device_ip)
    private EditText deviceIp;

    /**
     * Non-null only in edit mode; it selects the modify request in save and supplies the id sent
     * with it.
     */
    DeviceModel deviceModel;
    /**
     * Only its id is ever read, as the request's projectId; in edit mode it is a fresh StatusModel
     * holding just the device's projectId.
     */
    private StatusModel project;

    public static void start(Activity context, StatusModel project){
        Intent intent = new Intent(context.getApplicationContext(),AfAddMenjinActivity.class);
        intent.putExtra("project",project);
        context.startActivity(intent);
    }

    /**
     * Edit entry point, started for a result so the caller can learn through RESULT_OK that the
     * device changed.
     */
    public static void start(Activity context, DeviceModel deviceModel, int requestCode){
        Intent intent = new Intent(context.getApplicationContext(),AfAddMenjinActivity.class);
        intent.putExtra("deviceModel",deviceModel);
        context.startActivityForResult(intent,requestCode);
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_menjin);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The injected views are used straight after super.onCreate, so they must already be bound
        // at this point.
        saveBtn.setOnClickListener(this);


        // Whether this extra is present decides the mode; when it is absent, the project extra
        // from the other start overload is expected instead.
        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if(deviceModel == null){
            project = getIntent().getParcelableExtra("project");
        }else {
            project = new StatusModel();
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_menjin);
            deviceName.setText(deviceModel.name);
            deviceMac.setText(deviceModel.mac);
            deviceIp.setText(deviceModel.ip);
        }
    }

    /**
     * Fields are checked in the order name, MAC, IP; the first empty one shows its own toast and
     * returns before any dialog or request. Text is not trimmed, so a name of a single space
     * passes.
     */
    private void save(){
        String name = deviceName.getText().toString();
        if(TextUtils.isEmpty(name)){
            ToastManager.show(this, R.string.device_name_need);
            return;
        }
        String mac = deviceMac.getText().toString();
        if(TextUtils.isEmpty(mac)){
            ToastManager.show(this, R.string.mac_address_need);
            return;
        }
        String ip = deviceIp.getText().toString();
        if(TextUtils.isEmpty(ip)){
            ToastManager.show(this, R.string.ip_address_need);
            return;
        }

        // The progress dialog shown here is dismissed in both the success callback and the error
        // callback of whichever request is sent.
        showCustomDialog();
        // One map serves both requests; when adding, id is sent as an empty string, and
        // doorControlTypeId is the fixed "1" for this form.
        Map<String,Object> params = new NetParams.Builder()
                .addParam("projectId",project.id)
                .addParam("doorControlTypeId","1")
                .addParam("name",name)
                .addParam("mac",mac)
                .addParam("ip",ip)
                .addParam("id",deviceModel == null?"":deviceModel.id)
                .create();
        if(deviceModel != null){
            // The request runs on the io scheduler while its callbacks run on the main thread,
            // because they touch the dialog, toasts and the activity itself.
            RetrofitClient.getNetworkService().modifyDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object o, String respBody) {
                            dismissCustomDialog();

                            ToastManager.show(AfAddMenjinActivity.this,"设备修改成功");
                            // Reports the successful edit to the caller that started this screen
                            // for a result, before closing.
                            setResult(RESULT_OK);
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            // On failure the screen stays open with the user's input, so the save
                            // can simply be retried.
                            RetrofitClient.toastNetError(AfAddMenjinActivity.this,e);

                        }
                    });
        }else{
            RetrofitClient.getNetworkService().addDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object o, String respBody) {
                            dismissCustomDialog();

                            ToastManager.show(AfAddMenjinActivity.this,"设备添加成功");
                            // The add path sets no result, since its start overload uses plain
                            // startActivity.
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddMenjinActivity.this,e);

                        }
                    });
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn_save:
                save();
                break;
        }
    }
}
