/*
 * Edits the user's summary text and saves it through one of two profile endpoints, chosen by the
 * signed-in user's type. startForResult passes the current summary under the "summary" extra, and
 * onCreate puts it into the input. A toolbar menu tap calls saveCbr when the user type is 2 and
 * saveJzcyz when it is 3. Each checks the text, shows a dialog and sends the text as "summary". On
 * success it returns the text under that key with RESULT_OK before finishing.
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

public class SetPersonalInfoActivity extends HRBaseActivity {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    /**
     * Bound to the et_personal_info view; it holds the summary text edited here.
     */
    @ViewInject(R.id.et_personal_info)
    private TextView nameInput;

    /**
     * Launches for a result on activity, so the saved summary reaches its onActivityResult with
     * requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, String summary) {
        Intent intent = new Intent(activity.getApplicationContext(), SetPersonalInfoActivity.class);
        intent.putExtra("summary", summary);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_personal_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
                // Branches on AppManager.shared's current user type at each tap. For types other
                // than 2 and 3 no request is made, but the tap still counts as handled.
                if (AppManager.shared.getUserModel().user.type == 2) {
                    saveCbr();
                } else if(AppManager.shared.getUserModel().user.type == 3) {
                    saveJzcyz();
                }
                return true;
            }
        });


        String summary = getIntent().getStringExtra("summary");
        nameInput.setText(summary);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rejects an empty summary with the personal_info_need toast; otherwise sends it through
     * modifyUserInfoCbr. The local is final so the callback below can return the exact submitted
     * text.
     */
    private void saveCbr() {
        final String summary = nameInput.getText().toString();
        if (TextUtils.isEmpty(summary)) {
            ToastManager.show(this, R.string.personal_info_need);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("summary", summary)
                .create();
        showCustomDialog();

        // Network work happens on the IO scheduler and the result is observed on the main thread,
        // so the callbacks can work with the dialog and the activity result directly.
        RetrofitClient.getNetworkService().modifyUserInfoCbr(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object result, String info) {

                        // Success closes the dialog first, then hands the submitted summary back
                        // under "summary" with RESULT_OK and finishes.
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("summary", summary);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetPersonalInfoActivity.this, e);

                });
    }

    /**
     * Identical to saveCbr in validation, dialog and result handling; it differs only in posting
     * through modifyUserInfoJzcyz.
     */
    private void saveJzcyz() {
        final String summary = nameInput.getText().toString();
        if (TextUtils.isEmpty(summary)) {
            ToastManager.show(this, R.string.personal_info_need);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("summary", summary)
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
                        intent.putExtra("summary", summary);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    // Failure closes the dialog and shows the network error. The screen stays open
                    // with the text kept, so the user can tap save again.
                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetPersonalInfoActivity.this, e);

                });
    }
}
