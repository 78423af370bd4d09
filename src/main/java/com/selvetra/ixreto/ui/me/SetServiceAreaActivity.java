/*
 * Lets the user pick service provinces from a list read out of a bundled asset file and saves the
 * chosen names to the server. onCreate first fills provinceList from json/region.json, then builds
 * the list with SetServiceAreaAdapter. The adapter shares provinceList and is seeded with the
 * names the caller passed in. Tapping rows toggles names in the adapter. The save item posts the
 * adapter's name list and, on success, returns it to the caller and closes.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;
import com.tordanix.okamilib.utils.ConvertUtil;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class SetServiceAreaActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.lv_main)
    private ListView listView;

    /**
     * Holds province names only. It is filled in getProvinceList before the adapter exists, so no
     * notifyDataSetChanged is needed.
     */
    private ArrayList<String> provinceList = new ArrayList<>();

    private SetServiceAreaAdapter adapter;

    public static void startForResult(Activity activity, int requestCode, ArrayList<String> selectedArea) {
        Intent intent = new Intent(activity.getApplicationContext(), SetServiceAreaActivity.class);
        // The selection goes in under the key provinces, but save returns it under serviceAreaIds.
        intent.putStringArrayListExtra("provinces", selectedArea);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_province);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the asset on the main thread before the views are set up, so the list is complete
        // by the time the adapter is created below.
        getProvinceList();

        setSupportActionBar(titleBar.getToolbar());
        titleBar.setTitle(R.string.service_area);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                save();
                return true;
            }
        });

        // May be null when the caller passed no list; setSelectProvinces ignores null.
        ArrayList<String> selectedProvinces = getIntent().getStringArrayListExtra("provinces");

        View header = View.inflate(this, R.layout.layout_group_header, null);
        View footer = View.inflate(this, R.layout.layout_group_footer, null);

        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 32)));

        listView.addHeaderView(header);
        listView.addFooterView(footer);

        adapter = new SetServiceAreaAdapter(this, provinceList);
        adapter.setSelectProvinces(selectedProvinces);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Undoes the header offset: list position 1 is province 0, while the header and
                // footer positions fall outside the range and are skipped.
                if (position > 0 && position <= adapter.getCount()) {
                    adapter.itemClick(position - 1);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void getProvinceList() {
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open("json/region.json");

            // available() gives the byte count used to size the buffer for a single read.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();

            // No charset is passed, so the bytes are decoded with the platform default.
            String json = new String(buffer);

            // Only the name of each ProvinceModel is kept; the rest of the parsed data is dropped.
            ArrayList<ProvinceModel> provinceList = ConvertUtil.string2Object(json, new TypeToken<ArrayList<ProvinceModel>>() {
            }.getType());

            for (ProvinceModel province : provinceList) {
                this.provinceList.add(province.name);
            }
        } catch (IOException e) {
            // On a read failure the error is only logged. provinceList stays empty and the screen
            // shows no rows.
            e.printStackTrace();
        }
    }

    private void save() {
        // The names themselves are sent as serviceAreaIds; there is no separate id lookup.
        final ArrayList<String> selectedProvinces = adapter.getSelectProvinces();
        Map<String, Object> map = new NetParams
                .Builder()
                .addParam("serviceAreaIds", selectedProvinces)
                .create();

        // Dismissed in both callbacks, so the dialog does not outlive the request.
        showCustomDialog();
        RetrofitClient.getNetworkService().modifyUserInfoCbr(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("serviceAreaIds", selectedProvinces);
                        // Set only after the server succeeds. A failure shows a toast and keeps
                        // the screen open for another try.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SetServiceAreaActivity.this, throwable);
                    }
                });
    }
}
