/*
 * Settings screen for the signed-in user: it shows the stored phone number and the image cache
 * size, and routes taps to logout, account clearing, cache clearing, the about page or the
 * password reset flow. Logout and account clearing each ask for confirmation in a dialog. They
 * then call the server on an IO thread and handle the result on the main thread, with a progress
 * dialog shown during the call. Both success paths end the same way: they open the login screen
 * with the back stack cleared and then reset the app's user state through AppManager.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideCatchUtil;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.ResetPwdFirstActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingsActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_logout)
    private View logoutBtn;
    @ViewInject(R.id.rl_about_us)
    private View aboutUsBtn;
    @ViewInject(R.id.rl_account_clear)
    private View accountClearBtn;
    @ViewInject(R.id.rl_clear_cache)
    private View clearCacheBtn;
    @ViewInject(R.id.rl_modify_pwd)
    private View modifyPwdBtn;

    @ViewInject(R.id.tv_cache_size)
    private TextView cacheSize;
    @ViewInject(R.id.tv_phone)
    private TextView phone;

    /**
     * The intent is built from the caller's application context but launched through the caller
     * activity, so no new-task flag is needed.
     */
    public static void start(Activity from) {
        Intent intent = new Intent(from.getApplicationContext(), SettingsActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All injected fields are first used after this call, so the base setup must run before
        // them.
        super.onCreate(savedInstanceState);

        // This activity is the one listener for all five rows, and onClick tells them apart by
        // view id.
        logoutBtn.setOnClickListener(this);
        modifyPwdBtn.setOnClickListener(this);
        clearCacheBtn.setOnClickListener(this);
        aboutUsBtn.setOnClickListener(this);
        accountClearBtn.setOnClickListener(this);

        // Reads the phone from the shared user model without null checks, so a user must already
        // be loaded.
        phone.setText(AppManager.shared.getUserModel().user.phone);
        // The size text is read once at creation and is only changed again when the user clears
        // the cache.
        cacheSize.setText(GlideCatchUtil.getInstance().getCacheSize());
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall to the default branch and are ignored.
        switch (v.getId()) {
            case R.id.tv_logout:
                // Logout runs only from the positive button; cancel just dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.logout)
                        .setMessage(R.string.sure_logout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                logout();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();

                break;

            case R.id.rl_clear_cache:
                clearCache();
                break;

            case R.id.rl_about_us:
                AboutMeActivity.start(this);
                break;

            case R.id.rl_account_clear:
                // Uses the same confirm-then-act pattern as logout, but with its own ok_clear
                // label on the confirm button.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.account_clear)
                        .setMessage(R.string.sure_account_clear)
                        .setPositiveButton(R.string.ok_clear, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                accountClear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;

            case R.id.rl_modify_pwd:
                ResetPwdFirstActivity.start(this);
                break;
            default:
                break;
        }
    }

    private void clearCache() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.clear_sure)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label switches to the no-cache text before the clear call runs, so
                        // the shown text does not wait for the disk work.
                        cacheSize.setText(R.string.no_cache);
                        GlideCatchUtil.getInstance().clearCacheDiskSelf();
                    }
                })
                .create()
                .show();
    }

    /**
     * The progress dialog shown here is dismissed in both the success callback and the error
     * callback.
     */
    private void logout() {
        showCustomDialog();
        // subscribeOn moves the request to the IO scheduler, and observeOn brings both callbacks
        // back to the main thread, where dialogs and activity starts are allowed.
        Disposable disposable = RetrofitClient.getNetworkService().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        // Local user state is reset only after the server accepted the logout; on
                        // error the user stays signed in and sees a network error toast.
                        LoginActivity.startClearTop(SettingsActivity.this);
                        AppManager.shared.logout();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SettingsActivity.this, throwable);
                    }
                });

        // The subscription is kept in the base activity's composite instead of being dropped.
        getCompositeDisposable().add(disposable);
    }

    /**
     * Runs the account clearing request with the same threading, progress dialog and error
     * handling as logout.
     */
    private void accountClear() {
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().accountClear()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        // A successful account clear ends like a logout: the login screen with a
                        // cleared stack, then a local user reset.
                        LoginActivity.startClearTop(SettingsActivity.this);
                        AppManager.shared.logout();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SettingsActivity.this, throwable);
                    }
                });

        getCompositeDisposable().add(disposable);
    }
}
