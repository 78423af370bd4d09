/*
 * Screen for creating or editing one device sent with doorControlTypeId "7", described only by a
 * name. The two start overloads choose the mode: a StatusModel project opens an empty form with
 * startActivity, while a DeviceModel opens a pre-filled form for a result. onCreate settles that
 * choice into the deviceModel and project fields. save() reads both fields to build one parameter
 * map and sends it to either modifyDevice or addDevice, keeping a custom dialog up until a reply
 * or error arrives.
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

public class AfAddXunjianshebeiActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Add mode: only the project is passed, and since no request code is used, the caller gets no
     * result back.
     */
    public static void start(Activity act, StatusModel model) {
        Intent intent = new Intent(act.getApplicationContext(), AfAddXunjianshebeiActivity.class);
        intent.putExtra("project", model);
        act.startActivity(intent);
    }

    /**
     * Edit mode: the device to change is passed, and reqCode lets the caller learn through
     * RESULT_OK that the change was saved.
     */
    public static void start(Activity act, DeviceModel model, int reqCode) {
        Intent intent = new Intent(act.getApplicationContext(), AfAddXunjianshebeiActivity.class);
        intent.putExtra("deviceModel", model);
        act.startActivityForResult(intent, reqCode);
    }

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.et_device_name)
    private EditText deviceName;

    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;

    private StatusModel project;
    private StatusModel selectDevice;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_xunjianshebei);
    }

    /**
     * Non-null only in edit mode; save() uses this null check to pick between modifying and
     * adding.
     */
    DeviceModel deviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveBtn.setOnClickListener(this);

        // Whether the deviceModel extra is present decides the mode for the whole lifetime of the
        // screen.
        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if(deviceModel == null){
            project = getIntent().getParcelableExtra("project");
        }else{
            // In edit mode a StatusModel is built holding just the device's projectId, so save()
            // can read project.id the same way in both modes.
            project = new StatusModel();
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_xunjianshebei);
            deviceName.setText(deviceModel.name);
        }
    }

    private void save() {
        String name = deviceName.getText().toString();

        // Empty input stops here with a toast before showCustomDialog, so no dialog opens without
        // a request that would dismiss it.
        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.device_name_need);
            return;
        }

        showCustomDialog();
        // The id is the empty string when adding and the stored device id when editing; projectId,
        // type and name are sent the same way in both modes.
        Map<String, Object> params = new NetParams.Builder()
                .addParam("id", deviceModel == null ? "" : deviceModel.id)
                .addParam("projectId", project.id)
                .addParam("doorControlTypeId", "7") //设备类型，巡检设备7
                .addParam("name", name)
                .create();

        if(deviceModel != null){
            // Edit path: the call runs on the io scheduler and is observed on the Android main
            // thread, so the callbacks can dismiss the dialog, toast and finish.
            RetrofitClient.getNetworkService().modifyDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object entry, String msg) {
                            dismissCustomDialog();
                            ToastManager.show(AfAddXunjianshebeiActivity.this, "设备修改成功");
                            // setResult comes before finish so RESULT_OK is delivered as the
                            // activity closes.
                            setResult(RESULT_OK);
                            finish();
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the dialog closes but the activity stays open, keeping
                            // the typed name for another try.
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddXunjianshebeiActivity.this, throwable);
                        }
                    });
        }else {
            // Add path: same threading as the edit call, but success closes the screen without a
            // result, matching the start overload that uses startActivity.
            RetrofitClient.getNetworkService().addDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object entry, String msg) {
                            dismissCustomDialog();
                            ToastManager.show(AfAddXunjianshebeiActivity.this, "设备添加成功");
                            finish();
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddXunjianshebeiActivity.this, throwable);
                        }
                    });
        }


    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered with this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_btn_save:
                save();
                break;
            default:
                break;
        }
    }
}
