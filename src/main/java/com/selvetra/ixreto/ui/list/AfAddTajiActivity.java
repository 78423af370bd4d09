/*
 * Form screen that creates or edits a device with a name, a device id sent as cameraSn, a height
 * and a length, and an optional linked device picked on a second screen. The StatusModel start
 * overload opens an empty form for a project; the DeviceModel overload prefills every field and is
 * started for a result. Tapping the link row opens AfDeviceSelectActivity with request code 0, and
 * onActivityResult keeps the pick in selectDevice for save. save checks the required fields,
 * builds the parameters, and calls addDevice or modifyDevice depending on whether deviceModel is
 * set.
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

public class AfAddTajiActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;
    @ViewInject(R.id.et_device_name)
    private EditText deviceName;

    @ViewInject(R.id.et_device_id)
    private EditText deviceId;

    @ViewInject(R.id.rl_menjin_container)
    private View menjinContainer;
    @ViewInject(R.id.tv_re_menjin)
    private TextView reMenjin;

    /**
     * Optional inputs: they are never validated and are sent as towerLength and towerHeight even
     * when empty.
     */
    @ViewInject(R.id.et_device_diaobi_changdu)
    private EditText deviceChangdu;
    @ViewInject(R.id.et_device_diaobi_gaodu)
    private EditText deviceGaodu;

    /**
     * The linked device sent as relationDoorId; while null, that parameter is omitted from the
     * request.
     */
    private StatusModel selectDevice = null;

    /**
     * Non-null only in edit mode, where it selects the modify request and supplies the id.
     */
    DeviceModel deviceModel;
    private StatusModel project;

    public static void start(Activity context, StatusModel project){
        Intent intent = new Intent(context.getApplicationContext(),AfAddTajiActivity.class);
        intent.putExtra("project",project);
        context.startActivity(intent);
    }

    public static void start(Activity context, DeviceModel deviceModel, int requestCode){
        Intent intent = new Intent(context.getApplicationContext(),AfAddTajiActivity.class);
        intent.putExtra("deviceModel",deviceModel);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_taji);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveBtn.setOnClickListener(this);
        menjinContainer.setOnClickListener(this);

        // Whether this extra is present decides the mode; without it, the project extra from the
        // other start overload is used.
        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if(deviceModel == null){
            project = getIntent().getParcelableExtra("project");
        }else{
            project = new StatusModel();
            // Only project.id is read later, so a bare StatusModel holding the device's projectId
            // stands in for the project in edit mode.
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_taji);
            deviceName.setText(deviceModel.name);
            deviceId.setText(deviceModel.cameraSn);

            // The stored height and length are copied into the inputs, so saving without touching
            // them sends the same values back.
            deviceGaodu.setText(deviceModel.towerHeight);
            deviceChangdu.setText(deviceModel.towerLength);

            // A link is restored only when its name is non-empty and not "-"; with "-" the label
            // stays unchanged and selectDevice stays null, so relationDoorId is not sent unless a
            // new device is picked.
            if(!TextUtils.isEmpty(deviceModel.relationDoorName) && !deviceModel.relationDoorName.equals("-")) {
                reMenjin.setText(deviceModel.relationDoorName);
                selectDevice = new StatusModel();
                selectDevice.name = deviceModel.relationDoorName;
                selectDevice.id = deviceModel.relationDoorId;
            }
        }
    }

    /**
     * The name is checked before the device id; the first empty one shows its toast and returns
     * before the dialog opens. Height and length are read without any check, and nothing is
     * trimmed.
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
        String gaodu = deviceGaodu.getText().toString();
        String changdu = deviceChangdu.getText().toString();

        showCustomDialog();
        // When adding, id is sent as an empty string; doorControlTypeId is the fixed "5" for this
        // form.
        NetParams.Builder builder = new NetParams.Builder()
                .addParam("id",deviceModel == null?"":deviceModel.id)
                .addParam("projectId",project.id)
                .addParam("doorControlTypeId","5")
                .addParam("name",name)
                .addParam("cameraSn",id)
                .addParam("towerHeight",gaodu)
                .addParam("towerLength",changdu);
        if(selectDevice != null){
            builder.addParam("relationDoorId",selectDevice.id);
        }
        Map<String,Object> params = builder.create();

        if(deviceModel != null){
            // The request is subscribed on the io scheduler and observed on the main thread,
            // because the callbacks update the dialog and close the activity.
            RetrofitClient.getNetworkService().modifyDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object o, String respBody) {
                            dismissCustomDialog();

                            ToastManager.show(AfAddTajiActivity.this,"设备修改成功");
                            // Signals the caller that started this screen for a result that the
                            // edit went through.
                            setResult(RESULT_OK);
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            // The form stays open after an error, keeping the entered values for a
                            // retry.
                            RetrofitClient.toastNetError(AfAddTajiActivity.this,e);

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

                            ToastManager.show(AfAddTajiActivity.this,"设备添加成功");
                            // No result is set when adding, since that start overload does not ask
                            // for one.
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddTajiActivity.this,e);

                        }
                    });
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_menjin_container:
                // Request code 0 must match the check in onActivityResult; the project id and the
                // constant "4" go to the selection screen as given.
                AfDeviceSelectActivity.start(this,0,project.id,"4");
                break;
            case R.id.tv_btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an RESULT_OK answer to request 0 changes the link; a cancelled pick leaves the
        // earlier selection in place.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                // The chosen device arrives under the "device" extra and overwrites any link
                // restored in onCreate.
                selectDevice  =data.getParcelableExtra("device");
                reMenjin.setText(selectDevice.name);
            }
        }
    }
}
