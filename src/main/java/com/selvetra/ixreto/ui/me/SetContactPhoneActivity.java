package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
 * Description  :单位联系电话更新. The "phone" extra pre-fills the input and carries the saved value back.
 */
public class SetContactPhoneActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.et_name)
    private TextView nameInput;

    public static void startForResult(Activity activity, int requestCode, String phone) {
        Intent intent = new Intent(activity.getApplicationContext(), SetContactPhoneActivity.class);
        intent.putExtra("phone", phone);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_name);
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
                save();
                return true;
            }
        });
        titleBar.setTitle(R.string.contact_phone);

        nameInput.setHint(R.string.contact_phone_need);
        nameInput.setInputType(InputType.TYPE_CLASS_PHONE);
        String phone = getIntent().getStringExtra("phone");
        nameInput.setText(phone);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save() {
        final String phone = nameInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastManager.show(this, R.string.contact_phone_need);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("phone", phone)
                .create();
        showCustomDialog();

        RetrofitClient.getNetworkService().modifyCompanyInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object result, String info) {

                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetContactPhoneActivity.this, e);

                });
    }
}
