/*
 * Walks registration and the password reset through their screens against the StandIn server,
 * reading the image code from its kaptcha table and the SMS code from its smscode table instead of
 * from the screen. askSmsCode is the shared step: it waits for the image code to load, types
 * either the stored code or a fixed wrong one, and taps the SMS button. Each test first shows a
 * refusal (a wrong image code, then a wrong SMS code) and then the accepted path. Each one ends
 * with a login whose result proves what the flow stored.
 */
package com.selvetra.ixreto.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.RegisterActivity;
import com.selvetra.ixreto.ui.ResetPwdFirstActivity;
import com.selvetra.ixreto.ui.ResetPwdSecondActivity;
import com.selvetra.ixreto.ui.ResetPwdThirdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 2: register and reset the password from the login screen, with the image and SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /**
     * Casting to TextView lets this fill EditText fields too.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for the screen's image code, types it (or a wrong one) and asks for the SMS code; the code the server sent, or null. */
    private static String askSmsCode(Activity a, String phone, boolean rightImageCode) {
        // The image showing means the code request has come back, so the kaptcha table can be read
        // after this wait.
        AppRun.waitFor(() -> ((ImageView) a.findViewById(R.id.iv_img_code)).getDrawable() != null);
        List<JsonObject> kaptcha = StandIn.server().table("kaptcha");
        type(a, R.id.et_phone, phone);
        // The last kaptcha row is taken as the code of the image just shown; "abcd" is typed as
        // the wrong one.
        type(a, R.id.et_img_code, rightImageCode ? kaptcha.get(kaptcha.size() - 1).get("code").getAsString() : "abcd");
        a.findViewById(R.id.tv_sms_btn).performClick();
        // A wrong code returns at once; the caller waits for the refusal toast itself.
        if (!rightImageCode) {
            return null;
        }
        // The button counting down from "120s" shows the server accepted the request, so only then
        // is the smscode row looked up by phone.
        AppRun.waitFor(() -> "120s".contentEquals(((TextView) a.findViewById(R.id.tv_sms_btn)).getText()));
        return StandIn.server().find("smscode", "phone", phone).get("code").getAsString();
    }

    @Test
    public void aWrongImageCodeIsRefusedThenTheNewCompanyRegistersAndLogsIn() {
        LoginActivity login = AppRun.toLogin();
        login.findViewById(R.id.tv_reg_btn).performClick();
        RegisterActivity register = AppRun.next(RegisterActivity.class);
        // The register screen opens with a dialog that is dismissed first; the role dialog
        // follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        register.findViewById(R.id.rl_role_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_btn_zygs).performClick();
        assertEquals("专业公司", AppRun.text(register.findViewById(R.id.tv_role_name)).trim());

        askSmsCode(register, "13900000101", false);
        AppRun.waitFor(() -> "图形验证码不正确".equals(AppRun.lastToast()));
        // No smscode row for the phone shows the wrong image code stopped the request before any
        // code was stored.
        assertNull(StandIn.server().find("smscode", "phone", "13900000101"));

        // The same screen is reused, and askSmsCode waits for an image code again before typing.
        String sms = askSmsCode(register, "13900000101", true);
        type(register, R.id.et_user_name, "华建专业分包有限公司");
        type(register, R.id.et_sms_code, sms);
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_password_two, "abc123");
        ((android.widget.CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        // The agreement box ticked just above is needed before this submit.
        register.findViewById(R.id.tv_submit_btn).performClick();
        AppRun.waitFor(register::isFinishing);
        assertEquals("注册成功", AppRun.lastToast());

        // The login screen from the start is still open under the finished register screen, so it
        // is filled again.
        AppRun.fillAndSubmit(login, "13900000101", "abc123");
        AppRun.waitForStart();
        MainActivity main = AppRun.next(MainActivity.class);
        // Type 1 is the value the "专业公司" role chosen above registered, and the tab bar must match
        // it.
        assertEquals(1, AppManager.shared.getUserModel().user.type);
        assertEquals("华建专业分包有限公司", AppManager.shared.getUserModel().user.username);
        assertEquals("首页\n承包人\n工程\n消息\n我的\n", AppRun.text(main.findViewById(R.id.home_tab_group)));
    }

    @Test
    public void aWrongSmsCodeIsRefusedThenTheResetPasswordWorksAndTheOldOneNoLonger() {
        // The user is added to the server table directly, so the reset has an account whose idCard
        // matches the number typed on the second screen.
        JsonObject worker = new JsonObject();
        worker.addProperty("id", "st-reset");
        worker.addProperty("phone", "13900000102");
        worker.addProperty("password", "123456");
        worker.addProperty("username", "郑华");
        worker.addProperty("type", 3);
        worker.addProperty("role", 2);
        worker.addProperty("idCard", "110101199001011234");
        StandIn.server().table("users").add(worker);

        LoginActivity login = AppRun.toLogin();
        login.findViewById(R.id.tv_forget_btn).performClick();
        ResetPwdFirstActivity first = AppRun.next(ResetPwdFirstActivity.class);
        String sms = askSmsCode(first, "13900000102", true);
        // Changes only the first digit: a code starting with 1 gets 2, any other gets 1, so "1234"
        // becomes "2234" and "5678" becomes "1678", always a wrong code.
        type(first, R.id.et_sms_code, (sms.charAt(0) == '1' ? "2" : "1") + sms.substring(1));
        first.findViewById(R.id.tv_submit_btn).performClick();
        AppRun.waitFor(() -> "短信验证码不正确".equals(AppRun.lastToast()));

        // Retyping the right code on the same screen moves on to the identity step.
        type(first, R.id.et_sms_code, sms);
        first.findViewById(R.id.tv_submit_btn).performClick();
        AppRun.waitForStart();
        ResetPwdSecondActivity second = AppRun.next(ResetPwdSecondActivity.class);
        type(second, R.id.et_id_number, "110101199001011234");
        second.findViewById(R.id.tv_submit_btn).performClick();
        AppRun.waitForStart();
        ResetPwdThirdActivity third = AppRun.next(ResetPwdThirdActivity.class);
        type(third, R.id.et_password, "654321");
        type(third, R.id.et_password_two, "654321");
        third.findViewById(R.id.tv_submit_btn).performClick();
        AppRun.waitForStart();
        LoginActivity again = AppRun.next(LoginActivity.class);
        // The reset ends on a new login screen, not on the one it started from.
        assertEquals("密码已重置，请重新登录", AppRun.lastToast());

        // The old password must fail before the new one signs in as st-reset.
        AppRun.fillAndSubmit(again, "13900000102", "123456");
        AppRun.waitFor(() -> "密码错误".equals(AppRun.lastToast()));
        AppRun.fillAndSubmit(again, "13900000102", "654321");
        AppRun.waitForStart();
        AppRun.next(MainActivity.class);
        assertEquals("st-reset", AppManager.shared.getUserModel().user.id);
    }
}
