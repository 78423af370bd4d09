/*
 * Lets the user pick one of three work statuses, marks the pick with an icon, saves it to the
 * server from the toolbar menu and hands it back to the calling screen. A caller starts it through
 * startForResult with the current value. onCreate shows that value, and each row tap moves the
 * icon and the status field. save posts the field and, only after the request succeeds, finishes
 * with RESULT_OK and the value under "status". The navigation button finishes without setting a
 * result, so the caller sees RESULT_CANCELED.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 工作状态选择: 0 离职, 1 待离职, 2 在职 (the order of PersonInfoActivity's statusArray). The choice
 * is saved to the server and returned under "status".
 */
public class WorkStatusSetActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.rl_status_1_container)
    private View status1Container;
    @ViewInject(R.id.rl_status_2_container)
    private View status2Container;
    @ViewInject(R.id.rl_status_3_container)
    private View status3Container;

    @ViewInject(R.id.iv_status_1)
    private View status1Icon;
    @ViewInject(R.id.iv_status_2)
    private View status2Icon;
    @ViewInject(R.id.iv_status_3)
    private View status3Icon;

    /**
     * The chosen value. It starts as the value passed in, changes on each row tap and is what
     * save() sends.
     */
    private int status;

    /**
     * The value goes under the same "status" key that onCreate reads and the result carries back.
     * The answer reaches the caller's onActivityResult with requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, int status) {
        Intent intent = new Intent(activity.getApplicationContext(), WorkStatusSetActivity.class);
        intent.putExtra("status", status);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_work_status_set);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installing the toolbar as the action bar is what lets the menu from onCreateOptionsMenu
        // appear on it.
        setSupportActionBar(titleBar.getToolbar());
        titleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any menu item tap saves, because the listener does not check which item was tapped.
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                save();
                return true;
            }
        });

        status1Container.setOnClickListener(this);
        status2Container.setOnClickListener(this);
        status3Container.setOnClickListener(this);

        // 标签即状态值
        status1Container.setTag(0);
        status2Container.setTag(1);
        status3Container.setTag(2);

        // A missing extra means 0. For example, status 1 leaves only the second icon visible,
        // while a value outside 0 to 2 shows no icon and is still saved as it is if no row is
        // tapped.
        status = getIntent().getIntExtra("status", 0);
        status1Icon.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        status2Icon.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        status3Icon.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        // The row's id picks the visible icon and its tag gives the value, so both must stay in
        // step with the setTag calls in onCreate.
        switch (view.getId()) {
            case R.id.rl_status_1_container:
            case R.id.rl_status_2_container:
            case R.id.rl_status_3_container:
                status1Icon.setVisibility(view.getId() == R.id.rl_status_1_container ? View.VISIBLE : View.GONE);
                status2Icon.setVisibility(view.getId() == R.id.rl_status_2_container ? View.VISIBLE : View.GONE);
                status3Icon.setVisibility(view.getId() == R.id.rl_status_3_container ? View.VISIBLE : View.GONE);
                // The cast unboxes the Integer tag set in onCreate.
                status = (int) view.getTag();
                break;
        }
    }

    private void save() {
        // Copying the field into a local keeps the value posted and the value put in the result
        // the same, even if a row is tapped while the request is in flight.
        final int status = this.status;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("status", status)
                .create();
        showCustomDialog();
        // The request runs on an io thread and both callbacks arrive on the main thread, where
        // they dismiss the dialog, set the result or show the toast.
        RetrofitClient.getNetworkService().modifyUserInfoJzcyz(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("status", status);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        // On failure the screen stays open with the choice kept, so save can be
                        // tapped again.
                        RetrofitClient.toastNetError(WorkStatusSetActivity.this, throwable);
                    }
                });
    }
}
