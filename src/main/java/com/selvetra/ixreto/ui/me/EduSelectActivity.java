/*
 * Lets the user pick one of nine education rows, marks the chosen row with its icon, and saves the
 * choice to the server before handing it back to the calling screen. A caller opens it through
 * startForResult with a starting index, and onCreate turns that index into the visible icon. Each
 * row carries its index as a view tag, so onClick only has to read the tag into the shared edu
 * field. The toolbar menu action runs saveEdu, which checks the index, posts it, and on success
 * returns it as the "edu" result extra.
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
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class EduSelectActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.rl_edu_1_container)
    private View edu1Container;

    @ViewInject(R.id.rl_edu_2_container)
    private View edu2Container;

    @ViewInject(R.id.rl_edu_3_container)
    private View edu3Container;

    @ViewInject(R.id.rl_edu_4_container)
    private View edu4Container;

    @ViewInject(R.id.rl_edu_5_container)
    private View edu5Container;

    @ViewInject(R.id.rl_edu_6_container)
    private View edu6Container;

    @ViewInject(R.id.rl_edu_7_container)
    private View edu7Container;

    @ViewInject(R.id.rl_edu_8_container)
    private View edu8Container;

    @ViewInject(R.id.rl_edu_9_container)
    private View edu9Container;

    @ViewInject(R.id.iv_edu_1)
    private View edu1Icon;

    @ViewInject(R.id.iv_edu_2)
    private View edu2Icon;

    @ViewInject(R.id.iv_edu_3)
    private View edu3Icon;

    @ViewInject(R.id.iv_edu_4)
    private View edu4Icon;

    @ViewInject(R.id.iv_edu_5)
    private View edu5Icon;

    @ViewInject(R.id.iv_edu_6)
    private View edu6Icon;

    @ViewInject(R.id.iv_edu_7)
    private View edu7Icon;

    @ViewInject(R.id.iv_edu_8)
    private View edu8Icon;

    @ViewInject(R.id.iv_edu_9)
    private View edu9Icon;

    /**
     * Index of the chosen row, 0 to 8, taken from the row tags set in onCreate; -1 means nothing
     * is chosen yet, and saveEdu refuses to send it.
     */
    private int edu = -1;



    /**
     * The result arrives in the caller's onActivityResult with RESULT_OK and an "edu" extra only
     * after a successful save. Backing out through navigation finishes without a result, so the
     * caller gets RESULT_CANCELED. A defaultEdu outside 0 to 8 starts with no icon shown.
     */
    public static void startForResult(Activity activity, int requestCode, int defaultEdu) {
        Intent intent = new Intent(activity.getApplicationContext(), EduSelectActivity.class);
        intent.putExtra("edu", defaultEdu);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_edu_select);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Making the toolbar the action bar lets the save menu from onCreateOptionsMenu appear on
        // it.
        setSupportActionBar(titleBar.getToolbar());
        titleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any menu item starts the save, and returning true marks the click as handled.
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                saveEdu();
                return true;
            }
        });

        edu1Container.setOnClickListener(this);
        edu2Container.setOnClickListener(this);
        edu3Container.setOnClickListener(this);
        edu4Container.setOnClickListener(this);
        edu5Container.setOnClickListener(this);
        edu6Container.setOnClickListener(this);
        edu7Container.setOnClickListener(this);
        edu8Container.setOnClickListener(this);
        edu9Container.setOnClickListener(this);

        // Tags hold the zero-based index that onClick copies into edu. They must stay in the same
        // order as the icons and within the 0 to 8 range that saveEdu checks.
        edu1Container.setTag(0);
        edu2Container.setTag(1);
        edu3Container.setTag(2);
        edu4Container.setTag(3);
        edu5Container.setTag(4);
        edu6Container.setTag(5);
        edu7Container.setTag(6);
        edu8Container.setTag(7);
        edu9Container.setTag(8);

        // With no extra the default is -1, so no icon shows and saving first needs a tap.
        edu = getIntent().getIntExtra("edu", -1);

        // At most one icon is visible. For example, a starting value of 3 shows only the fourth
        // icon, and -1 shows none.
        edu1Icon.setVisibility(edu == 0 ? View.VISIBLE : View.GONE);
        edu2Icon.setVisibility(edu == 1 ? View.VISIBLE : View.GONE);
        edu3Icon.setVisibility(edu == 2 ? View.VISIBLE : View.GONE);
        edu4Icon.setVisibility(edu == 3 ? View.VISIBLE : View.GONE);
        edu5Icon.setVisibility(edu == 4 ? View.VISIBLE : View.GONE);
        edu6Icon.setVisibility(edu == 5 ? View.VISIBLE : View.GONE);
        edu7Icon.setVisibility(edu == 6 ? View.VISIBLE : View.GONE);
        edu8Icon.setVisibility(edu == 7 ? View.VISIBLE : View.GONE);
        edu9Icon.setVisibility(edu == 8 ? View.VISIBLE : View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_edu_1_container:
            case R.id.rl_edu_2_container:
            case R.id.rl_edu_3_container:
            case R.id.rl_edu_4_container:
            case R.id.rl_edu_5_container:
            case R.id.rl_edu_6_container:
            case R.id.rl_edu_7_container:
            case R.id.rl_edu_8_container:
            case R.id.rl_edu_9_container:

                edu1Icon.setVisibility(view.getId() == R.id.rl_edu_1_container ? View.VISIBLE : View.GONE);
                edu2Icon.setVisibility(view.getId() == R.id.rl_edu_2_container ? View.VISIBLE : View.GONE);
                edu3Icon.setVisibility(view.getId() == R.id.rl_edu_3_container ? View.VISIBLE : View.GONE);
                edu4Icon.setVisibility(view.getId() == R.id.rl_edu_4_container ? View.VISIBLE : View.GONE);
                edu5Icon.setVisibility(view.getId() == R.id.rl_edu_5_container ? View.VISIBLE : View.GONE);
                edu6Icon.setVisibility(view.getId() == R.id.rl_edu_6_container ? View.VISIBLE : View.GONE);
                edu7Icon.setVisibility(view.getId() == R.id.rl_edu_7_container ? View.VISIBLE : View.GONE);
                edu8Icon.setVisibility(view.getId() == R.id.rl_edu_8_container ? View.VISIBLE : View.GONE);
                edu9Icon.setVisibility(view.getId() == R.id.rl_edu_9_container ? View.VISIBLE : View.GONE);

                // The tag is an Integer boxed by setTag. Tapping the third row sets edu to 2.
                edu = (int) view.getTag();
                break;
        }
    }


    private void saveEdu() {
        // Stops here, showing a toast and sending no request, when no row has been chosen.
        if (edu < 0 || edu > 8) {
            ToastManager.show(this, R.string.qualifications_need);
            return;
        }

        Map<String, Object> parameters = new NetParams.Builder()
                .addParam("edu", edu)
                .create();

        // The dialog opened here is closed in both the success and the error callback, so it does
        // not stay on screen.
        showCustomDialog();
        // The request runs on the IO scheduler, and its result is delivered on the main thread so
        // the callbacks can touch views and finish the activity.
        Disposable disposable = RetrofitClient.getNetworkService().modifyUserInfoJzcyz(parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String msg) {
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("edu", edu);
                        // Hands back the saved index to the caller, the same value that was just
                        // sent.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(EduSelectActivity.this, throwable);
                    }
                });
        // The subscription is added to the activity's composite container so that it is held
        // together with the other subscriptions the base class keeps.
        getCompositeDisposable().add(disposable);
    }
}
