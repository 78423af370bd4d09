/*
 * Lets the user pick a gender, save it to the server and return the choice to the calling screen.
 * The starting value arrives in the "gender" extra: 1 shows the female check mark, and any other
 * value shows the male one. Tapping a row moves the single visible check mark. The toolbar's save
 * item sends the value through one of two endpoints, chosen by the user's type. The activity sets
 * RESULT_OK with the new "gender" extra and finishes only after the server accepts the value.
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
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class SexSelectActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.iv_male)
    private View maleIcon;
    @ViewInject(R.id.iv_female)
    private View femaleIcon;
    @ViewInject(R.id.rl_male_container)
    private View maleContainer;
    @ViewInject(R.id.rl_female_container)
    private View femaleContainer;

    /**
     * The caller receives the result in onActivityResult under this requestCode; onCreate reads
     * the "gender" extra back with 0 as the default.
     */
    public static void startForResult(Activity from, int requestCode, int selectedGender) {
        Intent intent = new Intent(from.getApplicationContext(), SexSelectActivity.class);
        intent.putExtra("gender", selectedGender);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_sex_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(titleBar.getToolbar());
        // The navigation icon closes the screen without setting a result, so the caller gets
        // RESULT_CANCELED.
        titleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // User type 2 saves through saveCbr and type 3 through saveJzcyz. For any other
                // type the tap is consumed, but nothing is sent.
                if(AppManager.shared.getUserModel().user.type == 2) {
                    saveCbr();
                } else if (AppManager.shared.getUserModel().user.type == 3) {
                    saveJzcyz();
                }
                return true;
            }
        });

        femaleContainer.setOnClickListener(this);
        maleContainer.setOnClickListener(this);

        final int selectedGender = getIntent().getIntExtra("gender", 0);
        // Exactly one icon is visible at a time. Extra 1 shows only the female icon, while 0, a
        // missing extra or a value such as 2 shows only the male icon.
        maleIcon.setVisibility(selectedGender == 1 ? View.GONE : View.VISIBLE);
        femaleIcon.setVisibility(selectedGender == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the save item that the toolbar's menu listener above reacts to.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_female_container:
            case R.id.rl_male_container:
                // Both rows share this branch: the tapped row's icon becomes visible and the other
                // is hidden, which keeps the single-selection rule.
                maleIcon.setVisibility(v.getId() == R.id.rl_male_container ? View.VISIBLE : View.GONE);
                femaleIcon.setVisibility(v.getId() == R.id.rl_female_container ? View.VISIBLE : View.GONE);
                break;
        }
    }

    private void saveCbr() {
        // The selection is read back from icon visibility rather than stored separately. Male
        // visible gives 0, otherwise 1, so a screen opened with extra 1 and saved untouched sends
        // 1.
        final int gender = maleIcon.getVisibility() == View.VISIBLE ? 0 : 1;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("gender", gender)
                .create();
        // The progress dialog is dismissed in both callbacks.
        showCustomDialog();
        RetrofitClient.getNetworkService().modifyUserInfoCbr(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        // The chosen value goes back under the same "gender" key the activity was
                        // started with.
                        Intent intent = new Intent();
                        intent.putExtra("gender", gender);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SexSelectActivity.this, throwable);
                    }
                });
    }

    /**
     * Sends the same request as saveCbr, with the same result handling, but to the
     * modifyUserInfoJzcyz endpoint.
     */
    private void saveJzcyz() {
        final int gender = maleIcon.getVisibility() == View.VISIBLE ? 0 : 1;
        Map<String, Object> params = new NetParams.Builder()
                .addParam("gender", gender)
                .create();
        showCustomDialog();
        RetrofitClient.getNetworkService().modifyUserInfoJzcyz(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("gender", gender);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SexSelectActivity.this, throwable);
                    }
                });
    }
}
