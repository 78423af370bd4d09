/*
 * Shows the detail of one fund payment record whose id arrives as an intent extra through either
 * start overload. onCreate requests the detail on an io thread, and the main-thread success
 * callback stores the FundDetailModel and calls setData. setData fills the header fields and
 * inflates rows for attachments, salary orders and progress events. Tapping an attachment name
 * opens it in WebActivity, while its button downloads it through DownloadManager, first asking for
 * storage permission and keeping the pending file in fileDict until onRequestPermissionsResult
 * resumes it. After enqueueing, a Timer checks the download once and toasts the outcome on the UI
 * thread.
 */
package com.selvetra.ixreto.ui.list;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.ExpensesProgressModel;
import com.selvetra.ixreto.model.FundDetailModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.SalaryModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.EmptyView;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FundDetailActivity extends HRBaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onRequestPermissionsResult to tell this storage prompt apart from
     * other permission results.
     */
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1;

    @ViewInject(value = R.id.tb_title)
    private TitleBar titleBar;

    @ViewInject(value = R.id.sv_main)
    private ScrollView scrollView;

    @ViewInject(value = R.id.view_empty)
    private EmptyView emptyView;

    @ViewInject(value = R.id.tv_month)
    private TextView month;

    @ViewInject(value = R.id.tv_pay_way)
    private TextView payWay;

    @ViewInject(value = R.id.tv_fund_type)
    private TextView fundType;

    @ViewInject(value = R.id.tv_give_way)
    private TextView giveWay;

    @ViewInject(value = R.id.tv_remark)
    private TextView remark;

    @ViewInject(value = R.id.tv_attachment)
    private TextView attachment;

    @ViewInject(value = R.id.ll_order_container)
    private LinearLayout orderContainer;

    @ViewInject(value = R.id.ll_file_container)
    private LinearLayout fileContainer;

    @ViewInject(value = R.id.tv_more)
    private TextView more;

    @ViewInject(value = R.id.ll_progress_container)
    private LinearLayout progressContainer;

    @ViewInject(value = R.id.tv_total_price)
    private TextView totalPrice;

    /**
     * Holds the timer of the latest download. Starting another download cancels the previous
     * timer, so only the newest download's result is reported.
     */
    private Timer downloadTimer = null;

    private String id;
    private String title;
    /**
     * Pending {fileName, url} pair saved while storage permission is being requested. It is
     * cleared once the download resumes.
     */
    private String[] fileDict;
    /**
     * Stays null until the network call succeeds, and setData returns without doing anything while
     * it is null.
     */
    private FundDetailModel detailModel = null;

    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity.getApplicationContext(), FundDetailActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Unlike the one-argument overload, this also passes a title that replaces the title bar text
     * when it is non-empty.
     */
    public static void start(Activity activity, String id, String title) {
        Intent intent = new Intent(activity.getApplicationContext(), FundDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_fund_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = getIntent().getStringExtra("id");

        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }

        // The loading state shows until the request completes. Success hides the empty view, and
        // failure switches it to the empty state and toasts the network error.
        emptyView.setLoading().show();
        Map<String, Object> netParams = new NetParams.Builder()
                .addParam("id", id)
                .create();
        Disposable disposable = RetrofitClient.getNetworkService().getFundDetail(netParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<FundDetailModel>() {

                    @Override
                    public void accept(FundDetailModel netModel, String hint) {
                        emptyView.setVisibility(View.GONE);

                        detailModel = netModel;

                        setData();
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        emptyView.setEmpty(false).show();

                        RetrofitClient.toastNetError(FundDetailActivity.this, e);
                    }
                });
        // Keeps the subscription in the base class's composite disposable so it can be disposed
        // together with the activity's other subscriptions.
        getCompositeDisposable().add(disposable);

        more.setOnClickListener(this);
    }

    /**
     * Appends rows to the three containers without clearing them first, so calling it a second
     * time would duplicate every attachment, order and progress row.
     */
    private void setData() {
        if (detailModel == null) {
            return;
        }

        // The scroll view is revealed only once there is a model to show.
        scrollView.setVisibility(View.VISIBLE);

        if (detailModel.expenses != null) {
            month.setText(detailModel.expenses.expectTime);

            // Type 0 gets the contractor-advance label and types 1 and 2 share the
            // general-contractor label. Any other type leaves the field blank.
            switch (detailModel.expenses.type) {
                default:
                    payWay.setText("");
                    break;

                case 0:
                    payWay.setText("承包人垫付");
                    break;

                case 1:
                case 2:
                    payWay.setText("总包方支付");
                    break;

            }

            // Nature 0 gives the progress-payment label, and any other value gives the settlement
            // label.
            fundType.setText(detailModel.expenses.nature == 0 ? "进度款" : "结算款");

            // The remark shows the first progress entry's comment. This relies on
            // expensesProgressList being non-null, because isEmpty is called on it.
            if (detailModel.expensesProgressList.isEmpty()) {
                remark.setText(null);
            } else {
                remark.setText(detailModel.expensesProgressList.get(0).comment);
            }

            // Shows the text after the last '/' of the whole verifyFileUrl. For example,
            // "a.pdf:files/x/a.pdf" shows "a.pdf".
            if (detailModel.expenses.verifyFileUrl.isEmpty()) {
                attachment.setText(null);
            } else {
                String fileName = detailModel.expenses.verifyFileUrl.substring(detailModel.expenses.verifyFileUrl.lastIndexOf("/") + 1);
                attachment.setText(fileName);
            }

            totalPrice.setText(StringUtil.formatDoubleToString(detailModel.expenses.amount));

            // 初始化附件
            if (!detailModel.expenses.verifyFileUrl.isEmpty()) {
                // Entries are separated by ';', and each is expected as "name:path". For example,
                // "a.pdf:f/a.pdf;b.doc" produces a single row, because "b.doc" splits into only
                // one part and is skipped.
                String[] attachments = detailModel.expenses.verifyFileUrl.split(";");
                for (String str : attachments) {
                    // This local array, not the fileDict field, becomes the tag of both views in
                    // the row.
                    String[] fileDict = str.split(":");
                    if (fileDict.length != 2) {
                        continue;
                    }

                    String fileName = fileDict[0];

                    View item = View.inflate(this, R.layout.item_attachment, null);

                    // The tv_delete_btn view is reused here as a download button. It and the name
                    // view carry the same tag, so onClick can read both the name and the path from
                    // either one.
                    TextView delete = item.findViewById(R.id.tv_delete_btn);
                    delete.setText(R.string.download);
                    delete.setTag(fileDict);
                    delete.setOnClickListener(this);
                    delete.setVisibility(View.VISIBLE);

                    TextView name = item.findViewById(R.id.tv_file_name);
                    name.setText(fileName);
                    name.setTag(fileDict);
                    name.setOnClickListener(this);

                    fileContainer.addView(item);
                }
            }
        }

        if (detailModel.expensesList != null) {
            // Each salary entry becomes one row showing name, days, salary and actual salary. This
            // relies on content being non-null whenever expensesList is present.
            for (SalaryModel salaryModel : detailModel.expensesList.content) {
                View item = View.inflate(this, R.layout.item_fund_order, null);

                TextView name = item.findViewById(R.id.tv_name);
                TextView days = item.findViewById(R.id.tv_days);
                TextView salary = item.findViewById(R.id.tv_salary);
                TextView realSalary = item.findViewById(R.id.tv_real_salary);

                name.setText(salaryModel.realName);
                days.setText(String.valueOf(salaryModel.days));
                salary.setText(StringUtil.formatDoubleToString(salaryModel.salary));
                realSalary.setText(StringUtil.formatDoubleToString(salaryModel.actualSalary));

                orderContainer.addView(item);
            }
        }

        // 款项进度
        for (ExpensesProgressModel model : detailModel.expensesProgressList) {
            // Progress rows follow the list order. Each row shows the update time formatted as
            // yyyy-MM-dd, the event label from getEvent and the comment.
            View item = View.inflate(this, R.layout.item_fund_progress, null);

            TextView time = item.findViewById(R.id.tv_time);
            TextView event = item.findViewById(R.id.tv_event);
            TextView remark = item.findViewById(R.id.tv_progress);

            time.setText(DateUtil.timeFormat(model.updateTime, "yyyy-MM-dd"));
            event.setText(getEvent(model.status));
            remark.setText(model.comment);

            progressContainer.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The attachment cases depend on the String[] tags set in setData.
        switch (v.getId()) {
            case R.id.tv_more: {
                // Opens the order list for the same record id that loaded this screen.
                FundOrderListActivity.start(this, id);
            }
            break;

            case R.id.tv_file_name: {
                String[] fileDict = (String[]) v.getTag();

                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = getString(R.string.scan_attachment);
                // The stored path is expanded to a full URL by ImageUtil before it is shown in the
                // web view.
                redirectInfo.url = ImageUtil.getFullUrl(fileDict[1]);
                WebActivity.start(this, redirectInfo);
            }
            break;

            case R.id.tv_delete_btn: {
                String[] fileDict = (String[]) v.getTag();
                // Tag index 0 holds the file name and index 1 holds the attachment path.
                download(fileDict[0], fileDict[1]);
            }
            break;
        }
    }

    /**
     * 下载附件
     *
     * @param fileName        文件名
     * @param attachmentUrl   附件链接
     */
    public void download(String fileName, String attachmentUrl) {
        // 权限判断
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 拥有权限，执行操作
            downloadFile(fileName, attachmentUrl);
        } else {
            // 没有权限，记下待下载的文件，向用户请求权限
            fileDict = new String[]{fileName, attachmentUrl};
            // The answer arrives in onRequestPermissionsResult, where the pair saved just above is
            // picked up.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_E_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state rather than grantResults. If it is granted and a
        // pair is pending, the download resumes once and the pair is cleared, so later results do
        // not repeat it.
        if (requestCode == REQUEST_CODE_WRITE_E_STORAGE) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 拥有权限，已经允许，需要继续把未执行的操作执行下
                if (fileDict != null) {
                    downloadFile(fileDict[0], fileDict[1]);
                    fileDict = null;
                } else {
                    ToastManager.show(this, R.string.noStoragePermission);
                }
            }
        }
    }

    private void downloadFile(String fileName, String attachmentUrl) {
        // The stored path is turned into a full URL first, then parsed into the Uri for the
        // request.
        String url = ImageUtil.getFullUrl(attachmentUrl);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The notification stays after completion, and the download is also listed in the system
        // downloads UI.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        request.setVisibleInDownloadsUi(true);
        // Saves the file under the public Downloads directory, using the bare name produced by
        // getLocalFileName.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getLocalFileName(fileName));

        final long downloadId = downloadManager.enqueue(request);

        // Cancels any earlier timer so a stale check cannot report on a previous download.
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }
        downloadTimer = new Timer("s");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                queryStatus(downloadId, downloadManager);
            }
        };
        // A single one-shot check one second after enqueueing, with no repetition. If the download
        // is still pending or running at that moment, no toast appears.
        downloadTimer.schedule(timerTask, 1000);
    }

    /**
     * Keeps only the part after the last '/' or '\', so "a/b\c.pdf" becomes "c.pdf". A bare "." or
     * ".." becomes "_" or "__", and a null name returns null.
     */
    private static String getLocalFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return name;
    }

    /**
     * Runs on the timer's thread. It reads the row for the download id: failed gives the failure
     * message, successful gives the success message followed by the Downloads directory name, and
     * any other status produces nothing. The timer is cancelled in both final states.
     */
    private void queryStatus(long id, DownloadManager downloadManager) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String content = null;
            if (status == DownloadManager.STATUS_FAILED) {
                content = getString(R.string.downloadFail);

                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }

                content = getString(R.string.downloadSuccess) + Environment.DIRECTORY_DOWNLOADS;
            }

            if (content != null) {
                // 要在主线程刷新UI
                String finalContent = content;
                // Toasts must be shown from the main thread, and this method runs on the Timer
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(FundDetailActivity.this, finalContent);
                    }
                });
            }
        }
    }

    /**
     * Maps a progress status code to a fixed event label. Codes without a case, such as 3 or 6,
     * show "-".
     */
    private String getEvent(int status) {
        switch (status) {
            default:
                return "-";

            case 0:
                return "承包人申请付款";

            case 1:
                return "总包方同意";

            case 2:
                return "付款成功";

            case 4:
                return "工资发放";

            case 5:
                return "总包方驳回";

            case 7:
                return "付款——线下支付";

            case 8:
                return "付款失败";

        }
    }
}
