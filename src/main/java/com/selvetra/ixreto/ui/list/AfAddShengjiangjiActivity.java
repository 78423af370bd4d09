/*
 * Form screen that creates or edits a device with a name, a device id sent as cameraSn, and an
 * optional linked device chosen on a second screen. The StatusModel start overload opens an empty
 * form for a project; the DeviceModel overload prefills the form and is started for a result.
 * Tapping the link row opens AfDeviceSelectActivity with request code 0, and onActivityResult
 * stores the returned pick in selectDevice, which save later reads. save validates the input,
 * builds the parameters and sends addDevice or modifyDevice depending on whether deviceModel is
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

public class AfAddShengjiangjiActivity extends HRBaseActivity implements View.OnClickListener {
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
     * The linked device to send as relationDoorId; while it is null, that parameter is left out of
     * the request entirely.
     */
    private StatusModel selectDevice = null;

    /**
     * Set only in edit mode; it selects the modify request and provides the id sent with it.
     */
    DeviceModel deviceModel;
    private StatusModel project;

    public static void start(Activity context, StatusModel project){
        Intent intent = new Intent(context.getApplicationContext(),AfAddShengjiangjiActivity.class);
        intent.putExtra("project",project);
        context.startActivity(intent);
    }


    public static void start(Activity context, DeviceModel deviceModel, int requestCode){
        Intent intent = new Intent(context.getApplicationContext(),AfAddShengjiangjiActivity.class);
        intent.putExtra("deviceModel",deviceModel);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_shengjiangji);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveBtn.setOnClickListener(this);
        // The link row is clickable in both modes, so an existing link can be replaced while
        // editing.
        menjinContainer.setOnClickListener(this);

        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if(deviceModel == null){
            project = getIntent().getParcelableExtra("project");
        }else{
            project = new StatusModel();
            // Later code reads only project.id, for the request and for the selector, so a
            // StatusModel carrying the device's projectId is enough.
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_shegnjiangji);
            deviceName.setText(deviceModel.name);
            deviceId.setText(deviceModel.cameraSn);
            // A stored link is restored only when its name is non-empty and not "-". For example,
            // a relationDoorName of "-" leaves both the label and selectDevice untouched, so
            // saving without a new pick omits relationDoorId.
            if(!TextUtils.isEmpty(deviceModel.relationDoorName) && !deviceModel.relationDoorName.equals("-")) {
                reMenjin.setText(deviceModel.relationDoorName);
                selectDevice = new StatusModel();
                selectDevice.name = deviceModel.relationDoorName;
                selectDevice.id = deviceModel.relationDoorId;
            }
        }
    }

    /**
     * Only the name and the device id are required, checked in that order; the first empty one
     * shows its toast and returns before the dialog appears. Text is not trimmed.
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

        showCustomDialog();
        // When adding, id goes out as an empty string; doorControlTypeId is the fixed "10" for
        // this form.
        NetParams.Builder builder = new NetParams.Builder()
                .addParam("id",deviceModel == null?"":deviceModel.id)
                .addParam("cameraSn",id)
                .addParam("projectId",project.id)
                .addParam("doorControlTypeId","10")
                .addParam("name",name);
        if(selectDevice != null){
            builder.addParam("relationDoorId",selectDevice.id);
        }
        Map<String,Object> params = builder.create();
        if(deviceModel != null){
            // The request runs on the io scheduler while its callbacks run on the main thread,
            // where the dialog and activity can be touched.
            RetrofitClient.getNetworkService().modifyDevice(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object o, String respBody) {
                            dismissCustomDialog();

                            ToastManager.show(AfAddShengjiangjiActivity.this,"设备修改成功");
                            // Lets the caller that started this screen for a result know the edit
                            // succeeded.
                            setResult(RESULT_OK);
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            // On failure the dialog closes but the form stays open with its input,
                            // ready for another save.
                            RetrofitClient.toastNetError(AfAddShengjiangjiActivity.this,e);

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

                            ToastManager.show(AfAddShengjiangjiActivity.this,"设备添加成功");
                            finish();

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddShengjiangjiActivity.this,e);

                        }
                    });
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_menjin_container:
                // Request code 0 must match the check in onActivityResult; the project id and the
                // constant "4" are passed to the selection screen as given.
                AfDeviceSelectActivity.start(this,0,project.id,"4");
                break;
            case R.id.tv_btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the selector's result with RESULT_OK changes the link; a cancelled pick keeps the
        // previous selection and label.
        if(requestCode == 0){
            if(resultCode == RESULT_OK){
                // The picked device comes back under the "device" extra and replaces any link
                // restored in onCreate.
                selectDevice  =data.getParcelableExtra("device");
                reMenjin.setText(selectDevice.name);
            }
        }
    }
}
