/*
 * Second password-recovery step, opened when the phone check returns toPage 1. It reads the phone
 * check's model and the phone number from the intent, then sends the typed identity number with
 * the model's userId, userType and resetToken. On success it opens the new-password screen with
 * the userId and the resetToken2 returned by this check.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.ResetPwd1Model;
import com.selvetra.ixreto.model.ResetPwd2Model;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 找回密码2：验证身份
 */
public class ResetPwdSecondActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_id_number)
    private EditText idNumberInput;

    @ViewInject(R.id.tv_submit_btn)
    private View submitBtn;

    /**
     * Parcelable result of the phone check, filled in onCreate. onClick reads userId, userType and
     * resetToken from it, so the launching intent must carry it.
     */
    private ResetPwd1Model resetPwd1Model;
    private String phone;

    public static void start(Activity activity, ResetPwd1Model data, String phone) {
        Intent intent = new Intent(activity.getApplicationContext(), ResetPwdSecondActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("ResetPwd1Model", data);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_reset_pwd_second);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These extra keys match the ones written by start.
        resetPwd1Model = getIntent().getParcelableExtra("ResetPwd1Model");
        phone = getIntent().getStringExtra("phone");

        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_btn:

                String identityNo = idNumberInput.getText().toString();
                // Empty input returns before the dialog is shown, so no dialog is left open.
                if (identityNo.isEmpty()) {
                    ToastManager.show(this, R.string.id_card_need);
                    return;
                }
                showCustomDialog();

                //userType 是 2 或 3 时证件号放在第一个证件参数，其他类型放在第二个
                int userType = 0;
                // The flag picks which of the two identity arguments receives the number, and the
                // other is passed as null. For userType 2 or 3 the number goes in the first slot;
                // for any other userType, such as 1, it goes in the second.
                if (resetPwd1Model.userType == 2 || resetPwd1Model.userType == 3) {
                    userType = 1;
                }

                Map<String, Object> params = NetParams.finPwdVerifyIdentity(
                        resetPwd1Model.userId, resetPwd1Model.userType, phone, resetPwd1Model.resetToken,
                        userType != 0 ? identityNo : null,
                        userType != 0 ? null : identityNo
                );
                RetrofitClient.getNetworkService().finPwdVerifyIdentity(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ZrConsumer<ResetPwd2Model>() {
                            @Override
                            public void accept(ResetPwd2Model data, String msg) {
                                dismissCustomDialog();
                                // Calls the form of start that takes a separate userId and token,
                                // so the third screen resets with resetToken2 rather than the
                                // first step's resetToken.
                                ResetPwdThirdActivity.start(ResetPwdSecondActivity.this, resetPwd1Model.userId, data.resetToken2, phone);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissCustomDialog();
                                RetrofitClient.toastNetError(ResetPwdSecondActivity.this, throwable);
                            }
                        });

                break;
            default:
                break;
        }

    }
}
