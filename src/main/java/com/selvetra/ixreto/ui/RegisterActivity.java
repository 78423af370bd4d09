/*
 * Runs a sign-up form. On open it shows a notice dialog and fetches an image code, and it keeps
 * the session cookie from that response. The SMS button sends that cookie with the phone number
 * and the typed image code, then starts a 120-second countdown driven by handler messages. The
 * chosen role decides the name rule: roles 2 and 3 take the name from a server lookup by phone,
 * and the other roles must type it. Submit checks the fields in order, stops at the first failure
 * with a toast, then posts the registration and finishes on success.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.CommonDialog;
import com.selvetra.ixreto.widget.RoleSelectDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.xutils.common.util.DensityUtil;

import retrofit2.Response;

public class RegisterActivity extends HRBaseActivity implements View.OnClickListener {
    /**
     * Handler message id for the once-per-second countdown ticks processed in handleMessage.
     */
    private static final int MSG_COUNTDOWN = 0;

    private static final int[] roles = new int[]{-1,3,0,1,2};

    @ViewInject(R.id.iv_img_code) private ImageView imgCodeView;
    @ViewInject(R.id.rl_role_select) private View roleSelectBtn;
    @ViewInject(R.id.sp_role_select) private AppCompatSpinner roleSelector;
    @ViewInject(R.id.tv_role_name) private TextView roleName;
    @ViewInject(R.id.et_user_name) private EditText nameInput;
    @ViewInject(R.id.et_img_code) private EditText imgCodeInput;
    @ViewInject(R.id.et_phone) private EditText phoneInput;
    @ViewInject(R.id.et_password) private EditText pwdInput;
    @ViewInject(R.id.et_password_two) private EditText pwdInput2;
    @ViewInject(R.id.et_sms_code) private EditText smsInput;
    @ViewInject(R.id.tv_sms_btn) private TextView smsBtn;
    @ViewInject(R.id.tv_submit_btn) private View submitBtn;
    @ViewInject(R.id.cb_agreement)private CheckBox agreementCheck;
    @ViewInject(R.id.tv_agreement) private View agreementBtn;
    @ViewInject(R.id.tv_privacy) private View privacyBtn;

    /**
     * -1 means no role is picked yet, and register rejects any negative value; the role dialog
     * sets it to a value from 0 to 3.
     */
    private int role = -1;

    /**
     * Holds the SESSION pair from the last image-code response that decoded to a bitmap, and
     * getSmsCode sends it. It stays empty until that first success and becomes null if that
     * response had no SESSION cookie.
     */
    private String imgCookie = "";

    /**
     * Seconds left before the SMS button is enabled again; it is reset to 120 after each
     * successful SMS request.
     */
    private int countdownSec = 120;

    /**
     * Cache from phone to looked-up name, so entering the same number again does not call the
     * server.
     */
    private HashMap<String,String> userNameMap = new HashMap<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), RegisterActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roleSelectBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
        agreementBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // A lookup runs only when the field loses focus and the text is 11 characters starting
        // with "1"; only length and the first character are checked, not whether every character
        // is a digit.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    String phone = phoneInput.getText().toString();
                    if (phone.length() == 11 && phone.startsWith("1")){
                        getUserName(phone);
                    }
                }
            }
        });
        // The notice dialog is shown each time this screen is created, before the image code
        // arrives.
        getPr(this).show();
        getImageCode();
    }
    /**
     * Builds the notice dialog for any context. OK only dismisses it, while the other button
     * finishes and removes every task the app owns.
     */
    public static CommonDialog getPr(Context context){
        CommonDialog dialog = new CommonDialog(context,R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_pr);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
                for (ActivityManager.AppTask appTask : appTaskList) {
                    appTask.finishAndRemoveTask();
                }
            }
        });
        // The dialog width is set to 80% of the screen, for example 1080 px gives (int)(1080*0.8)
        // = 864 px.
        dialog.getWindow().getAttributes().width = (int) (DensityUtil.getScreenWidth()*0.8);
        return dialog;
    }

    private void getImageCode(){
        RetrofitClient.getNetworkService().getImageCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> responseBodyResponse) throws Exception {
                        String cookie = null;
                        String setCookie = responseBodyResponse.headers().get("Set-Cookie");
                        if(setCookie != null && setCookie.contains("SESSION=")){
                            // For a header such as "a=1; SESSION=abc; Path=/", the substring from
                            // "SESSION=" gives "SESSION=abc; Path=/", and cutting at the first ";"
                            // leaves "SESSION=abc".
                            cookie =  setCookie.substring(setCookie.indexOf("SESSION="));
                            if(cookie.contains(";")) cookie = cookie.substring(0,cookie.indexOf(";"));
                        }
                        ResponseBody body = responseBodyResponse.body();
                        if (body != null){
                            byte[] data = body.bytes();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // The cookie and image change together only when the bytes decode to a
                            // bitmap, so a bad body leaves the previous pair in place.
                            if(bitmap != null){
                                imgCookie = cookie;
                                imgCodeView.setImageBitmap(bitmap);
                            }
                        }
                    }
                },new Consumer<Throwable>(){
                    // A failed image-code request is ignored, so the view keeps whatever it showed
                    // before.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Checks run in this order: role, phone, SMS code, name, password length, password match,
     * agreement box. The first failure shows its toast and sends nothing.
     */
    private void register(){
        if(role < 0){
            ToastManager.show(this,R.string.pls_select_role);
            return;
        }
        String phone = phoneInput.getText().toString();
        if (phone.length() != 11 || !phone.startsWith("1")){
            ToastManager.show(this,R.string.phone_err);
            return;
        }
        String smsCode = smsInput.getText().toString();
        if (smsCode.isEmpty()){
            ToastManager.show(this,R.string.phone_err);
            return;
        }
        String userName = null;
        // Roles 2 and 3 skip the typed-name check and send a null name, since their name comes
        // from the phone lookup.
        if(this.role == 2 || this.role == 3){
        }else {
            userName = nameInput.getText().toString();
            if(userName.isEmpty()){
                ToastManager.show(this,R.string.phone_err);
                return;
            }
        }
        String password = pwdInput.getText().toString();
        String password2 = pwdInput2.getText().toString();
        // Length must be from 6 to 16 inclusive, so 5 characters are rejected and 16 are accepted.
        if(password.length() < 6 || password.length() > 16){
            ToastManager.show(this,R.string.password_limit);
            return;
        }
        if(!password.equals(password2)){
            ToastManager.show(this,R.string.password_not_patch);
            return;
        }
        if (!agreementCheck.isChecked()){
            ToastManager.show(this,R.string.agree_need);
            return;
        }
        // The progress dialog is dismissed here only on error; on success the activity finishes
        // instead.
        showCustomDialog();
        RetrofitClient.getNetworkService().register(NetParams.register(userName,password,phone,smsCode,role))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<User>() {
                    @Override
                    public void accept(User user, String msg) {
                        ToastManager.show(RegisterActivity.this,R.string.register_success);
                        finish();
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(RegisterActivity.this,throwable);
                    }
                });
    }

    private void getSmsCode(){
        String phone = phoneInput.getText().toString();
        if (phone.length() != 11 || !phone.startsWith("1")){
            ToastManager.show(this,R.string.phone_err);
            return;
        }
        // The image-code cookie goes with the request, so the server can match the typed image
        // code to the image it served.
        RetrofitClient.getNetworkService().getSmsCode(imgCookie,NetParams.getSmsCode(phone,imgCodeInput.getText().toString(),0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String msg) {
                        smsBtn.setEnabled(false);
                        countdownSec = 120;
                        smsBtn.setText(countdownSec+"s");
                        // Any queued tick is removed first, so a second successful request
                        // restarts a single chain instead of running two.
                        getHandle().removeMessages(MSG_COUNTDOWN);
                        getHandle().sendEmptyMessageDelayed(MSG_COUNTDOWN,1000);
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(RegisterActivity.this,throwable);
                    }
                });
    }

    private void getUserName(String phone){
        // A cached name fills the field right away and returns without a network call.
        String name = userNameMap.get(phone);
        if (!TextUtils.isEmpty(name)){
            nameInput.setText(name);
            return;
        }
        RetrofitClient.getNetworkService().getUserName(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String msg) {
                        // The field is filled only if the phone text still matches the number that
                        // was looked up and the role is 2 or 3; the result is cached either way.
                        if(phone.equals(phoneInput.getText().toString())){
                            if(role == 2 || role == 3) nameInput.setText(s);
                        }
                        userNameMap.put(phone,s);
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_role_select:
                new RoleSelectDialog.Builder(this)
                    .setTitle(R.string.pls_select_role)
                    .setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog passes the id of the chosen row as i; an unknown id
                            // returns without changing the role.
                            if(i == R.id.ll_btn_zbf){
                                role = 0;
                                roleName.setText(R.string.name_zbf);
                            }
                            else if(i == R.id.ll_btn_zygs){
                                role = 1;
                                roleName.setText(R.string.name_zygs);
                            }
                            else if(i == R.id.ll_btn_cbr){
                                role = 2;
                                roleName.setText(R.string.name_cbr);
                            }
                            else if(i == R.id.ll_btn_jzcyz){
                                role = 3;
                                roleName.setText(R.string.name_jzcyz);
                            }
                            else return;

                            // The name field is locked for roles 2 and 3, whose name comes from
                            // the server.
                            nameInput.setEnabled(role != 2 && role != 3);
                            String phone = phoneInput.getText().toString();
                            if (phone.length() != 11 || !phone.startsWith("1")) return;
                            // The old name is cleared only when the phone is valid, and then a
                            // fresh lookup refills it for roles 2 and 3.
                            nameInput.setText(null);
                            if(role == 2 || role == 3) getUserName(phone);
                        }
                    })
                    .create().show();
                break;
            case R.id.tv_sms_btn:
                getSmsCode();
                break;
            case R.id.tv_agreement:
                RedirectInfo info = new RedirectInfo();
                info.title = getString(R.string.protocol);
                info.url = "/tmp/appprotocolpopup.html";
                WebNativeActivity.start(this,info);
                break;
            case R.id.tv_privacy:
                RedirectInfo privacyInfo = new RedirectInfo();
                privacyInfo.title = getString(R.string.privacy_n);
                privacyInfo.url = "/tmp/appprivacypopup.html";
                WebNativeActivity.start(this,privacyInfo);
                break;
            case R.id.tv_submit_btn:
                register();
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if(msg.what == MSG_COUNTDOWN){
            // Each tick takes one second off and posts the next tick. From 120 the button shows
            // "119s" down to "0s", and the tick after that enables it and shows the get-again
            // text.
            if(countdownSec > 0){
                countdownSec --;
                smsBtn.setText(countdownSec+"s");
                getHandle().removeMessages(MSG_COUNTDOWN);
                getHandle().sendEmptyMessageDelayed(MSG_COUNTDOWN,1000);
            }else {
                smsBtn.setEnabled(true);
                smsBtn.setText(R.string.get_again);
            }
        }
    }
}
