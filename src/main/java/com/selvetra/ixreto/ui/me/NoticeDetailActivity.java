/*
 * Shows a notice's title, HTML body and images, always loaded from the network using the id extra.
 * onCreate creates an empty adapter and inflates a layout whose tv_content becomes the body view.
 * It attaches that view as a list footer before setting the adapter, then starts the request. The
 * response fills the title and the footer text, and splits the images string into the adapter's
 * list.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.NoticeDetailModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.list.NoticeDetailImagesAdapter;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NoticeDetailActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_notice_title)
    private TextView title;
    @ViewInject(R.id.tv_notice_list)
    private ListView contentList;
    private TextView content;

    NoticeDetailImagesAdapter adapter;
    private String id;

    public static void start(Activity act, String id) {
        Intent intent = new Intent(act.getApplicationContext(), NoticeDetailActivity.class);
        intent.putExtra("id", id);
        act.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_notice_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.notice_detail);
        id = getIntent().getStringExtra("id");
        // The adapter starts with a null list, so nothing is shown until the response arrives.
        adapter = new NoticeDetailImagesAdapter(getApplicationContext(), null);
        // Inflated without a parent, this view holds the body text and sits below the image rows
        // as a footer.
        View header = LayoutInflater.from(this).inflate(R.layout.item_notice_detail_footer, null);
        content = (TextView) header.findViewById(R.id.tv_content);
        // The footer is added before setAdapter because on older Android versions ListView only
        // accepted footers before an adapter was set.
        contentList.addFooterView(header);
        contentList.setAdapter(adapter);
        getNotice();
    }

    private void getNotice() {
        RetrofitClient.getNetworkService().getNoticeDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<NoticeDetailModel>() {
                    // Runs on the main thread because of observeOn, so the views and the adapter
                    // are updated directly.
                    @Override
                    public void accept(NoticeDetailModel model, String message) {
                        title.setText(model.title);
                        content.setText(Html.fromHtml(model.content));
                        // images is a semicolon-separated string: "a.jpg;b.jpg" gives two entries
                        // and "a.jpg" gives one. A null value leaves the adapter's list unchanged.
                        String images = model.images;
                        if (images != null) {
                            if (images.contains(";")) {
                                String[] array = images.split(";");
                                adapter.setList(array);
                            } else {
                                adapter.setList(new String[]{images});
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors, including network failures, only produce a toast, so the title,
                        // body and images stay empty.
                        RetrofitClient.toastNetError(NoticeDetailActivity.this, throwable);
                    }
                });
    }
}
