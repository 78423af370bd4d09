/*
 * Edits the user's province, city, district and street address and saves them to the server. The
 * three region values arrive as extras and are replaced when the province picker returns
 * RESULT_OK. The street text is read when save is tapped. The save menu picks one of two requests
 * by the user's role: type 2 saves a work address, any other type a home address. Each request
 * uses its own parameter names. On success the values go back to the caller with RESULT_OK and the
 * screen closes.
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
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 设置地址界面
 */
public class SetAddressActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.tv_area)
    private TextView areaBtn;
    @ViewInject(R.id.et_address)
    private EditText addressInput;

    /**
     * Request code passed to the province picker; onActivityResult does not compare against it.
     */
    private static final int REQ_PROVINCE_SELECT = 0;

    /**
     * province, city and area together form the chosen region; they start from the extras and are
     * replaced only by a picker result.
     */
    private String province;
    private String city;
    private String area;
    private String addressInfo;

    /**
     * Read once in onCreate; it decides both the title and which save request the menu sends.
     */
    private int roleType;

    /**
     * 启动界面
     *
     * @param activity
     * @param reqCode
     * @param province
     * @param city
     * @param area
     * @param addressInfo
     */
    public static void start(Activity activity, int reqCode, String province, String city, String area, String addressInfo) {
        Intent intent = new Intent(activity.getApplicationContext(), SetAddressActivity.class);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("area", area);
        intent.putExtra("addressInfo", addressInfo);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_address);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Role 2 switches the screen to a work address title; other roles keep the title the
        // layout sets.
        roleType = AppManager.shared.getUserModel().user.type;
        if (roleType == 2) {
            titleBar.setTitle(R.string.work_address);
        }

        // The toolbar becomes the action bar so onCreateOptionsMenu can put the save item on it.
        setSupportActionBar(titleBar.getToolbar());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (roleType == 2) {
                    setWorkAddress();
                } else {
                    setAddress();
                }
                // Returns true for any menu item, because save is the only item inflated.
                return true;
            }
        });

        areaBtn.setOnClickListener(this);

        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        area = getIntent().getStringExtra("area");
        addressInfo = getIntent().getStringExtra("addressInfo");

        // The parts are joined with no separator, so Guangdong, Shenzhen and Nanshan show as
        // GuangdongShenzhenNanshan.
        String fullArea = province + city + area;
        areaBtn.setText(fullArea);
        addressInput.setText(addressInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_area) {
            // Passes the current region so the picker can start from it; its result arrives in
            // onActivityResult.
            SetProvinceActivity.start(this, REQ_PROVINCE_SELECT, province, city, area);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current region untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only the three region fields are replaced; the typed street address is kept.
        if (data != null) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            area = data.getStringExtra("area");

            String fullArea = province + city + area;
            areaBtn.setText(fullArea);
        }
    }

    /**
     * 设置工作地址
     */
    private void setWorkAddress() {
        // All three region parts are required before the street text is even read.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)) {
            ToastManager.show(this, R.string.pls_select_area);
            return;
        }
        // Stored in the field so the success callback can return the exact value that was sent.
        addressInfo = addressInput.getText().toString();
        if (addressInfo.isEmpty()) {
            ToastManager.show(this, R.string.pls_input_address);
            return;
        }
        // The work address request names the district county and the street address.
        Map<String, Object> map = new NetParams.Builder()
                .addParam("province", province)
                .addParam("city", city)
                .addParam("county", area)
                .addParam("address", addressInfo)
                .create();
        showCustomDialog();
        RetrofitClient.getNetworkService()
                .modifyUserInfoCbr(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String action) {
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        intent.putExtra("area", area);
                        // This path returns the street under the key address, while setAddress
                        // returns it under addressInfo, so a caller reading one key misses the
                        // other role's value.
                        intent.putExtra("address", addressInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SetAddressActivity.this, e);
                    }
                });
    }

    /**
     * 设置地址
     */
    private void setAddress() {
        // Same validation order as setWorkAddress: region first, then street text.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)) {
            ToastManager.show(this, R.string.pls_select_area);
            return;
        }
        addressInfo = addressInput.getText().toString();
        if (addressInfo.isEmpty()) {
            ToastManager.show(this, R.string.pls_input_address);
            return;
        }
        // Home address fields use the address prefix in their parameter names, unlike the work
        // address request.
        Map<String, Object> map = new NetParams.Builder()
                .addParam("addressProvince", province)
                .addParam("addressCity", city)
                .addParam("addressCounty", area)
                .addParam("addressInfo", addressInfo)
                .create();
        showCustomDialog();
        // A different service call from the work address path; the role check in the menu listener
        // decides which one runs.
        RetrofitClient.getNetworkService()
                .modifyUserInfoJzcyz(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String action) {
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        intent.putExtra("area", area);
                        intent.putExtra("addressInfo", addressInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SetAddressActivity.this, e);
                    }
                });
    }
}
