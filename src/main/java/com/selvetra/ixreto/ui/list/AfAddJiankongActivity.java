/*
 * Adds a new monitoring camera to a project or edits an existing one, then saves it through the
 * network service. The launch extras pick the mode: a deviceModel extra fills the form and later
 * sends save to modifyDevice; otherwise the project extra is used and save calls addDevice. Brand
 * comes back from a separate selection screen through onActivityResult, which also relabels the id
 * and code fields. Monitoring direction lives in doorDirection, kept one above the stored value so
 * that zero means none picked. save validates the form, shows a progress dialog and dismisses it
 * in both the success and error callbacks.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class AfAddJiankongActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.et_device_name)
    private EditText deviceName;
    @ViewInject(R.id.rg_jiankong_type)
    private RadioGroup typeRadioGroup;
    @ViewInject(R.id.rb_normal)
    private RadioButton normalBtn;
    @ViewInject(R.id.rb_control)
    private RadioButton controlBtn;
    @ViewInject(R.id.spinner_monitoring_direction)
    private Spinner monitorDirSpinner;
    @ViewInject(R.id.monitoring_direction_container)
    private View monitoringDirContainer;
    @ViewInject(R.id.et_device_id)
    private EditText deviceId;
    @ViewInject(R.id.tv_btn_save)
    private TextView saveBtn;
    @ViewInject(R.id.et_device_verify_code)
    private EditText verifyCodeInput;
    @ViewInject(R.id.rl_brand_container)
    private View brandContainer;
    @ViewInject(R.id.verify_code_container)
    private View verifyCodeContainer;
    @ViewInject(R.id.tv_re_brand)
    private TextView brandName;
    @ViewInject(R.id.tv_device_id)
    private TextView deviceIdTv;
    @ViewInject(R.id.tv_device_verify_code)
    private TextView verifyCodeTv;

    /**
     * Non-null only in edit mode; its id is sent so the request refers to that device.
     */
    DeviceModel deviceModel;

    private StatusModel project;

    /**
     * Spinner position, where 0 means no direction chosen and position n stands for stored
     * direction n - 1; for example, stored 0 is shown at position 1.
     */
    private int doorDirection = 0;
    /**
     * Brand code "1" or "2", set by onActivityResult or copied from the edited device; an empty
     * value blocks saving.
     */
    private String brand = "";
    private String validateCode;

    public static void start(Activity context, StatusModel project) {
        Intent intent = new Intent(context.getApplicationContext(), AfAddJiankongActivity.class);
        intent.putExtra("project", project);
        context.startActivity(intent);
    }

    /**
     * Edit entry point: it starts for a result so the caller learns through RESULT_OK that the
     * device was changed.
     */
    public static void start(Activity context, DeviceModel project, int requestCode) {
        Intent intent = new Intent(context.getApplicationContext(), AfAddJiankongActivity.class);
        intent.putExtra("deviceModel", project);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_jiankong);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveBtn.setOnClickListener(this);

        deviceModel = getIntent().getParcelableExtra("deviceModel");
        if (deviceModel == null) {
            project = getIntent().getParcelableExtra("project");
        } else {
            // save reads only the project's id, so a bare model carrying deviceModel.projectId is
            // enough here.
            project = new StatusModel();
            project.id = deviceModel.projectId;
            titleBar.setTitle(R.string.edit_jiankong);
            deviceName.setText(deviceModel.name);
            deviceId.setText(deviceModel.cameraSn);

            verifyCodeInput.setText(deviceModel.validateCode);
            if ("1".equals(deviceModel.monitorType)) {
                normalBtn.setChecked(true);
                // The stored direction is shifted up by one to match the spinner, so 2 becomes
                // position 3. The field is set directly so that save sees it even before the
                // spinner reports a selection.
                doorDirection = deviceModel.doorDirection + 1;
                monitorDirSpinner.setSelection(deviceModel.doorDirection + 1);
                // The radio group listener is attached only further down, so checking the button
                // here does not reveal the direction row, and the row is shown by hand.
                monitoringDirContainer.setVisibility(View.VISIBLE);
            } else {
                controlBtn.setChecked(true);
            }

            brand = deviceModel.monitorBrand;
            // Any brand other than "1" gets the second label, including a null brand, which save
            // then rejects as empty.
            if ("1".equals(deviceModel.monitorBrand)) {
                brandName.setText("大华");
            } else {
                brandName.setText("海康");
            }
        }

        brandContainer.setOnClickListener(this);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_normal) {
                    monitoringDirContainer.setVisibility(View.VISIBLE);
                } else {
                    monitoringDirContainer.setVisibility(View.GONE);
                }
            }
        });
        // Records the raw position; the minus-one shift is applied only when the request is built.
        monitorDirSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                doorDirection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Checks run in a fixed order. The first one that fails shows a toast and returns before the
     * dialog appears, so nothing is sent with an incomplete form.
     */
    private void save() {
        String name = deviceName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.device_name_need);
            return;
        }
        if (!normalBtn.isChecked() && !controlBtn.isChecked()) {
            ToastManager.show(this, "请选择监控类型");
            return;
        }
        if (TextUtils.isEmpty(brand)) {
            ToastManager.show(this, "请选择监控品牌");
            return;
        }

        // The id and code messages follow the brand so they match the field labels that
        // onActivityResult sets.
        String mac = deviceId.getText().toString();
        if (TextUtils.isEmpty(mac)) {
            if ("1".equals(brand)) {
                ToastManager.show(this, R.string.device_id_need);
            } else {
                ToastManager.show(this, R.string.serial_number_need);
            }
            return;
        }
        if (verifyCodeInput.getText().toString().isEmpty()) {
            if ("1".equals(brand)) {
                ToastManager.show(this, R.string.input_pwd);
            } else {
                ToastManager.show(this, R.string.verify_code_need);
            }
            return;
        }
        // A direction is demanded only for the type checked by normalBtn; doorDirection 0 means
        // the spinner is still on its first entry.
        if (normalBtn.isChecked() && doorDirection < 1) {
            ToastManager.show(this, "请选择监控方向");
            return;
        }
        showCustomDialog();

        NetParams.Builder builder = new NetParams.Builder();
        // monitorType is "1" for normalBtn and "2" otherwise; the id is empty when adding.
        NetParams.Builder params =
                builder.addParam("id", deviceModel == null ? "" : deviceModel.id)
                        .addParam("projectId", project.id)
                        .addParam("doorControlTypeId", "4")
                        .addParam("name", name)
                        .addParam("monitorType", normalBtn.isChecked() ? "1" : "2")
                        .addParam("monitorBrand", brand)
                        .addParam("cameraSn", mac)
                        .addParam("validateCode", verifyCodeInput.getText().toString());
        // Sent whenever a position above 0 was chosen, shifted back down, so position 3 goes out
        // as 2; with no choice the key is left out.
        if (doorDirection > 0) {
            params.addParam("doorDirection", doorDirection - 1);
        }
        Map<String, Object> map = params.create();

        // In edit mode, RESULT_OK is set before finishing so the caller that used the request-code
        // start can react. The method then returns so no add request follows.
        if (deviceModel != null) {
            RetrofitClient.getNetworkService().modifyDevice(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<Object>() {
                        @Override
                        public void accept(Object o, String message) {
                            dismissCustomDialog();
                            ToastManager.show(AfAddJiankongActivity.this, "设备修改成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissCustomDialog();
                            RetrofitClient.toastNetError(AfAddJiankongActivity.this, throwable);
                        }
                    });
            return;
        }

        // The add subscription is kept in the activity's composite disposable.
        Disposable d = RetrofitClient.getNetworkService().addDevice(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        ToastManager.show(AfAddJiankongActivity.this, "设备添加成功");
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(AfAddJiankongActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(d);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_save:
                save();
                break;
            case R.id.rl_brand_container:
                // Request code 0 is the one onActivityResult checks to read the chosen brand.
                AfBrandSelectActivity.start(this, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any brand value other than "1" is treated as brand "2". Each branch also swaps the
        // labels and hints of the id and code fields to that brand's wording.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String value = data.getStringExtra("brand");
            if ("1".equals(value)) {
                brandName.setText("大华");
                brand = "1";
                deviceIdTv.setText(R.string.device_id);
                deviceId.setHint(R.string.device_id_need);
                verifyCodeTv.setText(R.string.password);
                verifyCodeInput.setHint(R.string.input_pwd);
            } else {
                brandName.setText("海康");
                brand = "2";
                deviceIdTv.setText(R.string.serial_number);
                deviceId.setHint(R.string.serial_number_need);
                verifyCodeTv.setText(R.string.verify_code);
                verifyCodeInput.setHint(R.string.verify_code_need);
            }
        }
    }
}
