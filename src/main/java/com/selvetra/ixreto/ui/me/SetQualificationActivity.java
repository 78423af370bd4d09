/*
 * Edits the user's education text, passed in and returned under the "edu" extra, and saves it with
 * modifyUserInfoJzcyz. It does not check the user type, so every save goes to that endpoint. A
 * toolbar menu tap runs save, which refuses empty text and shows a dialog during the request. On
 * success it returns the text with RESULT_OK and finishes; on error it shows a network toast and
 * stays open.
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
 * Description  :个人信息更新
 */
public class SetQualificationActivity extends HRBaseActivity {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.et_name)
    private TextView nameInput;

    /**
     * Launches for a result so the saved education text comes back to activity with requestCode.
     * Its "edu" key matches the one used in onCreate and in the result.
     */
    public static void startForResult(Activity activity, int requestCode, String edu) {
        Intent intent = new Intent(activity.getApplicationContext(), SetQualificationActivity.class);
        intent.putExtra("edu", edu);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_qualification_set);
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
        // Any menu item click runs save and is reported as handled.
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save();
                return true;
            }
        });

        String edu = getIntent().getStringExtra("edu");
        nameInput.setText(edu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save() {
        // Final so the success callback returns exactly what was sent; an empty value shows the
        // qualifications_need toast and sends nothing.
        final String edu = nameInput.getText().toString();
        if (TextUtils.isEmpty(edu)) {
            ToastManager.show(this, R.string.qualifications_need);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("edu", edu)
                .create();
        showCustomDialog();

        // Called on the IO scheduler with results delivered on the main thread, so the callbacks
        // can touch the dialog and the activity result.
        RetrofitClient.getNetworkService().modifyUserInfoJzcyz(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object result, String info) {

                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("edu", edu);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    // No result is set on failure; if the user then leaves with the back arrow,
                    // the caller gets RESULT_CANCELED.
                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetQualificationActivity.this, e);

                });
    }
}
