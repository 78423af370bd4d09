/*
 * Shows one feedback item, either a complaint or a suggestion, fetched by the id in the launching
 * intent. getDetail requests the detail on an IO thread, and setData then fills the views on the
 * main thread and keeps the model for later clicks. Receiving the complaint-refresh broadcast
 * hides the reply button and fetches again. onClick either opens the reply screen for this id or
 * opens a photo viewer for the tapped attachment, using the list index stored as that view's tag.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.FeedbackDetailModel;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.model.User;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.ui.PhotoViewActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ComplaintDetailActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_type)
    private TextView typeTv;
    @ViewInject(R.id.tv_btn_right)
    private TextView rightBtn;

    @ViewInject(R.id.tv_submit_user)
    private TextView submitUserTv;
    @ViewInject(R.id.tv_submit_time)
    private TextView submitTimeTv;
    @ViewInject(R.id.tv_project)
    private TextView projectTv;
    @ViewInject(R.id.tv_team_group)
    private TextView teamGroupTv;
    @ViewInject(R.id.tv_complaint_user)
    private TextView complaintUserTv;
    @ViewInject(R.id.tv_content)
    private TextView contentTv;
    @ViewInject(R.id.tv_empty)
    private TextView emptyTv;

    @ViewInject(R.id.ll_reply_container)
    private View replyContainer;
    @ViewInject(R.id.tv_reply_time)
    private TextView replyTime;
    @ViewInject(R.id.tv_reply_user)
    private TextView replyUser;
    @ViewInject(R.id.tv_reply_content)
    private TextView replyContent;
    @ViewInject(R.id.ll_attachment_container)
    private LinearLayout attachContainer;

    /**
     * Row that wraps teamGroupTv; the whole row is hidden when there is no name to show.
     */
    @ViewInject(R.id.rl_team_group)
    private View teamGroupTTv;
    @ViewInject(R.id.rl_complaint_user)
    private View complaintUserTTv;

    /**
     * Read from the "id" intent extra and passed unchanged to both the detail request and the
     * reply screen.
     */
    private String id;
    /**
     * Stays null until the first successful response; onClick checks it before reading the
     * attachment list.
     */
    private FeedbackDetailModel detailModel = null;

    public static void start(Activity mActivity, String id) {
        Intent intent = new Intent(mActivity.getApplicationContext(), ComplaintDetailActivity.class);
        intent.putExtra("id", id);
        mActivity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_complaint_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = getIntent().getStringExtra("id");

        getDetail();
        // Paired with the unregister call in onDestroy; every received broadcast triggers
        // onReceive and a fresh fetch.
        registerBroadcastReceiver(ComplaintListActivity.ACTION_COMPLAINT_REFRESH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // An INVISIBLE view takes no clicks, so the reply button is disabled until setData decides
        // again from the new status.
        rightBtn.setVisibility(View.INVISIBLE);
        getDetail();
    }

    private void getDetail() {

        // Both the success and the error consumer dismiss this dialog, so it closes whichever way
        // the request ends.
        showCustomDialog();

        Disposable disposable = RetrofitClient.getNetworkService()
                .getFeedbackDetail(this.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<FeedbackDetailModel>>() {
                    @Override
                    public void accept(Result<FeedbackDetailModel> result) throws Exception {
                        dismissCustomDialog();

                        setData(result.data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ComplaintDetailActivity.this, throwable);
                    }
                });

        // Collected with the activity's other subscriptions rather than held in a field.
        getCompositeDisposable().add(disposable);
    }

    private void setData(FeedbackDetailModel model) {
        detailModel = model;

        User user = AppManager.shared.getUser();
        // The reply button appears only for a logged-in user with type 0 and role 0, on an item
        // whose status is not 1; a null user hides it.
        if (user != null && user.type == 0 && user.role == 0 && model.status != 1) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(this);
        } else {
            rightBtn.setVisibility(View.INVISIBLE);
        }

        submitUserTv.setText(model.submitter);
        submitTimeTv.setText(DateUtil.timeFormat(model.createTime, "yyyy-MM-dd"));
        projectTv.setText(model.projectName);
        if (model.biddingsName.isEmpty()) {
            teamGroupTTv.setVisibility(View.GONE);
        } else {
            teamGroupTTv.setVisibility(View.VISIBLE);
            teamGroupTv.setText(model.biddingsName);
        }
        if (model.objectName.isEmpty()) {
            complaintUserTTv.setVisibility(View.GONE);
        } else {
            complaintUserTTv.setVisibility(View.VISIBLE);
            complaintUserTv.setText(model.objectName);
        }
        // Type 1 shows the complaint label, and every other value shows the suggestion label.
        typeTv.setText(model.type == 1 ? R.string.complaint : R.string.suggest);
        contentTv.setText(model.content);

        // Clears the rows from any earlier load so that a refresh does not stack duplicate
        // attachments.
        attachContainer.removeAllViews();
        if (!model.images.isEmpty()) {
            for (int i = 0; i < model.images.size(); i++) {
                // The text before the first colon becomes the visible name, so "a.jpg:x/y" shows
                // "a.jpg". An entry made only of colons splits to an empty array and is skipped.
                String[] s = model.images.get(i).split(":");
                if (s.length > 0) {
                    RelativeLayout item = (RelativeLayout) View.inflate(this, R.layout.item_attachment, null);
                    TextView fileNameTv = item.findViewById(R.id.tv_file_name);
                    fileNameTv.setText(s[0]);
                    // The tag holds the index into model.images, which onClick reads back to find
                    // the entry.
                    fileNameTv.setTag(i);
                    fileNameTv.setOnClickListener(this);
                    attachContainer.addView(item);
                }
            }

            // Hidden whenever the list has entries, even if every entry was skipped above.
            emptyTv.setVisibility(View.INVISIBLE);

        } else {
            emptyTv.setVisibility(View.VISIBLE);
        }

        // The reply block is shown only when reply text exists, and the handler name and time are
        // filled only in that case.
        if (model.reply.isEmpty()) {
            replyContainer.setVisibility(View.GONE);
        } else {
            replyContainer.setVisibility(View.VISIBLE);

            replyTime.setText(DateUtil.timeFormat(model.handleTime, "yyyy-MM-dd"));
            replyUser.setText(model.handleUserName);
            replyContent.setText(model.reply);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_right:
                ComplaintReplyActivity.start(this, this.id);
                break;
            case R.id.tv_file_name:
                if (detailModel == null) return;
                // This is the index set in setData, and it matches detailModel because setData
                // stores the model and builds the rows in the same call.
                int pos = (int) v.getTag();
                String s = detailModel.images.get(pos);
                String[] arr = s.split(":");
                ArrayList<String> list = new ArrayList<>();
                // The last colon-separated part is passed to the viewer as a one-item list
                // starting at index 0, so "a.jpg:x/y" opens "x/y". An entry without a colon is
                // passed whole.
                list.add(arr[arr.length - 1]);
                if (arr.length > 0) {
                    PhotoViewActivity.start(this, list, 0);
                }
                break;
        }
    }
}
