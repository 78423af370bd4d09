/*
 * Mapping step that passes a successful Result through unchanged and turns any failure into an
 * exception for the stream's error handler.
 */
package com.selvetra.ixreto.network;

import android.content.Context;

import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.ui.LoginActivity;

import io.reactivex.functions.Function;

import java.util.zip.DataFormatException;

public class ZrFunc<T> implements Function<Result<T>, Result<T>> {
    @Override
    public Result<T> apply(Result<T> t) throws Exception {
        if (t == null) {
            throw new Exception();
        }
        if (!t.isSuccess()) {
            // After logging out and opening login, it throws LoginLostException so the downstream
            // chain stops and toastNetError shows nothing more.
            if (t.isLoginLost()) {
                loginLost(t.msg);
                throw new LoginLostException();
            }
            // A missing message is treated as a malformed payload, so DataFormatException is
            // thrown instead of a server error with a null message.
            if (t.msg == null) {
                throw new DataFormatException();
            }
            throw new ZrNetworkException(t.code, t.msg);
        }
        return t;
    }

    private void loginLost(String msg) {
        AppManager.shared.logout();
        ToastManager.show(HRApplication.getContext(), msg);
        Context context = HRApplication.getInstance();
        LoginActivity.startClearTop(context);
    }
}
