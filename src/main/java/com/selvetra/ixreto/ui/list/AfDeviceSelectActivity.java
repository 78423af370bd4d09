/*
 * Shows a list of StatusModel entries and returns the one the user taps. The entries are either
 * fetched with getDoors for a project and door control type, or handed in ready-made. Which source
 * is used depends only on whether the projectId extra is empty. The tapped entry goes back under
 * the "device" extra with RESULT_OK, and the activity finishes.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.callback.OnItemClickListener;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AfDeviceSelectActivity extends HRBaseActivity {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.rv_main)
    private LRecyclerView recyclerView;
    private String projectId;
    private String doorControlTypeId;
    private AfProjectSelectAdapter adapter;
    private ArrayList<StatusModel> deviceList = new ArrayList<>();

    /**
     * Starts in fetch mode. The result arrives in the caller's onActivityResult with the given
     * requestCode.
     */
    public static void start(Activity activity, int requestCode, String projectId, String doorControlTypeId) {
        Intent intent = new Intent(activity.getApplicationContext(), AfDeviceSelectActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("doorControlTypeId", doorControlTypeId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts in preset mode. No projectId is sent, so onCreate reads the list from the intent and
     * getList makes no request.
     */
    public static void start(Activity activity, int requestCode, ArrayList<StatusModel> deviceList) {
        Intent intent = new Intent(activity.getApplicationContext(), AfDeviceSelectActivity.class);
        intent.putExtra("deviceList", deviceList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_select_projcet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.select_device);
        projectId = getIntent().getStringExtra("projectId");
        // With no projectId, the deviceList extra must be present, because its contents are added
        // straight into deviceList.
        if (TextUtils.isEmpty(projectId)) {
            ArrayList<StatusModel> statusModels = getIntent().getParcelableArrayListExtra("deviceList");
            deviceList.addAll(statusModels);
        } else {
            doorControlTypeId = getIntent().getStringExtra("doorControlTypeId");
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter holds deviceList itself, so getList appends into that same list and only has
        // to notify.
        adapter = new AfProjectSelectAdapter(this, deviceList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup view, View itemView, int position, long id) {
                Intent intent = new Intent();
                // The cast selects the Parcelable overload of putExtra. The caller reads the entry
                // back from the "device" extra.
                intent.putExtra("device", (Parcelable) deviceList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        getList();
    }

    private void getList() {
        // In preset mode the list from the intent is already in place, so no request is made.
        if (TextUtils.isEmpty(projectId)) return;
        Disposable disposable = RetrofitClient.getNetworkService().getDoors(projectId, doorControlTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<StatusModel>>() {
                    @Override
                    public void accept(ArrayList<StatusModel> models, String message) {
                        // This appends rather than replaces. In fetch mode getList runs once from
                        // onCreate, so deviceList is still empty when the reply arrives.
                        deviceList.addAll(models);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(AfDeviceSelectActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

}
