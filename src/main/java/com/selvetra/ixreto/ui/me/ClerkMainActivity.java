/*
 * Shows a clerk overview: a total count, a pending count and a list of projects loaded in one
 * request. onCreate binds the list to a ClerkProjectAdapter over projectModels and starts
 * getClerkInfo, which fills the counters, appends the projects and refreshes the adapter. Tapping
 * a project, the total block or the pending block opens ClerkListZbfActivity, with the project
 * model or with 0 or 1.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ClerkModel;
import com.selvetra.ixreto.model.ClerkProjectModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.list.ClerkListZbfActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ClerkMainActivity extends HRBaseActivity implements View.OnClickListener {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ClerkMainActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_clerk_main);
    }
    
    @ViewInject(R.id.tv_total_count)
    private TextView totalCount;
    @ViewInject(R.id.rl_total_count)
    private View totalContainer;
    
    @ViewInject(R.id.tv_waiting_count)
    private TextView waitingCount;
    @ViewInject(R.id.rl_waiting_num)
    private View waitingContainer;
    
    @ViewInject(R.id.lv_main)
    private ListView listView;
    
    private ClerkProjectAdapter adapter;
    /**
     * The adapter keeps this same list object, so items appended here show up once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ClerkProjectModel> projectModels = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ClerkProjectAdapter(this, projectModels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开所选项目的列表
                ClerkListZbfActivity.start(ClerkMainActivity.this, adapter.getItem(position));
            }
        });
        
        totalContainer.setOnClickListener(this);
        waitingContainer.setOnClickListener(this);
        
        getClerkInfo();
    }
    
    private void getClerkInfo() {
        // The loading dialog is dismissed on both the success and the error path, so each outcome
        // closes it.
        showCustomDialog();
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // where the views and adapter are updated.
        RetrofitClient.getNetworkService().getClerkMainZbf().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new ZrConsumer<ClerkModel>() {
                @Override
                public void accept(ClerkModel clerkModel, String message) {
                    totalCount.setText(String.valueOf(clerkModel.total));
                    waitingCount.setText(String.valueOf(clerkModel.pendings));
                    // addAll appends, so the list holds whatever was in it plus the new projects;
                    // onCreate calls this method once.
                    projectModels.addAll(clerkModel.projects);
                    
                    adapter.notifyDataSetChanged();
                    dismissCustomDialog();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    dismissCustomDialog();
                    RetrofitClient.toastNetError(ClerkMainActivity.this, throwable);
                }
            });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_total_count: // 总数item
                // ClerkListZbfActivity.start is called with an int here and with a
                // ClerkProjectModel for a list row; 0 is used for the total block and 1 for the
                // pending block.
                ClerkListZbfActivity.start(ClerkMainActivity.this, 0);
                break;
            case R.id.rl_waiting_num: // 待处理item
                ClerkListZbfActivity.start(ClerkMainActivity.this, 1);
                break;
        }
    }
}
