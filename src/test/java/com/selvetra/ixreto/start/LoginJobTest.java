/*
 * Checks sign-in, a wrong password, logout, the account switch and visitor mode, telling each role
 * apart by the home tab bar text that tabs reads. AppRun logs in or reaches the login screen, and
 * the StandIn server confirms whether a session token still exists. AppManager.shared holds the
 * signed-in user and session across screens, and its private visitor flag is set back to false
 * after every test.
 */
package com.selvetra.ixreto.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.me.SettingsActivity;
import com.selvetra.ixreto.widget.RoleSelectDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1 after the start: login, a wrong password, logout, the account switch, the visitor's role choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Tab labels come one per line, as the expected strings in the tests show.
     */
    private static String tabs(MainActivity main) {
        return AppRun.text(main.findViewById(R.id.home_tab_group));
    }

    /**
     * The flag is private, so reflection is used; the visitor test sets it and it would otherwise
     * stay on.
     */
    @After
    public void notAVisitor() throws Exception {
        java.lang.reflect.Field tourist = AppManager.class.getDeclaredField("isTouristLogin");
        tourist.setAccessible(true);
        tourist.set(AppManager.shared, false);
    }

    @Test
    public void loginShowsTheTabsOfTheUsersRole() {
        MainActivity main = AppRun.login("13800000011", "123456");
        assertEquals("u11", AppManager.shared.getUserModel().user.id);
        assertEquals("首页\n承包人\n工程\n消息\n我的\n", tabs(main));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnLogin() {
        LoginActivity login = AppRun.toLogin();
        // A wrong password must start no activity, keep login open and leave no session.
        AppRun.fillAndSubmit(login, "13800000001", "000000");
        AppRun.waitFor(() -> "密码错误".equals(AppRun.lastToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(AppManager.shared.sessionId);
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensLogin() {
        MainActivity main = AppRun.login("13800000003", "123456");
        // The session is kept before logout so the server can be asked afterwards whether it
        // dropped that token.
        String session = AppManager.shared.sessionId;
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        AppRun.clickText(main.findViewById(R.id.fl_container), "设置");
        SettingsActivity settings = AppRun.next(SettingsActivity.class);
        AppRun.clickText(settings.getWindow().getDecorView(), "退出登录");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button is what logs out; login must then open with no
        // user held.
        AppRun.waitForStart();
        AppRun.next(LoginActivity.class);
        assertNull(AppManager.shared.getUserModel());
        assertNull(StandIn.server().tokenOf(session));
    }

    @Test
    public void aContractorSwitchesToItsWorkerAccount() {
        MainActivity main = AppRun.login("13800000021", "123456");
        assertEquals("首页\n工程\n工友圈\n消息\n我的\n", tabs(main));
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "我的");
        // The positive button of the confirm dialog starts the switch, which opens a new home
        // screen.
        main.findViewById(R.id.ll_change_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitForStart();
        MainActivity worker = AppRun.next(MainActivity.class);
        assertEquals("u22", AppManager.shared.getUserModel().user.id);
        // The worker account has its own user id and a tab bar with "工作" where the contractor had
        // "工程".
        assertEquals("首页\n工作\n工友圈\n消息\n我的\n", tabs(worker));
        assertTrue(AppRun.lastToast().contains("建筑从业者"));
    }

    @Test
    public void aVisitorPicksARoleAndIsSentToLoginForTheMessages() {
        LoginActivity login = AppRun.toLogin();
        login.findViewById(R.id.tv_visitor_login_btn).performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        assertTrue(roles instanceof RoleSelectDialog);
        // Choosing this role gives the same tabs as a signed-in contractor, yet the messages tab
        // still sends a visitor to login.
        roles.findViewById(R.id.ll_btn_cbr).performClick();
        MainActivity main = AppRun.next(MainActivity.class);
        assertEquals("首页\n工程\n工友圈\n消息\n我的\n", tabs(main));
        AppRun.clickText(main.findViewById(R.id.home_tab_group), "消息");
        AppRun.next(LoginActivity.class);
    }
}
