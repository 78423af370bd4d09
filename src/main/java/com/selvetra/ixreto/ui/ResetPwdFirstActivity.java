/*
 * Drives the first step of password recovery by phone. On creation it fetches an image captcha and
 * keeps the SESSION cookie from that response. The SMS button sends the cookie, the phone number
 * and the typed image code to request a text message. The submit button checks the phone number
 * and SMS code, then opens the identity step or the new-password step depending on the server's
 * toPage value. A successful SMS request starts a chain of handler messages, one per second, that
 * keeps the SMS button disabled until the count reaches zero.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 找回密码1：手机短信找回
 */
public class ResetPwdFirstActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * What value the handler dispatches on; the countdown code posts and removes messages with
     * this value.
     */
    private static final int MSG_COUNTDOWN = 0;

    @ViewInject(R.id.et_phone)
    private EditText phoneInput;
    @ViewInject(R.id.et_img_code)
    private EditText imgCodeInput;
    @ViewInject(R.id.iv_img_code)
    private ImageView imgCodeView;
    @ViewInject(R.id.et_sms_code)
    private EditText codeInput;
    @ViewInject(R.id.tv_sms_btn)
    private TextView codeBtn;
    @ViewInject(R.id.tv_submit_btn)
    private View submitBtn;

    /**
     * Seconds left before the SMS button is enabled again. Each successful SMS request resets it
     * to 120, and each countdown message lowers it by one.
     */
    private int countdownSec = 120;
    /**
     * SESSION cookie tied to the captcha image now on screen. getSmsCode sends it so the server
     * can match the typed image code to that image.
     */
    private String imgCookie = "";

    /**
     * The intent is built from the application context, so the caller's activity is used only to
     * call startActivity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ResetPwdFirstActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_reset_pwd_first);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        codeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Loads the captcha as soon as the screen opens, so imgCookie can be filled before the
        // user requests an SMS.
        getImageCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sms_btn:
                getSmsCode();
                break;
            case R.id.tv_submit_btn:
                goNext();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUNTDOWN:
                // Each message lowers the counter by one and schedules the next one in 1000 ms.
                // From 120, the button shows 119s after one second; after 120 messages the else
                // branch enables it and shows the retry text.
                if (countdownSec > 0) {
                    countdownSec--;
                    String text = countdownSec + "s";
                    codeBtn.setText(text);

                    // Removing any pending countdown message before posting keeps a single message
                    // chain, so the counter never drops faster than once per second.
                    getHandle().removeMessages(MSG_COUNTDOWN);
                    getHandle().sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                } else {
                    codeBtn.setEnabled(true);
                    codeBtn.setText(R.string.get_again);
                }
                break;
            default:
                break;
        }
    }

    private void getImageCode() {
        RetrofitClient.getNetworkService().getImageCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> data) throws Exception {
                        String cookie = null;
                        // Keeps only the SESSION=value pair: for a header "SESSION=ab; Path=/;
                        // HttpOnly", cutting from "SESSION=" to the first ";" gives "SESSION=ab".
                        // If the header has no SESSION entry, cookie stays null.
                        String Set_Cookie = data.headers().get("Set-Cookie");
                        if (Set_Cookie != null && Set_Cookie.contains("SESSION=")) {
                            cookie = Set_Cookie.substring(Set_Cookie.indexOf("SESSION="));
                            if (cookie.contains(";")) {
                                cookie = cookie.substring(0, cookie.indexOf(";"));
                            }
                        }

                        ResponseBody body = data.body();
                        if (body != null) {
                            byte[] bytes = body.bytes();
                            Bitmap imgBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // The cookie is stored only when the body decodes to a bitmap, so the
                            // stored cookie and the displayed image change together.
                            if (imgBmp != null) {
                                imgCookie = cookie;
                                imgCodeView.setImageBitmap(imgBmp);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed captcha request leaves the current image and imgCookie as they
                    // were.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    private void getSmsCode() {
        final String phone = phoneInput.getText().toString();
        // Accepts only 11-character input starting with "1". The other characters are not checked
        // here, so "1abcdefghij" passes.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            ToastManager.show(this, R.string.phone_err);
            return;
        }
        //忘记密码  type=1
        RetrofitClient.getNetworkService().getSmsCode(
                imgCookie, NetParams.getSmsCode(phone, imgCodeInput.getText().toString(), 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String data, String msg) {
                        // The button stays disabled during the countdown, so no further SMS can be
                        // requested until handleMessage enables it again.
                        codeBtn.setEnabled(false);
                        countdownSec = 120;
                        String text = countdownSec + "s";
                        codeBtn.setText(text);

                        // Uses the same remove-then-post pattern as handleMessage, so a new
                        // request restarts the count from 120 rather than starting a second chain.
                        getHandle().removeMessages(MSG_COUNTDOWN);
                        getHandle().sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(ResetPwdFirstActivity.this, throwable);
                    }
                });
    }

    public void goNext() {
        final String phone = phoneInput.getText().toString();
        if (phone.length() != 11 || !phone.startsWith("1")) {
            ToastManager.show(this, R.string.phone_err);
            return;
        }
        String code = codeInput.getText().toString();
        if (code.isEmpty()) {
            ToastManager.show(this, R.string.img_code_err);
            return;
        }
        // The progress dialog is dismissed in both the success and the error consumer, so it
        // closes whatever the request's outcome.
        showCustomDialog();

        RetrofitClient.getNetworkService().findPwdVerifyPhone(NetParams.findPwdVerifyPhone(phone, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ResetPwd1Model>() {
                    @Override
                    public void accept(ResetPwd1Model data, String msg) {
                        dismissCustomDialog();

                        //1需要验证身份，其他直接跳转
                        if (data.toPage == 1) {
                            // A toPage of 1 sends the user through identity checking first. Any
                            // other value opens the password form directly, passing the whole
                            // model so the third screen takes userId and resetToken from it.
                            ResetPwdSecondActivity.start(ResetPwdFirstActivity.this, data, phone);
                        } else {
                            ResetPwdThirdActivity.start(ResetPwdFirstActivity.this, data, phone);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ResetPwdFirstActivity.this, throwable);
                    }
                });
    }

}
