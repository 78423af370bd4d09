/*
 * Shows the districts of one city and lets the user pick one, in two modes chosen by the
 * isHomeTown extra. In plain mode a tap returns province, city and district to the caller at once.
 * In hometown mode a tap only marks the row; the save menu then sends the choice as the user's
 * birthplace and returns the result only after the server accepts it. The province and city models
 * come in as Parcelable extras, and the district list is taken from the city model.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.CityModel;
import com.selvetra.ixreto.model.ProvinceModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * 设置地区界面
 */
public class SetAreaActivity extends HRBaseActivity {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.lv_main)
    private ListView listView;

    /**
     * Selects the mode: false returns on tap, true waits for the save menu and a server update.
     */
    private boolean isHomeTown;

    private static final int REQ_SELECT_CITY = 0;

    /**
     * provinceModel and cityModel are required extras; onCreate and save read them without null
     * checks.
     */
    private ProvinceModel provinceModel;
    private CityModel cityModel;
    private ArrayList<String> areaList;

    private SetAreaAdapter adapter;

    /**
     * 启动界面
     *
     * @param activity
     * @param reqCode
     * @param isHomeTown
     * @param provinceModel
     * @param cityModel
     * @param area
     */
    public static void start(Activity activity, int reqCode, boolean isHomeTown,
                             ProvinceModel provinceModel, CityModel cityModel, String area) {
        Intent intent = new Intent(activity.getApplicationContext(), SetAreaActivity.class);
        intent.putExtra("isHomeTown", isHomeTown);
        intent.putExtra("provinceModel", provinceModel);
        intent.putExtra("cityModel", cityModel);
        intent.putExtra("area", area);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_province);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHomeTown = getIntent().getBooleanExtra("isHomeTown", false);
        // Only hometown mode wires up back navigation and the save menu; plain mode relies on a
        // tap to leave.
        if (isHomeTown) {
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
                    setHomeTown();
                    return true;
                }
            });
        }
        // Set in both modes, replacing whatever title the shared province layout shows.
        titleBar.setTitle(R.string.select_area);

        provinceModel = getIntent().getParcelableExtra("provinceModel");
        cityModel = getIntent().getParcelableExtra("cityModel");
        // May be null, in which case no row starts marked.
        String selectArea = getIntent().getStringExtra("area");

        View headerView = View.inflate(this, R.layout.layout_group_header, null);
        View footerView = View.inflate(this, R.layout.layout_group_footer, null);
        // Gives the footer a fixed height of 32dp converted to pixels for this screen's density.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 32.0F));
        footerView.setLayoutParams(layoutParams);

        // The adapter shows this list directly, so the districts come only from the city passed
        // in.
        areaList = cityModel.area;
        // The header takes list position 0, which the click handler below accounts for.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        adapter = new SetAreaAdapter(this, areaList);
        // Marks the district passed in so it shows its arrow when the list first draws.
        adapter.setSelectArea(selectArea);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header, the footer follows the last item
                if (position > 0 && position <= adapter.getCount()) {
                    // Shifts past the header: tapping the first district gives position 1, which
                    // maps to item 0.
                    adapter.setSelectArea(adapter.getItem(position - 1));
                    adapter.notifyDataSetChanged();
                    // In hometown mode the tap only changes the mark, and nothing is returned
                    // until the save menu succeeds.
                    if (!isHomeTown) {
                        save();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated in both modes, but only hometown mode sets a listener that acts on the item.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 保存
     */
    private void save() {
        // Returns names rather than models; the district is whatever is marked in the adapter.
        Intent intent = new Intent();
        intent.putExtra("province", provinceModel.name);
        intent.putExtra("city", cityModel.name);
        intent.putExtra("area", adapter.getSelectArea());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 设置家乡
     */
    private void setHomeTown() {
        String selectArea = adapter.getSelectArea();
        // Stops when nothing was marked and no district was passed in.
        if (TextUtils.isEmpty(selectArea)) {
            ToastManager.show(this, R.string.pls_select_area);
            return;
        }
        showCustomDialog();
        // Sends the names under birthplace keys; the district goes as birthplaceCounty.
        Map<String, Object> map = new NetParams.Builder()
                .addParam("birthplaceProvince", provinceModel.name)
                .addParam("birthplaceCity", cityModel.name)
                .addParam("birthplaceCounty", selectArea)
                .create();
        RetrofitClient.getNetworkService()
                .modifyUserInfoJzcyz(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String action) {
                        dismissCustomDialog();
                        // The result is returned only after the server accepts the change, so a
                        // failure leaves the screen open.
                        save();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SetAreaActivity.this, e);
                    }
                });
    }
}
