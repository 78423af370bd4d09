/*
 * Lets the user edit a single whole number, the work time, and save it to the server. The caller
 * passes the current value through startForResult, and onCreate shows it in the text field. The
 * save item parses the field and sends it. On success it returns the same number under workTime
 * and closes.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class SetWorkAgeActivity extends HRBaseActivity {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    /**
     * Despite its name, this field holds the work time text, prefilled from the intent.
     */
    @ViewInject(R.id.et_name)
    private EditText nameInput;

    public static void startForResult(Activity activity, int requestCode, int workTime) {
        Intent intent = new Intent(activity.getApplicationContext(), SetWorkAgeActivity.class);
        intent.putExtra("workTime", workTime);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_work_age);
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
            public boolean onMenuItemClick(MenuItem menuItem) {
                save();
                return true;
            }
        });

        // Defaults to 0 when no extra was passed, so the field then shows 0 rather than staying
        // empty.
        int workTime = getIntent().getIntExtra("workTime", 0);
        nameInput.setText(String.valueOf(workTime));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save() {
        String name = nameInput.getText().toString();
        // Only an empty field is rejected here. Any other text goes to StringUtil.toInt, and how
        // that method treats it decides the value sent.
        if (TextUtils.isEmpty(name)) {
            ToastManager.show(this, R.string.work_age_need);
            return;
        }

        // Declared final so the success callback can put the same value in the result intent.
        final int workTime = StringUtil.toInt(name);

        // Sent as an int under the key workTime, the same key used for the incoming extra and the
        // result.
        Map<String, Object> map = new NetParams
                .Builder()
                .addParam("workTime", workTime)
                .create();

        showCustomDialog();
        RetrofitClient.getNetworkService().modifyUserInfoJzcyz(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        // Dismissed in both branches, so the progress dialog closes however the
                        // request ends.
                        dismissCustomDialog();

                        Intent intent = new Intent();
                        intent.putExtra("workTime", workTime);
                        // The result is set only after the server confirms. On error a toast is
                        // shown and the screen stays open.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SetWorkAgeActivity.this, throwable);
                    }
                });
    }
}
