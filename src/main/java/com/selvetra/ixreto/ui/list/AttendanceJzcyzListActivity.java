/*
 * Shows the attendance summary list in a pull-to-refresh frame. getList fetches all rows in one
 * request with no parameters, replaces attendanceModels wholesale and notifies the adapter.
 * Tapping a row hands that row's model to AttendanceActivity. Pull-to-refresh stays off until the
 * first reply, success or failure, comes back.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.AttendanceModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.AttendanceActivity;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.ListDecoration;
import com.selvetra.ixreto.widget.PtrHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 建筑从业者的考勤记录：每个标段一行（attendance/monthsum），点开进入该标段的考勤。
 */
public class AttendanceJzcyzListActivity extends HRBaseActivity {

    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    @ViewInject(R.id.pcf_refresh_layout)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    private AttendanceZygsListAdapter adapter;
    /**
     * The list given to the adapter. getList clears and refills this same instance, and row
     * positions from clicks index into it.
     */
    private ArrayList<AttendanceModel> attendanceModels = new ArrayList<>();

    public static void start(Activity context) {
        context.startActivity(new Intent(context.getApplicationContext(), AttendanceJzcyzListActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_attendance_list_zbf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // A pull calls getList again. Refreshing is allowed only when PtrDefaultHandler finds the
        // content scrolled to its top.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        PtrHeader header = new PtrHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width at its
        // natural height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, ScreenUtils.dip2px(this, 15), 0, ScreenUtils.dip2px(this, 10));
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // 首次请求返回前不允许下拉刷新
        ptrFrame.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDecoration(this));
        adapter = new AttendanceZygsListAdapter(this, attendanceModels);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, long id) {
                // The clicked position indexes attendanceModels directly, so the adapter's rows
                // must stay in the same order as this list.
                AttendanceActivity.start(AttendanceJzcyzListActivity.this, attendanceModels.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        // The empty view shows its loading state until the first reply replaces it.
        emptyView.setLoading();

        getList();
    }

    private void getList() {
        // There is no paging: each call fetches the whole list, and the first reply re-enables
        // pulling.
        RetrofitClient.getNetworkService().getAttendanceJzcyzList(new HashMap<String, String>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<AttendanceModel>>() {
                    @Override
                    public void accept(ArrayList<AttendanceModel> models, String msg) {
                        // The list is cleared only on success, so a failed refresh keeps the rows
                        // already shown. refreshComplete ends the pull animation in both branches.
                        attendanceModels.clear();
                        emptyView.setEmpty(true);
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        attendanceModels.addAll(models);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ptrFrame.setEnabled(true);
                        ptrFrame.refreshComplete();
                        // The failure branch passes false to setEmpty, where success passes true,
                        // and toasts the error.
                        emptyView.setEmpty(false);
                        RetrofitClient.toastNetError(AttendanceJzcyzListActivity.this, throwable);
                    }
                });
    }
}
