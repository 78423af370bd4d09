/*
 * Login screen that checks the name, the password and agreement consent, posts the credentials,
 * and on success stores the session and user before switching to the main screen. onCreate wires
 * every button to the single onClick(View) dispatcher and pre-fills the last used name. That
 * dispatcher routes to login, password visibility, registration, password reset, the two document
 * pages, the visitor dialog or closing. login runs the request on an IO thread, reads the session
 * cookie and a token header from the response, parses the body into a user model and hands it to
 * AppManager, while choosing a role in the visitor dialog goes through onClick(DialogInterface,
 * int) and starts a tourist session instead.
 */
package com.selvetra.ixreto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordanix.okamilib.utils.ConvertUtil;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.RoleSelectDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class LoginActivity extends HRBaseActivity implements View.OnClickListener,
        DialogInterface.OnClickListener {

    @ViewInject(R.id.et_name)
    private EditText nameInput;
    @ViewInject(R.id.et_password)
    private EditText pwdInput;
    @ViewInject(R.id.tv_login_btn)
    private TextView loginBtn;
    @ViewInject(R.id.tv_reg_btn)
    private TextView registerBtn;
    @ViewInject(R.id.tv_forget_btn)
    private View forgetBtn;
    @ViewInject(R.id.tv_visitor_login_btn)
    private View visitorBtn;
    @ViewInject(R.id.iv_eye)
    private ImageView eyeBtn;
    @ViewInject(R.id.cb_agreement)
    private CheckBox agreementCheck;
    @ViewInject(R.id.tv_agreement)
    private View agreementBtn;
    @ViewInject(R.id.tv_privacy)
    private View privacyBtn;

    @ViewInject(R.id.iv_back_btn)
    private View backBtn;


    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Clearing the task and starting a new one leaves login as the only screen in its task, so
     * Back cannot return to earlier screens; NEW_TASK also lets a non-activity context start it.
     */
    public static void startClearTop(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button is shown and wired only when a tourist session is already active, so a
        // visitor can close login again.
        if (AppManager.shared.isTouristLogin()) {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        }

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        visitorBtn.setOnClickListener(this);
        eyeBtn.setOnClickListener(this);
        agreementBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);


        // The name saved by login() is restored here, and focus moves to the password field so
        // only the password needs typing.
        String lastName = SpManage.getInstance().getString("zr.last.login.name");

        if (!TextUtils.isEmpty(lastName)) {
            nameInput.setText(lastName);
            pwdInput.requestFocus();
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_btn:
                finish();
                break;

            case R.id.iv_eye:
                // Changing the input type resets the cursor, so its offset is saved first and
                // restored after the switch.
                int position = pwdInput.getSelectionStart();
                // Selected means the password is currently shown as plain text, so a tap while
                // selected hides it again, and a tap while unselected reveals it.
                if (eyeBtn.isSelected()) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                eyeBtn.setSelected(!eyeBtn.isSelected());
                pwdInput.setSelection(position);
                break;

            case R.id.tv_reg_btn:
                RegisterActivity.start(this);
                break;

            case R.id.tv_forget_btn:
                ResetPwdFirstActivity.start(this);
                break;
            case R.id.tv_visitor_login_btn:
                new RoleSelectDialog.Builder(this)
                        .setPositiveButton(this)
                        .create().show();

                break;
            case R.id.tv_agreement:
                RedirectInfo info = new RedirectInfo();
                info.title = getString(R.string.protocol);
                info.url = "/tmp/appprotocolpopup.html";
                WebNativeActivity.start(this, info);
                break;
            case R.id.tv_privacy:
                RedirectInfo privacyInfo = new RedirectInfo();
                privacyInfo.title = getString(R.string.privacy_n);
                privacyInfo.url = "/tmp/appprivacypopup.html";
                WebNativeActivity.start(this, privacyInfo);
                break;

            case R.id.tv_login_btn:
                login();
                break;
        }
    }

    private void login() {
        String name = nameInput.getText().toString();
        String password = pwdInput.getText().toString();

        if (name.isEmpty()) {
            ToastManager.show(this, R.string.username_need);
            return;
        }

        if (password.isEmpty()) {
            ToastManager.show(this, R.string.password_need);
            return;
        }
        // The name is remembered as soon as both fields are filled, even if the agreement check
        // below then stops the login.
        SpManage.getInstance().put("zr.last.login.name", name);

        if (!agreementCheck.isChecked()) {
            ToastManager.show(this, R.string.agree_need);
            return;
        }
        // The progress dialog opened here is closed in both the success consumer and the error
        // consumer.
        showCustomDialog();

        // The request runs on an IO thread and both callbacks run on the main thread, so they can
        // touch views and show toasts directly.
        Disposable disposable = RetrofitClient.getNetworkService().
                login(NetParams.login(name, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> response) throws Exception {
                        // extract the SESSION cookie value from the response headers
                        String session = response.headers().get("Set-Cookie");
                        if (!TextUtils.isEmpty(session)) {
                            // Example: for the header 'SESSION=abc; Path=/', f is the index just
                            // past the 8-character 'SESSION=' prefix, which leaves 'abc; Path=/',
                            // and the cut at the first ';' yields 'abc'. A header without SESSION=
                            // sets the value to null so it is never stored.
                            if (session.contains("SESSION=")) {
                                int f = session.indexOf("SESSION=") + 8;
                                session = session.substring(f);
                                if (session.contains(";")) {
                                    int end = session.indexOf(";");
                                    session = session.substring(0, end);
                                }
                            } else {
                                session = null;
                            }
                        }
                        // The token header is optional; it is stored only when it is present and
                        // the login result succeeds.
                        String token = response.headers().get("ZrappTokenNew");

                        ResponseBody body = response.body();
                        UserModel model = null;
                        String msg = null;
                        String sResult = null;
                        if (body != null) {
                            try {
                                // A read failure is only logged and leaves sResult null.
                                sResult = body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        Result<UserModel> result = ConvertUtil.string2Object(sResult,
                                new TypeToken<Result<UserModel>>() {
                                }.getType());
                        // A parsed result that is not successful still supplies its msg, which
                        // becomes the toast text below.
                        if (result != null) {
                            msg = result.msg;
                            if (result.isSuccess()) {
                                model = result.data;
                                // Session and token are written both to AppManager and to the
                                // model, so the user handed to AppManager.login carries them.
                                if (!TextUtils.isEmpty(session)) {
                                    AppManager.shared.sessionId = session;
                                    model.sessionId = session;
                                }
                                if (!TextUtils.isEmpty(token)) {
                                    AppManager.shared.tokenId = token;
                                    model.tokenId = token;
                                }
                            }
                        }
                        // The dialog is dismissed before either navigating or showing the error
                        // toast.
                        dismissCustomDialog();
                        if (model != null) {
                            AppManager.shared.login(model);
                            MainActivity.startClearTop(LoginActivity.this);
                            finish();
                            // Passing zero to both arguments right after finish suppresses the
                            // closing animation for this screen.
                            overridePendingTransition(0, 0);
                        } else {
                            // When nothing could be parsed, msg stays null and the generic network
                            // error text is shown instead.
                            ToastManager.show(LoginActivity.this,
                                    msg == null ? getString(R.string.net_error) : msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors and exceptions thrown in the success consumer end here;
                        // the dialog is closed and only the generic network error is shown.
                        dismissCustomDialog();
                        ToastManager.show(LoginActivity.this, R.string.net_error);
                    }
                });

        // The subscription is registered with the base activity's composite disposable so it can
        // be disposed together with the others held there.
        getCompositeDisposable().add(disposable);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked id from the visitor dialog selects a role from 0 to 3 in the order of the
        // cases; any other id returns without logging in.
        int role = 0;
        switch (which) {
            case R.id.ll_btn_zbf:
                break;
            case R.id.ll_btn_zygs:
                role = 1;
                break;
            case R.id.ll_btn_cbr:
                role = 2;
                break;
            case R.id.ll_btn_jzcyz:
                role = 3;
                break;
            default:
                return;
        }
        // No credentials are checked here; the role alone starts the tourist session before the
        // main screen replaces the task.
        AppManager.shared.touristLogin(role);
        MainActivity.startClearTop(this);
        finish();
    }

    @Override
    protected void setTranslucentForStatus() {
        // This override replaces the base status bar handling and only marks the status bar
        // translucent.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
