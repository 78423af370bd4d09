/*
 * Base RxJava subscriber that unwraps a Result. On success it passes data and msg to the
 * subclass's accept(T, String). On failure it throws, except when the login was lost: then it logs
 * out, shows the message and opens login instead.
 */
package com.selvetra.ixreto.network;

import android.content.Context;

import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.ui.LoginActivity;

import io.reactivex.functions.Consumer;

import java.util.zip.DataFormatException;

public abstract class ZrConsumer<T> implements Consumer<Result<T>> {
    @Override
    public void accept(Result<T> result) throws Exception {
        if (result == null || !result.isSuccess()) {
            if (result == null) {
                throw new Exception();
            }
            // Unlike ZrFunc, the lost-login path throws nothing, so the subclass callback is
            // silently skipped.
            if (result.isLoginLost()) {
                loginLost(result.msg);
            } else {
                // A failed result with no message is treated as malformed data, which
                // toastNetError reports as a data format error.
                if (result.msg == null) {
                    throw new DataFormatException();
                }
                throw new ZrNetworkException(result.code, result.msg);
            }
        } else {
            accept(result.data, result.msg);

        }
    }

    /**
     * Clears the login state, shows the server message and calls LoginActivity.startClearTop with
     * the application instance.
     */
    private void loginLost(String msg) {
        AppManager.shared.logout();
        ToastManager.show(HRApplication.getContext(), msg);
        Context context = HRApplication.getInstance();
        LoginActivity.startClearTop(context);
    }

    public abstract void accept(T data, String msg);
}
