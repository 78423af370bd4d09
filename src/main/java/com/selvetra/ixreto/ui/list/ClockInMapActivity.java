/*
 * Lets the user search places by keyword with the AMap POI search and hand one chosen place back
 * to the caller. The search button starts an asynchronous query, and onPoiSearched refills the
 * poiItems list that the adapter shows. Tapping a row records selectedItem and the highlighted
 * position. The OK button returns a result only after a row from the current result list has been
 * tapped, because each successful search clears the selection.
 */
package com.selvetra.ixreto.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.amap.PoiListAdapter;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import java.util.ArrayList;

/**
 * 选择打卡地点：按关键字搜索 POI，选中一条后把名称、地址和经纬度（高德坐标）返回给
 * ClockInSettingsActivity（"name"、"address"、"latitude"、"longitude"）。
 */
public class ClockInMapActivity extends HRBaseActivity implements PoiSearch.OnPoiSearchListener {

    @ViewInject(R.id.edit_search)
    private EditText editSearch;
    @ViewInject(R.id.iv_btn_search)
    private Button searchBtn;
    @ViewInject(R.id.lv_poi)
    private ListView listView;
    @ViewInject(R.id.btn_ok)
    private Button okBtn;

    private PoiListAdapter adapter;
    /**
     * Passed to the adapter once at creation; afterwards it is only cleared and refilled in place,
     * never replaced, so notifyDataSetChanged shows the new rows.
     */
    private ArrayList<PoiItem> poiItems = new ArrayList<>();
    /**
     * Stays null until a row is tapped and is reset on every successful search, so OK cannot
     * return a place from an earlier result list.
     */
    private PoiItem selectedItem = null;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_clock_in_map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new PoiListAdapter(this, poiItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = poiItems.get(position);
                adapter.setSelectedPos(position);
                adapter.notifyDataSetChanged();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(editSearch.getText().toString());
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem == null) {
                    ToastManager.show(ClockInMapActivity.this, R.string.pls_select_clock_in_point);
                    return;
                }
                // 地址描述为空时用地址名称代替，与列表显示一致
                String address = selectedItem.getSnippet();
                if (TextUtils.isEmpty(address)) {
                    address = selectedItem.getTitle();
                }
                Intent intent = new Intent();
                intent.putExtra("name", selectedItem.getTitle());
                intent.putExtra("address", address);
                // The coordinates are passed on exactly as the search returned them, with no
                // conversion.
                intent.putExtra("latitude", selectedItem.getLatLonPoint().getLatitude());
                intent.putExtra("longitude", selectedItem.getLatLonPoint().getLongitude());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void search(String keyword) {
        // The dialog is closed either in the catch below, when the query cannot be built, or in
        // onPoiSearched, when the asynchronous reply arrives.
        showCustomDialog();
        try {
            PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query(keyword, "", ""));
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            dismissCustomDialog();
            ToastManager.show(this, e.getErrorMessage());
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dismissCustomDialog();
        // 1000 为成功，其他为 SDK 的错误码
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastManager.show(this, getString(R.string.poi_search_fail, rCode));
            return;
        }
        // Rows and selection are replaced only on success, so after a failed search the previous
        // list stays visible and selectable.
        poiItems.clear();
        poiItems.addAll(result.getPois());
        selectedItem = null;
        adapter.setSelectedPos(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Single-item lookups are not used here; the listener interface requires this method.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }
}
