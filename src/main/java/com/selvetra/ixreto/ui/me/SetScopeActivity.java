/*
 * Lets the user pick several service scopes from a server-supplied list, saves the choice to the
 * server and returns the chosen ids to the caller. A caller starts it through startForResult with
 * the scopes already chosen. onCreate copies those into selectScope, seeds SetScopeAdapter with
 * them, then fetches the full list into scopeList, which the adapter shares by reference. Tapping
 * a row toggles it in the adapter. The toolbar's save item sends the adapter's id list in one
 * request, and the result is set and the screen closed only on success.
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

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.StatusModel;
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

public class SetScopeActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(R.id.lv_main)
    private ListView listView;

    /**
     * Filled only by getScopeList. The adapter holds this same list object, so addAll followed by
     * notifyDataSetChanged is what makes the fetched rows appear.
     */
    private ArrayList<StatusModel> scopeList = new ArrayList<>();

    private SetScopeAdapter adapter;

    /**
     * Scopes chosen before this screen opened, as passed in by the caller; read once in onCreate
     * to seed the adapter's id list.
     */
    private ArrayList<StatusModel> selectScope = new ArrayList<>();

    /**
     * The extra key serviceScopeIds carries whole StatusModel objects here, but save sends back
     * only id strings under the same key, so the caller must read the two differently.
     */
    public static void startForResult(Activity activity, int requestCode, ArrayList<StatusModel> selectedScopeIds) {
        Intent intent = new Intent(activity.getApplicationContext(), SetScopeActivity.class);
        intent.putParcelableArrayListExtra("serviceScopeIds", selectedScopeIds);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_set_province);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A local with the same name as the field. A missing extra gives null and leaves the field
        // empty, so every row starts unselected.
        ArrayList<StatusModel> selectScope = getIntent().getParcelableArrayListExtra("serviceScopeIds");
        if (selectScope != null) {
            this.selectScope.addAll(selectScope);
        }

        setSupportActionBar(titleBar.getToolbar());
        titleBar.setTitle(R.string.service_scope);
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

        View header = View.inflate(this, R.layout.layout_group_header, null);
        View footer = View.inflate(this, R.layout.layout_group_footer, null);

        // Only the footer gets explicit layout params, which fix its height at 32 dp converted to
        // pixels for this screen's density.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 32)));

        // Header and footer are added before setAdapter, and each shifts list positions, which the
        // click listener below undoes.
        listView.addHeaderView(header);
        listView.addFooterView(footer);

        adapter = new SetScopeAdapter(this, scopeList);
        adapter.setSelectScopeId(this.selectScope);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and position getCount()+1 is the footer. With 5 scopes,
                // positions 1 to 5 map to adapter rows 0 to 4, and every other position is
                // ignored.
                if (position > 0 && position <= adapter.getCount()) {
                    adapter.itemClick(position - 1);
                }
            }
        });

        // Runs after the adapter is set, so a result arriving on the main thread always has an
        // adapter to notify.
        getScopeList();
    }

    private void getScopeList() {
        RetrofitClient.getNetworkService().getScopeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<StatusModel>>() {
                    @Override
                    public void accept(ArrayList<StatusModel> statusModels, String message) {
                        // A null body adds nothing and the list stays as it was; network errors go
                        // to the second consumer and show a toast instead.
                        if (statusModels != null) {
                            scopeList.addAll(statusModels);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(SetScopeActivity.this, throwable);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void save() {
        // The adapter's own list, not a copy, is captured here; it is sent as is and later put in
        // the result intent.
        final ArrayList<String> selectedScopeIds = adapter.getSelectScopeId();
        Map<String, Object> map = new NetParams
                .Builder()
                .addParam("serviceScopeIds", selectedScopeIds)
                .create();

        // The progress dialog is dismissed in both the success and the error branch, so it cannot
        // stay up after the request ends.
        showCustomDialog();
        RetrofitClient.getNetworkService().modifyUserInfoCbr(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String message) {
                        dismissCustomDialog();

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("serviceScopeIds", selectedScopeIds);
                        // The result is set only after the server accepts the change. On error the
                        // screen stays open with the selection intact for another try.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SetScopeActivity.this, throwable);
                    }
                });
    }
}
