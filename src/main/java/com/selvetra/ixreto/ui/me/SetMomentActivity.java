/*
 * Edits a single team name text and saves it to the server. A caller launches it with
 * startForResult, passing the current value under the "teamname" extra, and onCreate puts that
 * value into the input. A tap on the toolbar menu runs save, which sends the text through
 * modifyUserInfoCbr while a dialog is shown. On success it returns the same text under the
 * "teamname" key with RESULT_OK and closes; on failure it shows a network error and stays open.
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
 * Description  :动态更新
 */
public class SetMomentActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.et_name)
    private TextView nameInput;

    /**
     * Starts this screen for a result, so the saved text comes back to activity's onActivityResult
     * with the given requestCode; a null teamname just leaves the input empty.
     */
    public static void startForResult(Activity activity, int requestCode, String teamname) {
        Intent intent = new Intent(activity.getApplicationContext(), SetMomentActivity.class);
        intent.putExtra("teamname", teamname);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar becomes the action bar so that onCreateOptionsMenu inflates the save menu
        // into it.
        setSupportActionBar(titleBar.getToolbar());

        titleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Every menu item click saves, whichever item was tapped, and returning true marks the
        // click as handled.
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save();
                return true;
            }
        });
        titleBar.setTitle(R.string.moments);

        nameInput.setHint(R.string.moments_name_need);
        String teamname = getIntent().getStringExtra("teamname");
        nameInput.setText(teamname);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save() {
        // The value is final so the success callback can hand back exactly the text that was sent.
        // Empty text is refused with a toast and no request is made, while whitespace-only text
        // passes the check.
        final String teamname = nameInput.getText().toString();
        if (TextUtils.isEmpty(teamname)) {
            ToastManager.show(this, R.string.full_name_need);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("teamname", teamname)
                .create();
        showCustomDialog();

        RetrofitClient.getNetworkService().modifyUserInfoCbr(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object result, String info) {

                        // Closes the dialog opened before the request, then returns the sent text
                        // as the result and finishes this screen.
                        dismissCustomDialog();

                        Intent intent = new Intent();
                        intent.putExtra("teamname", teamname);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    // The dialog is closed on failure too; the screen stays open with the typed
                    // text so the user can try again.
                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetMomentActivity.this, e);

                });
    }
}
