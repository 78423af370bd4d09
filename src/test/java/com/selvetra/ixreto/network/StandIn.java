package com.selvetra.ixreto.network;

import com.selvetra.ixreto.manager.AppManager;

import hrstub.StubServer;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The backend stand-in for tests: started once per class loader on a free port, with hr.server set
 * to it. Call server() (or signIn) before anything loads RetrofitClient.
 */
public final class StandIn {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            // Port 0 lets the server take any free port; port() reports the one it got.
            server = StubServer.start(0);
        }
        // Each Robolectric sandbox (class loader) has its own server, but the property is the JVM's:
        // point it back at this one.
        System.setProperty("hr.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Logs in through the app's NetworkService and keeps the session and token as LoginActivity does. */
    public static Response<ResponseBody> signIn(String phone, String password) {
        server();
        Response<ResponseBody> response = RetrofitClient.getNetworkService().login(NetParams.login(phone, password)).blockingFirst();
        String cookie = response.headers().get("Set-Cookie");
        // A reply without Set-Cookie leaves the stored session and token as they were.
        if (cookie != null) {
            // Takes the text between "SESSION=" (8 characters) and the first ';', e.g.
            // "SESSION=abc; Path=/" gives "abc".
            AppManager.shared.sessionId = cookie.substring(cookie.indexOf("SESSION=") + 8, cookie.indexOf(';'));
            AppManager.shared.tokenId = response.headers().get("ZrappTokenNew");
        }
        return response;
    }
}
