/*
 * Adds a new kaoqin camera to a project or edits an existing one, using a name, a serial entered
 * into the mac field and an indoor or outdoor direction. A deviceModel extra switches the screen
 * to edit mode and prefills the form; otherwise the project extra is used. save checks the three
 * inputs and shows a progress dialog. It then sends one map to modifyDevice when editing or to
 * addDevice when adding, and dismisses the dialog in both callbacks.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class AfAddKaoqinCameraActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.et_device_name)
    private EditText deviceName;
    @ViewInject(R.id.et_device_id)
    private EditText deviceId;
    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;
    @ViewInject(R.id.rb_indoor)
    private RadioButton indoorBtn;
    @ViewInject(R.id.rb_outdoor)
    private RadioButton outdoorBtn;

    private StatusModel project;
    /**
     * Non-null only when editing; its id turns the save into an update request.
     */
    DeviceModel deviceModel;

    public static void start(Activity context, StatusModel project) {
        Intent intent = new Intent(context.getApplicationContext(), AfAddKaoqinCameraActivity.class);
        intent.putExtra("project", project);
        context.startActivity(intent);
    }

    /**
     * Edit entry point, started for a result so the caller hears back through RESULT_OK.
     */
    public static void start(Activity context, DeviceModel device, int requestCode) {
        Intent intent = new Intent(context.getApplicationContext(), AfAddKaoqinCameraActivity.class);
        intent.putExtra("deviceModel", device);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_kaoqin_camera);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveBtn.setOnClickListener(this);

        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if (deviceModel == null) {
            project = getIntent().getParcelableExtra("project");
        } else {
            // save reads only project.id, so a fresh model holding the device's projectId is
            // enough.
            project = new StatusModel();
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_kaoqin_camera);
            deviceName.setText(deviceModel.name);
            deviceId.setText(deviceModel.mac);
            // Stored direction 0 checks indoor and any other value checks outdoor, matching the 0
            // or 1 that save sends.
            if(deviceModel.doorDirection == 0){
                indoorBtn.setChecked(true);
            }else{
                outdoorBtn.setChecked(true);
            }
        }
    }

    /**
     * Each check shows a toast and returns before the dialog is shown, so no request goes out with
     * an empty name, an empty serial or no direction.
     */
    private void save() {
        String name = deviceName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.device_name_need);
            return;
        }
        String sn = deviceId.getText().toString();
        if (TextUtils.isEmpty(sn)) {
            ToastManager.show(this, R.string.sn_need);
            return;
        }
        if(!indoorBtn.isChecked()&&!outdoorBtn.isChecked()){
            ToastManager.show(this, "请选择闸机方向");
            return;
        }

        showCustomDialog();

        NetParams.Builder builder = new NetParams.Builder();
        // The serial from deviceId is sent under the mac key, the same field onCreate reads when
        // editing. The id is empty when adding, and doorDirection is 0 for indoor and 1 for
        // outdoor.
        Map<String, Object> map =
                builder.addParam("id", deviceModel == null ? "" : deviceModel.id)
                .addParam("projectId", project.id)
                .addParam("doorControlTypeId", "13")
                .addParam("name", name)
                .addParam("mac", sn)
                .addParam("doorDirection", indoorBtn.isChecked() ? 0 : 1)
                .create();
        // Edit mode sets RESULT_OK before finishing so the caller can react, and returns so the
        // add request below is skipped.
        if (deviceModel != null) {
            RetrofitClient.getNetworkService().modifyDevice(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object o, String message) {
                            dismissCustomDialog();
                            ToastManager.show(AfAddKaoqinCameraActivity.this, "设备修改成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors only close the dialog and report; the screen stays open so
                            // the user can try again.
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddKaoqinCameraActivity.this, throwable);
                        }
                    });
            return;
        }

        // Adding just finishes after the toast, with no result set.
        RetrofitClient.getNetworkService().addDevice(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        ToastManager.show(AfAddKaoqinCameraActivity.this, "设备添加成功");
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AfAddKaoqinCameraActivity.this, throwable);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_btn_save:
                save();
                break;
        }
    }
}
