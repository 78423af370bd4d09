/*
 * Builds a list of city names from the ProvinceModel extra, shows it between a header row and a
 * footer row, and marks the city passed in. A tap opens SetAreaActivity with the tapped CityModel
 * and passes through isHomeTown, the province and the previous area. Any RESULT_OK that comes back
 * is forwarded unchanged and closes this screen. A cancel leaves the list open.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.CityModel;
import com.selvetra.ixreto.model.ProvinceModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.TitleBar;

import java.util.ArrayList;

/**
 * 设置城市界面: second step of the region picker. Lists the chosen province's cities, hands the
 * chosen one to SetAreaActivity, then passes that screen's OK result back to its own caller.
 */
public class SetCityActivity extends HRBaseActivity {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.lv_main)
    private ListView listView;

    /**
     * Request code for the area screen; onActivityResult does not compare it.
     */
    private static final int REQ_SELECT_AREA = 0;

    private ProvinceModel provinceModel;

    private SetAreaAdapter adapter;

    /**
     * 启动界面
     *
     * @param activity
     * @param reqCode
     * @param isHomeTown
     * @param provinceModel
     * @param city
     * @param area
     */
    public static void start(Activity activity, int reqCode, boolean isHomeTown,
                             ProvinceModel provinceModel, String city, String area) {
        Intent intent = new Intent(activity.getApplicationContext(), SetCityActivity.class);
        intent.putExtra("isHomeTown", isHomeTown);
        intent.putExtra("provinceModel", provinceModel);
        intent.putExtra("city", city);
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
        titleBar.setTitle(R.string.select_city);

        // Required: the loop below reads provinceModel.city with no null check.
        provinceModel = getIntent().getParcelableExtra("provinceModel");
        // 城市名列表，与provinceModel.city同序
        ArrayList<String> cityList = new ArrayList<>();
        for (CityModel cityModel : provinceModel.city) {
            cityList.add(cityModel.name);
        }

        View headerView = View.inflate(this, R.layout.layout_group_header, null);
        View footerView = View.inflate(this, R.layout.layout_group_footer, null);
        // The footer gets a fixed height of 32dp, converted to pixels for the screen density.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 32)));
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        adapter = new SetAreaAdapter(this, cityList);
        // Passes the previous city name to the adapter as the selected entry.
        adapter.setSelectArea(getIntent().getStringExtra("city"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0 && position <= adapter.getCount()) {
                    CityModel cityModel = provinceModel.city.get(position - 1);
                    boolean isHomeTown = getIntent().getBooleanExtra("isHomeTown", false);
                    String area = getIntent().getStringExtra("area");
                    SetAreaActivity.start(SetCityActivity.this, REQ_SELECT_AREA, isHomeTown, provinceModel, cityModel, area);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is forwarded with its data just as SetAreaActivity set it; a cancel keeps
        // this screen open so another city can be picked.
        if (resultCode == RESULT_OK) {
            // 区界面的结果原样返回
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
