/*
 * Shows the province list for a region picker and forwards the pick to a city step. onCreate loads
 * the provinces from the json/region.json asset, wraps the list with a header and a footer, and
 * marks the province passed in the "province" extra. Tapping a province starts SetCityActivity
 * with that province plus the "isHomeTown", "city" and "area" extras this screen received. When
 * the city step returns RESULT_OK, its result intent is passed straight back to this screen's
 * caller and this screen closes.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.tordanix.okamilib.utils.ConvertUtil;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ProvinceModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SetProvinceActivity extends HRBaseActivity {

    private static final int REQ_SELECT_CITY = 0;

    private ArrayList<ProvinceModel> provinces;

    @ViewInject(R.id.lv_main) private ListView listView;

    private SetProvinceAdapter adapter;

    public static void start(Activity activity, int requestCode, boolean isHomeTown, String selectProvince, String selectCity, String selectArea) {
        Intent intent = new Intent(activity.getApplicationContext(), SetProvinceActivity.class);
        intent.putExtra("isHomeTown", isHomeTown);
        intent.putExtra("province", selectProvince);
        intent.putExtra("city", selectCity);
        intent.putExtra("area", selectArea);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shorthand for the full start with isHomeTown set to false.
     */
    public static void start(Activity activity, int requestCode, String selectProvince, String selectCity, String selectArea) {
        start(activity, requestCode, false, selectProvince, selectCity, selectArea);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_province);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getProvinceList();

        String selectProvince = getIntent().getStringExtra("province");

        View header = View.inflate(this, R.layout.layout_group_header, null);
        View footer = View.inflate(this, R.layout.layout_group_footer, null);
        // -1 is MATCH_PARENT, so the footer spans the list width and is 32dp tall, converted to
        // pixels for the screen density.
        footer.setLayoutParams(new AbsListView.LayoutParams(-1, ScreenUtils.dip2px(this, 32)));

        // The header and footer each take a list position, so every province row sits one position
        // lower than its adapter index; onItemClick below undoes this shift.
        listView.addHeaderView(header);
        listView.addFooterView(footer);

        adapter = new SetProvinceAdapter(this, provinces);
        adapter.setSelectProvince(selectProvince);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0 && position <= adapter.getCount()) {
                    // With 3 provinces, list positions 1 to 3 map to items 0 to 2. Position 4 is
                    // the footer and fails the range check, so tapping it does nothing.
                    ProvinceModel item = adapter.getItem(position - 1);
                    boolean isHomeTown = getIntent().getBooleanExtra("isHomeTown", false);
                    String city = getIntent().getStringExtra("city");
                    String area = getIntent().getStringExtra("area");
                    SetCityActivity.start(SetProvinceActivity.this, REQ_SELECT_CITY, isHomeTown, item, city, area);
                }
            }
        });
    }

    /**
     * Reads the whole asset into one buffer sized by available() and turns the bytes into a
     * string. It then passes that string to ConvertUtil.string2Object with a Gson TypeToken, which
     * keeps the generic ArrayList<ProvinceModel> type at runtime. On IOException the stack trace
     * is printed and provinces is left unset.
     */
    private void getProvinceList() {
        try {
            InputStream is = getAssets().open("json/region.json");
            int size = is.available();
            //创建一个大小与输入流一样的缓存区
            byte[] bytes = new byte[size];
            //将输入流读取到缓存区中
            is.read(bytes);
            is.close();
            //转换成字符串
            String json = new String(bytes);
            Type type = new TypeToken<ArrayList<ProvinceModel>>(){}.getType();
            provinces = ConvertUtil.string2Object(json, type);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The requestCode is not checked, so any RESULT_OK from a child is forwarded as this screen's
     * own result with the same data. The caller therefore receives what the city step returned,
     * while a cancelled city step leaves the province list open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
