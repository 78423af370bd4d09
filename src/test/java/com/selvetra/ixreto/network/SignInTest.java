/*
 * Checks sign-in through the app's networking classes against the server from StandIn. A good
 * login yields the user, a wrong password becomes a ZrNetworkException carrying the server's
 * message, and after logout the lost-login reply is handled by ZrConsumer and rejected by ZrFunc.
 */
package com.selvetra.ixreto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.ui.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in against the backend stand-in through the app's RetrofitClient, NetworkService, ZrFunc and ZrConsumer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Starts the server before RetrofitClient loads in this class.
     */
    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    @Test
    public void loginThenUserGivesTheUser() {
        StandIn.signIn("13800000021", "123456");
        // blockingFirst waits for the first reply of the Observable the service returns.
        Result<UserModel> result = RetrofitClient.getNetworkService().getUserInfo().blockingFirst();
        assertTrue(result.isSuccess());
        // User 21 is expected to be type 2, with u22 linked as its other account.
        assertEquals("u21", result.data.user.id);
        assertEquals(2, result.data.user.type);
        assertEquals("u22", result.data.anotherId);
    }

    @Test
    public void wrongPasswordFailsWithTheServersMessage() throws Exception {
        // signIn returns the raw response; its body is parsed with a TypeToken so that Gson keeps
        // the UserModel type argument.
        String body = StandIn.signIn("13800000001", "654321").body().string();
        Result<UserModel> result = new Gson().fromJson(body, new TypeToken<Result<UserModel>>() {
        }.getType());
        try {
            // ZrFunc must throw on a failed result, with the server's message as the exception
            // text.
            new ZrFunc<UserModel>().apply(result);
            fail();
        } catch (ZrNetworkException e) {
            assertEquals("密码错误", e.getMessage());
        }
    }

    @Test
    public void afterLogoutLoginIsLost() throws Exception {
        StandIn.signIn("13800000003", "123456");
        assertTrue(RetrofitClient.getNetworkService().logout().blockingFirst().isSuccess());
        // The same call that worked after login answers with the LOGIN_LOST code once the session
        // has ended.
        Result<UserModel> result = RetrofitClient.getNetworkService().getUserInfo().blockingFirst();
        assertEquals(Result.LOGIN_LOST, result.code);

        // The data callback must not be reached for a lost login; instead ZrConsumer is expected
        // to clear the session id and start the login screen, both checked below.
        new ZrConsumer<UserModel>() {
            @Override
            public void accept(UserModel data, String msg) {
                fail();
            }
        }.accept(result);
        assertNull(AppManager.shared.sessionId);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        try {
            // ZrFunc rejects the same result with a LoginLostException, a different type from the
            // one the wrong password raised.
            new ZrFunc<UserModel>().apply(result);
            fail();
        } catch (LoginLostException expected) {
        }
    }
}
