/*
 * Shows one message's title and body, taking them from a parcelable extra when one was passed and
 * otherwise fetching them from the network by id. Each of the three static start overloads puts
 * exactly one extra under its own key. onCreate checks messageModel first, then momentNoticeModel,
 * and calls getNotice with the id only when neither is present. The annotated views must already
 * be bound when super.onCreate returns, because titleBar is used right after it.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.MessageModel;
import com.selvetra.ixreto.model.MomentNoticeModel;
import com.selvetra.ixreto.model.NoticeDetailModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MsgDetailActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_notice_title)
    private TextView title;
    @ViewInject(R.id.tv_content)
    private TextView content;

    private String id;

    /**
     * Starting with only an id leaves both model extras unset, so onCreate falls through to the
     * network request.
     */
    public static void start(Activity act, String id) {
        Intent intent = new Intent(act.getApplicationContext(), MsgDetailActivity.class);
        intent.putExtra("id", id);
        act.startActivity(intent);
    }

    /**
     * Passing a full model means no request is made; id stays null in this case.
     */
    public static void start(Activity act, MessageModel model) {
        Intent intent = new Intent(act.getApplicationContext(), MsgDetailActivity.class);
        intent.putExtra("messageModel", model);
        act.startActivity(intent);
    }

    public static void start(Activity act, MomentNoticeModel model) {
        Intent intent = new Intent(act.getApplicationContext(), MsgDetailActivity.class);
        intent.putExtra("momentNoticeModel", model);
        act.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_msg_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.message_detail);
        // id can be null here; it is read only by getNotice, which runs only when both models are
        // absent.
        id = getIntent().getStringExtra("id");
        MessageModel messageModel = getIntent().getParcelableExtra("messageModel");
        MomentNoticeModel momentNoticeModel = getIntent().getParcelableExtra("momentNoticeModel");
        // If both extras were somehow present, messageModel wins because it is checked first.
        if (messageModel != null) {
            //直接用
            title.setText(messageModel.title);
            // Content from a passed model is shown as plain text, unlike the HTML parsing applied
            // to the fetched content.
            content.setText(messageModel.content);
        } else if (momentNoticeModel != null) {
            title.setText(momentNoticeModel.title);
            content.setText(momentNoticeModel.content);
        } else {
            //请求才能有
            getNotice();
        }
    }

    private void getNotice() {
        // The request runs on an io thread, and observeOn moves both callbacks to the main thread
        // so they can touch the views directly; failures are reported through toastNetError with
        // this activity as context.
        RetrofitClient.getNetworkService().getMessageDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<NoticeDetailModel>() {
                    @Override
                    public void accept(NoticeDetailModel model, String message) {
                        title.setText(model.title);
                        // Server content is parsed as HTML, so markup such as line breaks or bold
                        // text is rendered instead of shown literally.
                        content.setText(Html.fromHtml(model.content));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(MsgDetailActivity.this, throwable);
                    }
                });
    }
}
