/*
 * Screen for creating or editing one device sent with doorControlTypeId "6", described by a name
 * and a camera serial. The first start overload, given a StatusModel project, opens an empty form.
 * The second, given a DeviceModel, opens it pre-filled and returns a result. onCreate settles the
 * mode into deviceModel and project. save() checks both text fields, builds one parameter map and
 * sends it to modifyDevice or addDevice, keeping a custom dialog up until a reply or error
 * arrives.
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

public class AfAddYangchenActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Add mode: only the project is passed, and without a request code no result returns to the
     * caller.
     */
    public static void start(Activity act, StatusModel model) {
        Intent intent = new Intent(act.getApplicationContext(), AfAddYangchenActivity.class);
        intent.putExtra("project", model);
        act.startActivity(intent);
    }

    /**
     * Edit mode: the device is passed, and reqCode lets the caller see RESULT_OK after a
     * successful change.
     */
    public static void start(Activity act, DeviceModel model, int reqCode) {
        Intent intent = new Intent(act.getApplicationContext(), AfAddYangchenActivity.class);
        intent.putExtra("deviceModel", model);
        act.startActivityForResult(intent, reqCode);
    }

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.et_device_name)
    private EditText deviceName;

    /**
     * This field holds the text sent as cameraSn, not the device's own id.
     */
    @ViewInject(R.id.et_device_id)
    private EditText deviceId;

    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;

    private StatusModel project;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_yangchen);
    }

    /**
     * Non-null only in edit mode; save() uses this null check to choose modifyDevice or addDevice.
     */
    DeviceModel deviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveBtn.setOnClickListener(this);

        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if (deviceModel == null) {
            project = getIntent().getParcelableExtra("project");
        } else {
            // A StatusModel carrying only the device's projectId stands in for the project, so
            // save() reads project.id the same way in both modes.
            project = new StatusModel();
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_yangchen);
            deviceName.setText(deviceModel.name);
            // Both fields are pre-filled, so saving without edits resends the stored name and
            // cameraSn.
            deviceId.setText(deviceModel.cameraSn);
        }
    }

    private void save() {
        String name = deviceName.getText().toString();

        // The name is checked before the serial, so when both are empty only the name toast
        // appears, and neither check opens the dialog.
        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.device_name_need);
            return;
        }

        // This local id is the camera serial; the map's "id" key is filled from deviceModel
        // instead.
        String id = deviceId.getText().toString();

        if (TextUtils.isEmpty(id)) {
            ToastManager.show(this, R.string.device_id_need);
            return;
        }

        showCustomDialog();
        // For example, editing a device whose id is 12 sends id 12 with the typed name and serial,
        // while adding sends an empty id with the same other keys.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("id", deviceModel == null ? "" : deviceModel.id)
                .addParam("projectId", project.id)
                .addParam("doorControlTypeId", "6") //设备类型，仰尘摄像设备6
                .addParam("name", name)
                .addParam("cameraSn", id)
                .create();
        if (deviceModel != null) {
            // Edit path: the call runs on the io scheduler and is observed on the main thread, so
            // the callbacks can touch the dialog and finish the activity.
            RetrofitClient.getNetworkService().modifyDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object entry, String msg) {
                            dismissCustomDialog();
                            ToastManager.show(AfAddYangchenActivity.this, "设备修改成功");
                            // The result is set before finish so the caller that used reqCode
                            // receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the dialog closes and the screen stays open with both
                            // fields intact.
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddYangchenActivity.this, throwable);
                        }
                    });
        } else {
            // Add path: same threading, but success finishes without setResult, matching the start
            // overload launched with startActivity.
            RetrofitClient.getNetworkService().addDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object entry, String msg) {
                            dismissCustomDialog();
                            ToastManager.show(AfAddYangchenActivity.this, "设备添加成功");
                            finish();
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddYangchenActivity.this, throwable);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button uses this listener; other ids fall through to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_btn_save:
                save();
                break;
            default:
                break;
        }
    }
}
