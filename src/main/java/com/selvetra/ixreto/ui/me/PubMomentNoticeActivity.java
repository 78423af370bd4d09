/*
 * Shows a form for publishing a notice with a title and content, and posts both fields to the
 * server when submit is tapped. Each field must be non-empty before anything is sent. A reply
 * handed to the success callback is shown as a toast, and the screen closes with RESULT_OK so the
 * opener can refresh. Network errors are shown by RetrofitClient and keep the screen open so the
 * user can retry.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 发表消息界面
 */
public class PubMomentNoticeActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_submit_btn)
    private View submitBtn;
    @ViewInject(R.id.et_title)
    private EditText titleInput;
    @ViewInject(R.id.et_content)
    private EditText contentInput;

    /**
     * 启动界面
     *
     * @param activity
     * @param reqCode
     */
    public static void start(Activity activity, int reqCode) {
        // Opened for a result so the caller's onActivityResult receives RESULT_OK after a
        // successful post, under its own reqCode.
        Intent intent = new Intent(activity.getApplicationContext(), PubMomentNoticeActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_moment_notice_pub);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected views are used only after super.onCreate, which is where the base activity
        // sets the layout and injects the views.
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit_btn) {
            // isEmpty checks length only, so a title of spaces passes and is sent.
            if (titleInput.getText().toString().isEmpty()) {
                ToastManager.show(this, R.string.title_need);
                return;
            }
            if (contentInput.getText().toString().isEmpty()) {
                ToastManager.show(this, R.string.notice_content_need);
                return;
            }
            // The text is read again here rather than reused from the checks, so the values sent
            // are exactly what the fields hold at the moment of the tap.
            Map<String, Object> map = new NetParams.Builder()
                    .addParam("title", titleInput.getText().toString())
                    .addParam("content", contentInput.getText().toString())
                    .create();
            // The request runs on an IO thread and its callbacks run on the main thread, which the
            // toast, setResult and finish calls need.
            RetrofitClient.getNetworkService()
                    .pubMomentNotice(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ZrConsumer<String>() {
                        @Override
                        public void accept(String data, String action) {
                            // The server's returned string is shown directly as the toast message.
                            ToastManager.show(PubMomentNoticeActivity.this, data);
                            // The result is set before finish so it reaches the caller; no extras
                            // are attached.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // On failure the screen stays open with the user's input intact.
                            RetrofitClient.toastNetError(PubMomentNoticeActivity.this, e);
                        }
                    });
        }
    }
}
