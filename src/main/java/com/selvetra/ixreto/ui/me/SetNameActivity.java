/*
 * Edits the user's real name and saves it through one of two profile endpoints, picked by the
 * signed-in user's type. The current name arrives in the "realname" extra from startForResult and
 * fills the input. A toolbar menu tap reads AppManager.shared's user model: type 2 goes to
 * saveCbr, which calls modifyUserInfoCbr, and type 3 goes to saveJzcyz, which calls
 * modifyUserInfoJzcyz. Both send the text as "realname" and show a dialog during the request. On
 * success they return the name under the same key with RESULT_OK and close.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * Description  :个人信息更新
 */
public class SetNameActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.et_name)
    private TextView nameInput;

    /**
     * The same "realname" key is read back in onCreate and used for the result intent, so callers
     * read the updated name under it.
     */
    public static void startForResult(Activity activity, int requestCode, String realname) {
        Intent intent = new Intent(activity.getApplicationContext(), SetNameActivity.class);
        intent.putExtra("realname", realname);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Making the toolbar the action bar lets onCreateOptionsMenu place the save menu on it.
        setSupportActionBar(titleBar.getToolbar());

        titleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The user type is read at each tap, not cached. For any type other than 2 or 3
                // nothing is saved, yet the click is still reported as handled.
                if (AppManager.shared.getUserModel().user.type == 2) {
                    saveCbr();
                } else if(AppManager.shared.getUserModel().user.type == 3) {
                    saveJzcyz();
                }
                return true;
            }
        });


        String realname = getIntent().getStringExtra("realname");
        nameInput.setText(realname);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the name through modifyUserInfoCbr; an empty input is refused with a toast and sends
     * no request.
     */
    private void saveCbr() {
        final String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.full_name_need);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("realname", name)
                .create();
        showCustomDialog();

        // The request runs on the IO scheduler and its callbacks come back on the main thread,
        // where the dialog, the result and finish are handled.
        RetrofitClient.getNetworkService().modifyUserInfoCbr(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object result, String info) {

                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("realname", name);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetNameActivity.this, e);

                });
    }

    /**
     * Matches saveCbr step for step, including the empty check, the dialog and the result key. It
     * differs only in calling modifyUserInfoJzcyz.
     */
    private void saveJzcyz() {
        final String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.full_name_need);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("realname", name)
                .create();
        showCustomDialog();

        RetrofitClient.getNetworkService().modifyUserInfoJzcyz(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object result, String info) {

                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("realname", name);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    // On failure the dialog is closed and a network error toast is shown. No
                    // result is set, so leaving with the back arrow gives the caller
                    // RESULT_CANCELED.
                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetNameActivity.this, e);

                });
    }
}
