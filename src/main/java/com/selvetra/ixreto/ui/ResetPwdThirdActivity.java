/*
 * Final password-recovery step. It gets the user id, reset token and phone number from its
 * launching intent, checks the two typed passwords, sends them to the reset endpoint, and opens
 * the login screen on success. The two start methods fill different extras, and onCreate chooses
 * which set to read by whether a ResetPwd1Model extra is present.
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
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 找回密码3：重置您的密码
 */
public class ResetPwdThirdActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.et_password)
    private EditText pwdInput;
    @ViewInject(R.id.et_password_two)
    private EditText pwdInput2;
    @ViewInject(R.id.tv_submit_btn)
    private View submitBtn;

    /**
     * userId and resetToken2 come either from the first step's model or from the separate extras
     * written by the second step. The reset request uses whichever pair was filled.
     */
    private String userId;
    private String resetToken2;
    private String phone;

    /**
     * Used when the phone check skips identity verification; the model's resetToken then serves as
     * the reset token.
     */
    public static void start(Activity activity, ResetPwd1Model data, String phone) {
        Intent intent = new Intent(activity.getApplicationContext(), ResetPwdThirdActivity.class);
        intent.putExtra("ResetPwd1Model", data);
        intent.putExtra("phone", phone);
        activity.startActivity(intent);
    }

    /**
     * Used after identity verification, carrying the token returned by that check.
     */
    public static void start(Activity activity, String userId, String resetToken2, String phone) {
        Intent intent = new Intent(activity.getApplicationContext(), ResetPwdThirdActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("resetToken2", resetToken2);
        intent.putExtra("phone", phone);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_reset_pwd_third);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phone = getIntent().getStringExtra("phone");
        ResetPwd1Model resetPwd1Model = getIntent().getParcelableExtra("ResetPwd1Model");
        // A missing model extra means the screen was opened from the second step, so both values
        // come from their own string extras.
        if (resetPwd1Model == null) {
            userId = getIntent().getStringExtra("userId");
            resetToken2 = getIntent().getStringExtra("resetToken2");
        } else {
            userId = resetPwd1Model.userId;
            resetToken2 = resetPwd1Model.resetToken;
        }

        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_btn:
                String pwd = pwdInput.getText().toString();
                String pwd2 = pwdInput2.getText().toString();
                // Length must be 6 to 16 characters inclusive: 5 or 17 characters show the limit
                // toast, while 6 or 16 pass. The length check runs before the match check, so a
                // too-short pair gets the length message even when both fields agree.
                if (pwd.length() < 6 || pwd.length() > 16) {
                    ToastManager.show(this, R.string.password_limit);
                    return;
                }
                if (!pwd.equals(pwd2)) {
                    ToastManager.show(this, R.string.password_not_patch);
                    return;
                }
                // Both consumers close the dialog, so it closes whether the reset succeeds or
                // fails.
                showCustomDialog();

                RetrofitClient.getNetworkService().findPwdResetPwd(
                        NetParams.findPwdResetPwd(phone, userId, resetToken2, pwd))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ZrConsumer<Object>() {
                            @Override
                            public void accept(Object data, String msg) {
                                dismissCustomDialog();
                                // Only the success path moves on to login; on error the user stays
                                // on this form and can try again.
                                LoginActivity.start(ResetPwdThirdActivity.this);
                                ToastManager.show(ResetPwdThirdActivity.this, R.string.password_has_reset);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissCustomDialog();
                                RetrofitClient.toastNetError(ResetPwdThirdActivity.this, throwable);
                            }
                        });

                break;
            default:
                break;
        }

    }
}
