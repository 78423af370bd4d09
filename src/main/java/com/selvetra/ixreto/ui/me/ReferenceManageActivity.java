/*
 * Shows the user's own recommend code and the list of people they have recommended, loaded by one
 * request when the screen opens. The response fills the code label and appends its entries to a
 * list that the adapter reads from, then tells the list view to redraw. A copy button puts the
 * loaded code on the clipboard, and does nothing until a non-empty code has arrived.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.RecommendCodeModel;
import com.selvetra.ixreto.model.RecommendContentModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 推荐人管理
 */
public class ReferenceManageActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.lv_main)
    private ListView listView;
    @ViewInject(R.id.tv_copy_btn)
    private View copyBtn;
    @ViewInject(R.id.tv_reg_code)
    private TextView regCode;

    /**
     * Built once in onCreate over recommendModels, so adding to that list and calling
     * notifyDataSetChanged is how rows appear.
     */
    private ReferenceManageAdapter adapter;

    /**
     * Shared by reference with the adapter; it must be changed only on the main thread, which the
     * observeOn below ensures.
     */
    private ArrayList<RecommendContentModel> recommendModels = new ArrayList<>();

    /**
     * Null until the list request succeeds; onClick relies on this to skip copying before load.
     */
    private String code;

    /**
     * 启动界面
     *
     * @param activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ReferenceManageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_reference_management);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        copyBtn.setOnClickListener(this);
        adapter = new ReferenceManageAdapter(this, recommendModels);
        listView.setAdapter(adapter);

        // Called once per creation, so the list is fetched again only if the activity is
        // recreated.
        getList();
    }

    /**
     * 获取已推荐列表
     */
    private void getList() {
        // The dialog is dismissed in both callbacks, so it cannot stay up after either outcome.
        showCustomDialog();
        // Requests with NetParams.page(0, 200), so a single response fills the whole list and
        // there is no paging.
        RetrofitClient.getNetworkService()
                .getRecommendList(NetParams.page(0, 200))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<RecommendCodeModel>() {
                    @Override
                    public void accept(RecommendCodeModel model, String action) {
                        dismissCustomDialog();
                        code = model.recommendCode;
                        regCode.setText(code);
                        // Appends rather than replaces, so calling getList again on the same
                        // instance would show each entry twice.
                        recommendModels.addAll(model.recommendList.content);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ReferenceManageActivity.this, e);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_copy_btn) {
            // Skips both the clipboard write and the toast while the code is null or empty, so an
            // early tap does nothing.
            if (!TextUtils.isEmpty(code)) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", code);
                // The toast below is still shown if the clipboard service was unavailable.
                if (cm != null) {
                    cm.setPrimaryClip(clipData);
                }
                ToastManager.show(this, R.string.has_copy);
            }
        }
    }
}
