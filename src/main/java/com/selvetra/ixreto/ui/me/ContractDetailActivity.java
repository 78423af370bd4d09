/*
 * Shows one contract's details. onCreate fills the header from a ProjectModel or BidModel passed
 * as an Intent extra, then getDetail fetches the full ContractDetailModel by biddingsId, and
 * setItems adds attachment rows and signing-log rows. When the fetched model's signflag is 1, the
 * agree and reject buttons are wired, and each opens a ReviewDialog whose remark is posted with
 * the contract sign id. Attachment rows either open the file in WebActivity or download it through
 * the system DownloadManager, asking for storage permission first and checking the status once
 * after a delay on a Timer thread. detailModel is the state shared between the fetch and the
 * review calls.
 */
package com.selvetra.ixreto.ui.me;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ContractDetailModel;
import com.selvetra.ixreto.model.ContractLogModel;
import com.selvetra.ixreto.model.FileModel;
import com.selvetra.ixreto.model.ProjectModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.StringUtil;
import com.selvetra.ixreto.widget.ReviewDialog;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 合同详情
 */

public class ContractDetailActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * 下载相关
     */
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1;

    //----------------------------------------------------------------------------------------------
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;
    @ViewInject(R.id.tv_name)
    private TextView nameTv;
    @ViewInject(R.id.tv_price)
    private TextView priceTv;
    @ViewInject(R.id.tv_company)
    private TextView companyTv;
    @ViewInject(R.id.tv_contractor)
    private TextView contractorTv;
    @ViewInject(R.id.tv_flag)
    private TextView flagTv;
    /**
     * Receives one inflated row per attachment, appended by setItems.
     */
    @ViewInject(R.id.ll_file_container)
    private LinearLayout fileContainer;
    /**
     * Receives one row per log entry, or a single placeholder row when there are no logs.
     */
    @ViewInject(R.id.ll_record_container)
    private LinearLayout recordContainer;
    @ViewInject(R.id.tv_btn_agree)
    private View agreeBtn;
    @ViewInject(R.id.tv_btn_reject)
    private View rejectBtn;
    /**
     * Holds the agree and reject buttons; it is made visible only when signflag is 1 and hidden
     * again after a successful review.
     */
    @ViewInject(R.id.ll_btn_container)
    private LinearLayout btnContainer;

    /**
     * 状态对应的颜色ID
     */
    private static final int[] colorIds = {
            R.color.colorMeb5f62, R.color.colorPrimary, R.color.colorMf2a653,
            R.color.colorM6dc143, R.color.colorMee647f, R.color.colorM36b1f5, R.color.colorMcdcdcd, R.color.colorM03dab1
    };

    /**
     * Single timer that fires the download status check; each new download cancels the old one and
     * replaces it.
     */
    private Timer downloadTimer = null;
    /**
     * File waiting for the storage permission result; it is set only when permission is missing
     * and cleared once that download starts.
     */
    private FileModel downloadModel;

    /**
     * Key for the detail request, copied from whichever model arrived in the Intent; it stays
     * empty if neither did.
     */
    private String biddingsId = "";
    /**
     * Null until getDetail succeeds. agree and reject read contractSign.id from it, and their
     * buttons get click listeners only inside that success callback, so it is set by the time they
     * run.
     */
    private ContractDetailModel detailModel = null;

    /**
     * 启动本页面
     *
     * @param activity activity
     * @param model    合同model
     */
    public static void start(Activity activity, ProjectModel model) {
        // The extra key must match the one read in onCreate; the Intent is built from the
        // application context but started from the given activity.
        Intent intent = new Intent(activity.getApplicationContext(), ContractDetailActivity.class);
        intent.putExtra("projectModel", model);
        activity.startActivity(intent);
    }

    /**
     * 启动本页面
     *
     * @param activity activity
     * @param model    合同model
     */
    public static void start(Activity activity, BidModel model) {
        // Uses the bidModel key, which onCreate reads only when no projectModel extra is present.
        Intent intent = new Intent(activity.getApplicationContext(), ContractDetailActivity.class);
        intent.putExtra("bidModel", model);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_contract_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected view fields are first used after super.onCreate returns.
        super.onCreate(savedInstanceState);
        ProjectModel projectModel = getIntent().getParcelableExtra("projectModel");
        BidModel bidModel = getIntent().getParcelableExtra("bidModel");
        // projectModel takes precedence if both extras are set; with neither, the header stays
        // empty and no detail request is made.
        if (projectModel != null) {
            this.biddingsId = projectModel.biddingsId;
            nameTv.setText(projectModel.biddingsName);
            priceTv.setText(StringUtil.getFormatDouble2(projectModel.price));
            companyTv.setText(projectModel.projectName);
            // Tinting applies only when the flag's background is a GradientDrawable; any other
            // background is left as it is.
            if (flagTv.getBackground() instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) flagTv.getBackground();
                drawable.setColor(getStatusColor(projectModel.contractStatus));
            }
            // An empty status name hides the flag with INVISIBLE, which, unlike GONE, keeps its
            // space in the layout.
            if (!TextUtils.isEmpty(projectModel.statusName)) {
                flagTv.setVisibility(View.VISIBLE);
                flagTv.setText(projectModel.statusName);
            } else {
                flagTv.setVisibility(View.INVISIBLE);
            }
            GlideApp.with(this).load(ImageUtil.getFullUrl(projectModel.picture)).into(headIcon);
            getDetail();
        } else if (bidModel != null) {
            this.biddingsId = bidModel.biddingsId;
            nameTv.setText(bidModel.name);
            priceTv.setText(StringUtil.getFormatDouble2(bidModel.amount));
            companyTv.setText(bidModel.projectName);
            // Only the bid branch fills the contractor field, falling back to the empty string
            // resource when no name is given.
            if (TextUtils.isEmpty(bidModel.contractorName)) {
                contractorTv.setText(R.string.empty);
            } else {
                contractorTv.setText(bidModel.contractorName);
            }
            if (flagTv.getBackground() instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) flagTv.getBackground();
                drawable.setColor(getStatusColor(bidModel.contractStatus));
            }
            if (!TextUtils.isEmpty(bidModel.statusName)) {
                flagTv.setVisibility(View.VISIBLE);
                flagTv.setText(bidModel.statusName);
            } else {
                flagTv.setVisibility(View.INVISIBLE);
            }
            GlideApp.with(this).load(ImageUtil.getFullUrl(bidModel.picture)).into(headIcon);
            getDetail();
        }
    }

    /**
     * 获取详情数据
     */
    private void getDetail() {
        // The progress dialog is dismissed in both the success and the error callback.
        showCustomDialog();
        // The request runs on the IO scheduler and both callbacks are delivered on the main
        // thread, so they can touch views directly.
        RetrofitClient.getNetworkService().getContractDetail(biddingsId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ZrConsumer<ContractDetailModel>() {
            @Override
            public void accept(ContractDetailModel dataModel, String msg) {
                dismissCustomDialog();
                detailModel = dataModel;
                // Buttons are shown and wired only for signflag 1; for any other value the
                // container keeps whatever visibility the layout gives it.
                if (dataModel.signflag == 1) {//待签约中
                    btnContainer.setVisibility(View.VISIBLE);
                    agreeBtn.setOnClickListener(ContractDetailActivity.this);
                    rejectBtn.setOnClickListener(ContractDetailActivity.this);
                }
                // setItems appends to the containers without clearing them, so it relies on
                // getDetail running once per screen.
                setItems();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissCustomDialog();
                RetrofitClient.toastNetError(ContractDetailActivity.this, throwable);
            }
        });
    }

    /**
     * 写入附件信息和签约记录
     */
    private void setItems() {
        // Each attachment row carries its FileModel as the tag of both text views, which onClick
        // reads back; the row's delete-button view is reused as the download button.
        for (FileModel fileModel : detailModel.attachments) {
            View view = View.inflate(this, R.layout.item_attachment, null);
            TextView downLoadTv = view.findViewById(R.id.tv_delete_btn);
            downLoadTv.setText(R.string.download);
            downLoadTv.setTag(fileModel);
            downLoadTv.setOnClickListener(this);
            downLoadTv.setVisibility(View.VISIBLE);

            TextView nameTv = view.findViewById(R.id.tv_file_name);
            nameTv.setText(fileModel.name);
            nameTv.setTag(fileModel);
            nameTv.setOnClickListener(this);

            fileContainer.addView(view);
        }

        // An empty log list gets one placeholder row instead of log rows.
        if (detailModel.logs.size() < 1) {
            View view = View.inflate(this, R.layout.item_contract_empty, null);
            TextView nameTv = view.findViewById(R.id.tv_name);
            nameTv.setText(R.string.just_empty_record);

            recordContainer.addView(view);
        }

        for (ContractLogModel model : detailModel.logs) {
            View view = View.inflate(this, R.layout.item_contract_log, null);
            TextView nameTv = view.findViewById(R.id.tv_name);
            TextView statusTv = view.findViewById(R.id.tv_status);
            TextView dateTv = view.findViewById(R.id.tv_date);
            TextView remarkTv = view.findViewById(R.id.tv_remark);

            nameTv.setText(model.roleName);
            // Status 0 reads as agree; every other value is shown as rebut.
            statusTv.setText(model.status == 0 ? R.string.agree : R.string.rebut);
            // Formatted to minute precision with the given pattern, so seconds are dropped.
            dateTv.setText(DateUtil.timeFormat(model.updateTime, "yyyy-MM-dd HH:mm"));
            remarkTv.setText(model.summary);

            recordContainer.addView(view);
        }
    }

    /**
     * Maps a status to a color: indexes 0 to 7 pick from colorIds, and anything else falls back to
     * colorM36b1f5. For example, status 2 gives colorMf2a653, while status 8 or -1 gives
     * colorM36b1f5, the same as status 5.
     */
    private int getStatusColor(int status) {
        int colorId = R.color.colorM36b1f5;
        if (status >= 0 && status < colorIds.length) {
            colorId = colorIds[status];
        }
        // Context.getColor exists from API 23; older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(colorId);
        } else {
            return getResources().getColor(colorId);
        }
    }

    @Override
    public void onClick(View view) {
        // Attachment views reach here too, because setItems registers this activity as their click
        // listener.
        switch (view.getId()) {
            case R.id.tv_btn_agree:
                // The remark typed into the dialog is passed to agree only when its positive
                // button is pressed.
                new ReviewDialog.Builder(ContractDetailActivity.this)
                        .setTitle(R.string.agree)
                        .setPositiveButton(new ReviewDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(ReviewDialog dialog, String remark) {
                                agree(remark);
                            }
                        }).create().show();
                break;
            case R.id.tv_btn_reject:
                new ReviewDialog.Builder(ContractDetailActivity.this)
                        .setTitle(R.string.reject)
                        .setPositiveButton(new ReviewDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(ReviewDialog dialog, String remark) {
                                reject(remark);
                            }
                        }).create().show();
                break;
            case R.id.tv_delete_btn:
                // The tag was set to the row's FileModel in setItems.
                FileModel fileModel = (FileModel) view.getTag();
                download(fileModel);
                break;
            case R.id.tv_file_name:
                FileModel fileModel1 = (FileModel) view.getTag();
                RedirectInfo redirectInfo = new RedirectInfo();
                redirectInfo.title = getString(R.string.scan_attachment);
                // The file path is expanded with ImageUtil.getFullUrl before being opened in the
                // web page.
                redirectInfo.url = ImageUtil.getFullUrl(fileModel1.url);
                WebActivity.start(this, redirectInfo);
                break;
            default:
                break;
        }
    }

    /**
     * 同意
     */
    private void agree(String remark) {
        showCustomDialog();
        // Posts the contract sign id with the remark; on success the buttons are hidden, so the
        // same contract cannot be reviewed twice from this screen.
        RetrofitClient.getNetworkService().contractAgree(NetParams.contractReview(detailModel.contractSign.id, remark))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object dataModel, String msg) {
                        dismissCustomDialog();
                        btnContainer.setVisibility(View.GONE);
                        ToastManager.show(ContractDetailActivity.this, R.string.review_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ContractDetailActivity.this, throwable);
                    }
                });
    }

    /**
     * 拒绝
     */
    private void reject(String remark) {
        showCustomDialog();
        // Same flow as agree but calls the reject endpoint; success shows the same review_success
        // message.
        RetrofitClient.getNetworkService().contractReject(NetParams.contractReview(detailModel.contractSign.id, remark))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object dataModel, String msg) {
                        dismissCustomDialog();
                        btnContainer.setVisibility(View.GONE);
                        ToastManager.show(ContractDetailActivity.this, R.string.review_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ContractDetailActivity.this, throwable);
                    }
                });
    }

    //----------------------------------------------------------------------------------------------
    // 下载
    //----------------------------------------------------------------------------------------------

    /**
     * 点击下载按钮
     *
     * @param fileModel 文件信息
     */
    public void download(FileModel fileModel) {
        // With WRITE_EXTERNAL_STORAGE already granted, the download starts at once; otherwise the
        // file is remembered and the permission result callback resumes it.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadFile(fileModel);
        } else {
            // 授权后在 onRequestPermissionsResult 中继续下载
            downloadModel = fileModel;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_E_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission state is read again rather than taken from grantResults; if it is still
        // denied, nothing happens and downloadModel keeps the pending file.
        if (requestCode == REQUEST_CODE_WRITE_E_STORAGE) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (downloadModel != null) {
                    downloadFile(downloadModel);
                    // Cleared after starting, so a later grant does not download the same file
                    // again.
                    downloadModel = null;
                } else {
                    ToastManager.show(this, R.string.noStoragePermission);
                }
            }
        }
    }

    /**
     * 真实下载
     *
     * @param fileModel 文件信息
     */
    private void downloadFile(FileModel fileModel) {
        String url = ImageUtil.getFullUrl(fileModel.url);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileModel.name);
        request.setVisibleInDownloadsUi(true);
        // Saved under the public Downloads directory, using the attachment name as the file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileModel.name);
        // enqueue returns the id used later to look up this download's status.
        final long id = downloadManager.enqueue(request);
        // Cancelling the previous timer means only the most recent download gets a status check.
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }
        // The Timer runs its task on its own background thread, named s.
        downloadTimer = new Timer("s");
        // schedule with a single delay fires once, one second after enqueue; it does not repeat.
        downloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryStatus(id, downloadManager);
            }
        }, 1000);
    }

    /**
     * 查询下载状态
     *
     * @param id              下载id
     * @param downloadManager 下载库
     */
    private void queryStatus(final long id, DownloadManager downloadManager) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        // When the cursor has no row for the id, nothing is reported.
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(index);
            String message = null;
            // Only failed and successful states produce a message; pending, running or paused
            // downloads leave message null and show no toast.
            if (status == DownloadManager.STATUS_FAILED) {
                message = getString(R.string.downloadFail);
                //停止一个定时任务
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                //下载完成
                if (downloadTimer != null) {//停止一个定时任务
                    downloadTimer.cancel();
                }
                // The message ends with the Downloads directory name, telling the user where the
                // file was saved.
                message = getString(R.string.downloadSuccess) + Environment.DIRECTORY_DOWNLOADS;
            }
            final String finalMessage = message;
            if (finalMessage != null) {
                // queryStatus runs on the timer thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(ContractDetailActivity.this, finalMessage);
                    }
                });
            }
        }
    }
}
