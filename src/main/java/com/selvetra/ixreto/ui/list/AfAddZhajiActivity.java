/*
 * Screen for creating or editing one device sent with doorControlTypeId "2", which needs a name
 * and a linked device picked on another screen. The two start overloads choose add mode, given
 * only a project, or edit mode, given a DeviceModel and launched for a result. The linked device
 * is kept in selectDevice, filled either from the edited DeviceModel in onCreate or from
 * AfDeviceSelectActivity's reply in onActivityResult under request code 0. save() requires both
 * the name and selectDevice, then sends one parameter map to modifyDevice or addDevice behind a
 * custom dialog.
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

public class AfAddZhajiActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Add mode: only the project is passed, and no result returns to the caller.
     */
    public static void start(Activity act, StatusModel model) {
        Intent intent = new Intent(act.getApplicationContext(), AfAddZhajiActivity.class);
        intent.putExtra("project", model);
        act.startActivity(intent);
    }

    /**
     * Edit mode: the device is passed, and reqCode lets the caller see RESULT_OK after a
     * successful change.
     */
    public static void start(Activity act, DeviceModel model, int reqCode) {
        Intent intent = new Intent(act.getApplicationContext(), AfAddZhajiActivity.class);
        intent.putExtra("deviceModel", model);
        act.startActivityForResult(intent, reqCode);
    }

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.et_device_name)
    private EditText deviceName;

    @ViewInject(R.id.rl_menjin_container)
    private View menjinContainer;

    /**
     * Label showing the linked device's name, written only by onCreate's edit branch and by the
     * picker reply.
     */
    @ViewInject(R.id.tv_re_menjin)
    private TextView reMenjin;

    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;

    private StatusModel project;
    /**
     * Null means no linked device has been chosen, which save() rejects; it is set in edit mode or
     * when the picker returns.
     */
    private StatusModel selectDevice = null;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_zhaji);
    }

    /**
     * Non-null only in edit mode; save() uses it to choose modifyDevice or addDevice and to fill
     * the id.
     */
    DeviceModel deviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveBtn.setOnClickListener(this);
        // The container row is also routed to onClick, where it opens the picker.
        menjinContainer.setOnClickListener(this);

        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if (deviceModel == null) {
            project = getIntent().getParcelableExtra("project");
        } else {
            // A StatusModel holding only the device's projectId replaces the project extra, so
            // save() and the picker both read project.id.
            project = new StatusModel();
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_zhaji);
            deviceName.setText(deviceModel.name);

            // An empty name or "-" is not shown, leaving the label with its layout text.
            if (!TextUtils.isEmpty(deviceModel.relationDoorName) && !deviceModel.relationDoorName.equals("-")) {
                reMenjin.setText(deviceModel.relationDoorName);
            }

            // selectDevice is filled even when the label was skipped, so editing a device whose
            // relationDoorName is "-" still passes the check in save() and resends its stored
            // relationDoorId.
            selectDevice = new StatusModel();
            selectDevice.name = deviceModel.relationDoorName;
            selectDevice.id = deviceModel.relationDoorId;
        }
    }

    private void save() {
        String name = deviceName.getText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.device_name_need);
            return;
        }

        // Checked after the name, so an empty name is reported first; neither check opens the
        // dialog.
        if (selectDevice == null) {
            ToastManager.show(this, "请选择关联门禁");
            return;
        }

        showCustomDialog();
        // The id is empty when adding and the stored device id when editing; relationDoorId comes
        // from whichever StatusModel selectDevice holds at this point.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("id", deviceModel == null ? "" : deviceModel.id)
                .addParam("projectId", project.id)
                .addParam("doorControlTypeId", "2") //设备类型，闸机设备2
                .addParam("name", name)
                .addParam("relationDoorId", selectDevice.id)
                .create();

        if (deviceModel != null) {
            // Edit path: the call runs on the io scheduler and is observed on the main thread so
            // the callbacks can dismiss the dialog and finish.
            RetrofitClient.getNetworkService().modifyDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object entry, String msg) {
                            dismissCustomDialog();
                            ToastManager.show(AfAddZhajiActivity.this, "设备修改成功");
                            // The result is set before finish so the caller that used reqCode
                            // receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the dialog closes and the screen stays open with its name
                            // and selection kept.
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddZhajiActivity.this, throwable);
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
                            ToastManager.show(AfAddZhajiActivity.this, "设备添加成功");
                            finish();
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddZhajiActivity.this, throwable);
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_save:
                save();
                break;
            case R.id.rl_menjin_container: { //选择门禁
                // Request code 0 must match the check in onActivityResult; the project id and "1"
                // are handed to the picker as given.
                AfDeviceSelectActivity.start(this, 0, project.id, "1");
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed reply to the picker is handled, so a cancelled pick leaves selectDevice
        // and the label as they were; the StatusModel from the "device" extra replaces any earlier
        // choice, including one taken from the edited device.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            StatusModel item = data.getParcelableExtra("device");
            selectDevice = item;
            reMenjin.setText(item.name);
        }
    }
}
