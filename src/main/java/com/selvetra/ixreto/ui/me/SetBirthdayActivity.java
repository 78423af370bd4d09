/*
 * Presets a DatePicker from the "birthday" extra and saves the picked date to the backend. A
 * non-empty extra that parses as yyyy-MM-dd moves the picker to that date. The save menu item
 * formats the picked date the same way and sends it through the user-info endpoint that matches
 * the logged-in user's type. On success the same string goes back to the caller with RESULT_OK,
 * and back navigation finishes with no result.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Description  :生日更新. The date is sent and returned under "birthday" as yyyy-MM-dd.
 */
public class SetBirthdayActivity extends HRBaseActivity {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.dp_birthday)
    private DatePicker datePicker;

    /**
     * The extra key is the one onCreate reads and the one the result uses, so a caller can pass
     * the saved value straight back in.
     */
    public static void startForResult(Activity activity, int requestCode, String birthday) {
        Intent intent = new Intent(activity.getApplicationContext(), SetBirthdayActivity.class);
        intent.putExtra("birthday", birthday);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_birthday);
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
        // Any menu item triggers save; the only menu inflated is R.menu.save.
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save();
                return true;
            }
        });

        // 没有生日时停在今天
        String birthday = getIntent().getStringExtra("birthday");
        if (!TextUtils.isEmpty(birthday)) {
            try {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are 0-based like DatePicker's, so the fields pass through
                // unchanged: "1990-05-03" sets year 1990, month 4, day 3. A parse failure is only
                // logged and leaves the picker on its initial date.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save() {
        // getMonth is 0-based, hence the +1, and zero padding keeps the form that onCreate parses:
        // year 1990, month 4, day 3 gives "1990-05-03".
        final String birthday = String.format(Locale.CHINA, "%04d-%02d-%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());

        // 创建请求参数
        Map<String, Object> params = new NetParams.Builder()
                .addParam("birthday", birthday)
                .create();
        // 用户类型2(承包人)走Cbr接口，其余(建筑从业者)走Jzcyz接口
        Observable<Result<Object>> request = AppManager.shared.getUserModel().user.type == 2
                ? RetrofitClient.getNetworkService().modifyUserInfoCbr(params)
                : RetrofitClient.getNetworkService().modifyUserInfoJzcyz(params);
        // Both callbacks below close this dialog.
        showCustomDialog();
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        // The result is the string that was sent, not a value read back from the
                        // server.
                        intent.putExtra("birthday", birthday);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SetBirthdayActivity.this, throwable);
                    }
                });
    }
}
