/*
 * Covers the small pieces the screens build on. It checks the route templates from HtUrl, how
 * ZrFunc and ZrConsumer turn a Result into data or an exception, and which toast RetrofitClient
 * shows for each exception type. It also checks that AppManager keeps the signed-in user so a
 * second instance reads it back, and that LoginActivity's fields and clicks are bound.
 * AppRun.reset() runs before every test.
 */
package com.selvetra.ixreto.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.network.LoginLostException;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.network.ZrNetworkException;
import com.selvetra.ixreto.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.zip.DataFormatException;

/** The rules the jobs rest on: routes, result codes, the kept user, view binding. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Before
    public void reset() {
        AppRun.reset();
    }

    @Test
    public void routesFillTheirPlaceholdersAndKeepThemWithoutAValue() {
        assertEquals("/app.html#/member/message/message_show/m1/m2", HtUrl.Companion.message("m1", "m2"));
        assertEquals("/app.html#/attendance/person/b1/p1/clock", HtUrl.Companion.daKaAttendance("b1", "p1"));
        // A null value leaves the {laborId} placeholder in the route as written instead of filling
        // it.
        assertEquals("/app.html#/detail/labor/{laborId}/info", HtUrl.Companion.labor(null));
    }

    /**
     * Builds a Result by setting its public fields directly, so a test can choose any code,
     * message and data without the server.
     */
    private static <T> Result<T> result(int code, String msg, T data) {
        Result<T> r = new Result<>();
        r.code = code;
        r.msg = msg;
        r.data = data;
        return r;
    }

    @Test
    public void resultCodesBecomeDataOrErrors() throws Exception {
        Result<String> ok = result(Result.SUCCESS, "成功", "d");
        // For the SUCCESS code, ZrFunc passes on the very same Result object.
        assertSame(ok, new ZrFunc<String>().apply(ok));
        final String[] got = new String[1];
        // The one-argument accept unpacks the Result and calls the two-argument accept overridden
        // here. The array lets the anonymous class store the data it was handed.
        new ZrConsumer<String>() {
            @Override
            public void accept(String data, String msg) {
                got[0] = data;
            }
        }.accept(ok);
        assertEquals("d", got[0]);

        try {
            // A non-success code with a message, here 40000 with 密码错误, becomes a
            // ZrNetworkException carrying that message.
            new ZrFunc<String>().apply(result(40000, "密码错误", null));
            fail();
        } catch (ZrNetworkException e) {
            assertEquals("密码错误", e.getMessage());
        }
        try {
            // The same code without a message is treated as malformed data and raises
            // DataFormatException instead.
            new ZrFunc<String>().apply(result(40000, null, null));
            fail();
        } catch (DataFormatException expected) {
        }
    }

    @Test
    public void networkErrorsShowTheirOwnToast() {
        RetrofitClient.toastNetError(RuntimeEnvironment.getApplication(), new ZrNetworkException(40000, "密码错误"));
        assertEquals("密码错误", AppRun.lastToast());
        RetrofitClient.toastNetError(RuntimeEnvironment.getApplication(), new DataFormatException());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_format_error), AppRun.lastToast());
        RetrofitClient.toastNetError(RuntimeEnvironment.getApplication(), new SocketTimeoutException());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_time_out), AppRun.lastToast());
        // A LoginLostException shows the same net_time_out toast as a socket timeout.
        RetrofitClient.toastNetError(RuntimeEnvironment.getApplication(), new LoginLostException());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_time_out), AppRun.lastToast());
    }

    @Test
    public void theSignedInUserIsKeptAcrossARestartAndDroppedAtLogout() throws Exception {
        UserModel model = new UserModel();
        model.user = new User();
        model.user.id = "u02";
        model.user.type = 0;
        AppManager.shared.sessionId = "s1";
        AppManager.shared.tokenId = "t1";
        AppManager.shared.login(model);

        // Calling the private constructor through reflection makes a second AppManager, as at a
        // restart. It must read back the user, session id and token id that login stored.
        Constructor<AppManager> constructor = AppManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AppManager restarted = constructor.newInstance();
        assertEquals("u02", restarted.getUser().id);
        assertEquals("s1", restarted.sessionId);
        assertEquals("t1", restarted.tokenId);

        AppManager.shared.logout();
        // After logout, a freshly built AppManager finds no user model.
        assertNull(constructor.newInstance().getUserModel());
    }

    @Test
    public void viewsAndClicksAreBoundWhenTheLayoutIsSet() throws Exception {
        LoginActivity login = AppRun.toLogin();
        // Reading the private nameInput field shows it was bound to the et_name view when the
        // layout was set.
        Field field = LoginActivity.class.getDeclaredField("nameInput");
        field.setAccessible(true);
        assertSame(login.findViewById(R.id.et_name), field.get(login));
        assertTrue(field.get(login) instanceof EditText);

        // With the name left empty, tapping login shows the username_need toast, which shows the
        // click handler is bound too.
        login.findViewById(R.id.tv_login_btn).performClick();
        assertEquals(login.getString(R.string.username_need), AppRun.lastToast());
    }
}
