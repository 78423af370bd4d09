/*
 * Form screen that creates or edits a device with only a name and a device id, which is sent as
 * cameraSn. The StatusModel start overload opens an empty form for a project; the DeviceModel
 * overload prefills the two fields and is started for a result. onCreate decides the mode from
 * which extra arrived. The save button runs save, which validates both fields and sends one
 * parameter map to addDevice or modifyDevice depending on whether deviceModel is set.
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

public class AfAddXieliaopingtaiActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;
    @ViewInject(R.id.et_device_name)
    private EditText deviceName;

    @ViewInject(R.id.et_device_id)
    private EditText deviceId;



    /**
     * Set only in edit mode; it picks the modify request and provides the id sent with it.
     */
    DeviceModel deviceModel;
    /**
     * Only its id is read, as the request's projectId.
     */
    private StatusModel project;

    public static void start(Activity context, StatusModel project){
        Intent intent = new Intent(context.getApplicationContext(),AfAddXieliaopingtaiActivity.class);
        intent.putExtra("project",project);
        context.startActivity(intent);
    }

    /**
     * Edit entry point; started for a result so the caller learns through RESULT_OK that the
     * device changed.
     */
    public static void start(Activity context, DeviceModel deviceModel, int requestCode){
        Intent intent = new Intent(context.getApplicationContext(),AfAddXieliaopingtaiActivity.class);
        intent.putExtra("deviceModel",deviceModel);
        context.startActivityForResult(intent,requestCode);
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_xieliaopingtai);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveBtn.setOnClickListener(this);


        // A missing deviceModel extra means add mode, and the project extra from the other start
        // overload is read instead.
        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if(deviceModel == null){
            project = getIntent().getParcelableExtra("project");
        }else {
            // In edit mode a bare StatusModel carrying the device's projectId is enough, because
            // save reads nothing but its id.
            project = new StatusModel();
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_xieliaopingtai);
            deviceName.setText(deviceModel.name);
            deviceId.setText(deviceModel.cameraSn);

        }
    }

    /**
     * The name is checked before the device id; the first empty one shows its toast and returns
     * before the dialog is shown. Input is not trimmed, so whitespace alone passes.
     */
    private void save(){
        String name = deviceName.getText().toString();
        if(TextUtils.isEmpty(name)){
            ToastManager.show(this, R.string.device_name_need);
            return;
        }
        String id = deviceId.getText().toString();
        if(TextUtils.isEmpty(id)){
            ToastManager.show(this, R.string.device_id_need);
            return;
        }

        // This dialog is closed in both the success and the error callbacks of the request that
        // follows.
        showCustomDialog();
        // When adding, id is sent as an empty string; doorControlTypeId is the fixed "11" for this
        // form.
        Map<String,Object> params = new NetParams.Builder()
                .addParam("id",deviceModel == null?"":deviceModel.id)
                .addParam("projectId",project.id)
                .addParam("doorControlTypeId","11")
                .addParam("name",name)
                .addParam("cameraSn",id)
                .create();
        if(deviceModel != null){
            // The request runs on the io scheduler while its callbacks run on the main thread,
            // since they touch the dialog and finish the activity.
            RetrofitClient.getNetworkService().modifyDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object o, String respBody) {
                            dismissCustomDialog();

                            ToastManager.show(AfAddXieliaopingtaiActivity.this,"设备修改成功");
                            // Reports the successful edit to the caller that started this screen
                            // for a result.
                            setResult(RESULT_OK);
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            // On error the screen stays open with its input, so the user can try
                            // saving again.
                            RetrofitClient.toastNetError(AfAddXieliaopingtaiActivity.this,e);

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

                            ToastManager.show(AfAddXieliaopingtaiActivity.this,"设备添加成功");
                            // The add path only closes the screen, because its start overload does
                            // not request a result.
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddXieliaopingtaiActivity.this,e);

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
