/*
 * Edits one text field of the company profile. Subclasses override key, layout, input id, title
 * and hint in instance initializers, and onCreate, save and the result all read those fields.
 * onCreate finds the input by inputId, fills it from the extra named by key, and wires the back
 * arrow to finish and the menu to save. save rejects empty text, sends {key: value} through
 * modifyCompanyInfo, and on success returns the same value under key with RESULT_OK.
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
 * Description  :单位联系人更新. The extra named by key ("contacts") pre-fills the input and carries the
 * saved value back; SetContactPhoneActivity and SetCompanyProfileActivity edit other company fields
 * the same way.
 */
public class SetContactNameActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    /**
     * Looked up in onCreate by inputId rather than injected, because the id differs per subclass;
     * subclasses can use it only after super.onCreate returns.
     */
    protected TextView nameInput;

    /** The company field edited: its request and extra key, the layout, its input, title and hint. */
    protected String key = "contacts";
    /**
     * Subclass instance initializers run during construction, after these defaults are set and
     * before any lifecycle method, so their overrides are in place when initLayout and onCreate
     * read these fields.
     */
    protected int layoutId = R.layout.act_set_name;
    protected int inputId = R.id.et_name;
    protected int titleId = R.string.contact_name;
    protected int hintId = R.string.contacts_need;

    public static void startForResult(Activity activity, int requestCode, String contacts) {
        startForResult(activity, requestCode, SetContactNameActivity.class, "contacts", contacts);
    }

    /**
     * The key passed must equal the screen's own key field, since onCreate reads the extra under
     * key; SetContactPhoneActivity passes "phone" to match its key.
     */
    static void startForResult(Activity activity, int requestCode, Class<? extends SetContactNameActivity> screen, String key, String value) {
        Intent intent = new Intent(activity.getApplicationContext(), screen);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(layoutId);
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
        titleBar.setTitle(titleId);

        nameInput = (TextView) findViewById(inputId);
        nameInput.setHint(hintId);
        // A missing extra gives null, which the TextView shows as empty text.
        nameInput.setText(getIntent().getStringExtra(key));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save() {
        final String value = nameInput.getText().toString();
        // Empty input shows the hint as a toast and sends nothing; the text is not trimmed, so
        // whitespace alone passes this check.
        if (TextUtils.isEmpty(value)) {
            ToastManager.show(this, hintId);
            return;
        }

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam(key, value)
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
                        // Returns the text that was typed, under the same key the caller used to
                        // launch the screen.
                        intent.putExtra(key, value);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, (Throwable e) -> {

                    dismissCustomDialog();
                    RetrofitClient.toastNetError(SetContactNameActivity.this, e);

                });
    }
}
