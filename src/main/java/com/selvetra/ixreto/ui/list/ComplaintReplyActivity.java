/*
 * Lets the user reply to one complaint, whose id arrives as the "id" intent extra. On creation it
 * fetches a list of common reply phrases and shows each one as a tappable text chip; tapping a
 * chip appends its text to the input. The right title-bar button submits the typed text with the
 * id. On success the screen shows a toast, broadcasts a refresh action to the complaint list and
 * finishes; on failure it closes the progress dialog and shows the network error. Both requests
 * run on the io scheduler, deliver results on the main thread, and are added to the base
 * activity's composite disposable.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class ComplaintReplyActivity extends HRBaseActivity implements View.OnClickListener {
    /**
     * Complaint id read once in onCreate and sent unchanged as the "id" parameter of the reply
     * request.
     */
    private String id;
    @ViewInject(R.id.ll_normal_container)
    private LinearLayout normalContainer;
    @ViewInject(R.id.et_content)
    private EditText contentInput;

    /**
     * Builds the intent with the application context but starts it from the calling activity, so
     * no new-task flag is needed.
     */
    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity.getApplicationContext(), ComplaintReplyActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_complaint_reply);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        findViewById(R.id.tv_btn_right).setOnClickListener(this);
        getCommonReply();
    }

    /* 获取常用回复 */
    private void getCommonReply() {
        // A failed fetch is ignored on purpose, so the chip container keeps whatever the layout
        // gives it and replying still works.
        Disposable disposable = RetrofitClient.getNetworkService().getFeedbackCommonReply()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> model, String msg) {
                        setCommonReply(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    private void setCommonReply(ArrayList<String> list) {
        // Clearing first means a repeated call replaces the chips instead of adding a second set.
        normalContainer.removeAllViews();
        for (String s : list) {
            TextView target = (TextView) View.inflate(this, R.layout.item_text, null);
            target.setText(s);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 12dp end margin separates neighbouring chips in the horizontal container.
            params.setMarginEnd(ScreenUtils.dip2px(this, 12));
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // append always adds to the end of the current text, whatever the cursor
                    // position, so tapping two chips joins both phrases in tap order.
                    contentInput.append(((TextView) v).getText());
                }
            });
            normalContainer.addView(target, params);
        }
    }

    /* 申诉提交 */
    private void submitClick() {
        String content = contentInput.getText().toString();
        // Whitespace-only input is rejected with a prompt toast, but the untrimmed text is what
        // gets sent.
        if (content.trim().isEmpty()) {
            ToastManager.show(this, "请输入处理意见");
            return;
        }
        Map<String, Object> params = new NetParams.Builder()
                .addParam("id", id)
                .addParam("reply", content)
                .create();
        // The dialog is dismissed only on the error path; on success the activity finishes
        // instead.
        showCustomDialog();
        Disposable disposable = RetrofitClient.getNetworkService().feedbackReply(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object object, String msg) {
                        ToastManager.show(ComplaintReplyActivity.this, "回复成功");
                        // 刷新申诉列表
                        sendBroadcast(new Intent(ComplaintListActivity.ACTION_COMPLAINT_REFRESH));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ComplaintReplyActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_right:
                submitClick();
                break;
        }
    }
}
