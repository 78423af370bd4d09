/*
 * Shows one bid's contract detail: the header is filled at once from the BidModel in the Intent,
 * then getDetail fetches a ContractDetailModel that fills the attachment and log lists and may
 * reveal a submit menu item. detailModel and menuItem are shared between the network callback and
 * onCreateOptionsMenu, and both check the other's state so the item ends up right whichever runs
 * first. Attachment downloads first pass through a storage-permission check, with the pending file
 * kept in downloadModel across the request. The DownloadManager status is then checked once, one
 * second after enqueueing, on a Timer thread.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ContractDetailModel;
import com.selvetra.ixreto.model.ContractLogModel;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.model.FileModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class ContractZbfDetailActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult matches to resume a held download.
     */
    private static final int REQUEST_CODE_WRITE_E_STORAGE = 1;

    /**
     * Stores the BidModel under the key "model", which onCreate reads back with
     * getParcelableExtra.
     */
    public static void start(Activity activity, BidModel model){
        Intent intent = new Intent(activity.getApplicationContext(), ContractZbfDetailActivity.class);
        intent.putExtra("model", model);
        activity.startActivity(intent);
    }

    /**
     * With permission already granted the download starts at once; otherwise the file is held in
     * downloadModel until the permission answer arrives.
     */
    public void download(FileModel m){
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadFile(m);
        } else {
            downloadModel = m;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_E_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the live permission state rather than grantResults. When it is granted and a
        // file is pending, that file is downloaded and cleared. When it is granted with nothing
        // pending, the noStoragePermission toast shows. When it is denied nothing happens.
        if (requestCode == REQUEST_CODE_WRITE_E_STORAGE) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if(downloadModel != null){
                    downloadFile(downloadModel);
                    downloadModel = null;
                }else {
                    ToastManager.show(this, R.string.noStoragePermission);
                }
            }
        }
    }

    /**
     * File waiting on the permission answer; null when none is pending.
     */
    private FileModel downloadModel;

    /**
     * Saves the file's full URL into the public Downloads directory under a sanitized name and
     * shows a notification on completion. Any earlier timer is cancelled, so only the latest
     * download's status is checked.
     */
    private void downloadFile(FileModel model) {
        String url = ImageUtil.getFullUrl(model.url);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        final DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(model.name);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toDownloadFileName(model.name));

        final long id = downloadManager.enqueue(request);
        if (downloadTimer != null) {
            downloadTimer.cancel();
        }
        // The task runs once, 1000 ms later, on the Timer's own thread, which is why queryStatus
        // posts its toast to the UI thread.
        downloadTimer = new Timer("s");
        downloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryStatus(id, downloadManager);
            }
        }, 1000);
    }


    /**
     * Keeps the name a single file inside Downloads: "a/b\c.pdf" becomes "a_b_c.pdf", "." becomes
     * "_", ".." becomes "__". Null stays null.
     */
    private static String toDownloadFileName(String name) {
        if (name == null) {
            return null;
        }
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    /**
     * Reads the status row for the given download id. Failed or successful cancels the timer and
     * picks a message. Any other status, or an empty cursor, shows nothing.
     */
    private void queryStatus(long id, DownloadManager downloadManager) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            String touchStr = null;
            if (status == DownloadManager.STATUS_FAILED) {
                touchStr = this.getString(R.string.downloadFail);
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                if (downloadTimer != null) {
                    downloadTimer.cancel();
                }
                // The success text ends with the Downloads directory name.
                touchStr = this.getString(R.string.downloadSuccess) + Environment.DIRECTORY_DOWNLOADS;
            }

            if (touchStr != null) {
                String finalTouchStr = touchStr;
                // Toasts must be shown from the UI thread, and this code is running on the Timer
                // thread.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(ContractZbfDetailActivity.this, finalTouchStr);
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Both views carry their FileModel as a tag, set in setItems. The tv_delete_btn view is
        // relabelled as a download button there, so tapping it downloads the file. Tapping the
        // name opens the file's full URL in WebActivity.
        switch (view.getId()){
            case R.id.tv_delete_btn:{
                Object object = view.getTag();
                FileModel m = (FileModel) object;
                download(m);
            }
            break;
            case R.id.tv_file_name:{
                Object object = view.getTag();
                FileModel model = (FileModel) object;
                RedirectInfo info = new RedirectInfo();
                info.title = getString(R.string.scan_attachment);
                info.url = ImageUtil.getFullUrl(model.url);
                WebActivity.start(this, info);
            }
            break;
        }
    }

    /**
     * Indexed by contract status 0 to 7 in getStatusColor.
     */
    private static final int[] colorIds = new int[]{
            R.color.colorMeb5f62,
            R.color.colorPrimary,
            R.color.colorMf2a653,
            R.color.colorM6dc143,
            R.color.colorMee647f,
            R.color.colorM36b1f5,
            R.color.colorMcdcdcd,
            R.color.colorM03dab1
    };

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
    @ViewInject(R.id.ll_record_container)
    private LinearLayout recordContainer;
    @ViewInject(R.id.iv_head_icon)
    private ImageView headIcon;
    @ViewInject(R.id.ll_file_container)
    private LinearLayout fileContainer;
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    /**
     * Null until onCreateOptionsMenu inflates the menu, which happens only for status 3 or 4.
     */
    private MenuItem menuItem = null;
    /**
     * Null until getDetail succeeds; setItems and the menu logic read it.
     */
    private ContractDetailModel detailModel = null;
    /**
     * Holds the BidModel from the Intent.
     */
    private BidModel contractModel;
    /**
     * Timer for the current download's status check; each new download replaces it.
     */
    private Timer downloadTimer = null;
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_contract_detail_zbf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the title bar's toolbar the action bar, so onCreateOptionsMenu inflates into it.
        setSupportActionBar(titleBar.getToolbar());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Reads detailModel, which is set before the item can be shown. When the detail has no
        // contract yet, a new ContractModel carrying only the biddingsId is passed on.
        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ContractModel contractModel = detailModel.contract;
                if(contractModel == null){
                    contractModel = new ContractModel();
                    contractModel.biddingsId = ContractZbfDetailActivity.this.contractModel.biddingsId;
                }
                SubmitContractActivity.start(ContractZbfDetailActivity.this, contractModel, detailModel.attachments );
                return true;
            }
        });

        // The header views are filled from the Intent's model before any network data arrives.
        contractModel = getIntent().getParcelableExtra("model");
        nameTv.setText(contractModel.name);
        priceTv.setText(String.valueOf(contractModel.amount));
        companyTv.setText(contractModel.projectName);
        contractorTv.setText(contractModel.contractorsName);
        // Tints the flag only when its background is a GradientDrawable, using the colour for the
        // contract status.
        if(flagTv.getBackground() instanceof GradientDrawable){
            ((GradientDrawable) flagTv.getBackground()).setColor(getStatusColor(contractModel.contractStatus));
        }
        GlideApp.with(this).load(ImageUtil.getFullUrl(contractModel.picture)).into(headIcon);
        getDetail();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu exists only for status 3 or 4. The item shows only once the detail is loaded
        // with userTypeflag 1; if the detail is still loading, getDetail reveals the item later.
        if(contractModel.contractStatus == 3 || contractModel.contractStatus == 4) {
            getMenuInflater().inflate(R.menu.submit_contract, menu);
            menuItem = menu.findItem(R.id.submit_contract);
            if(detailModel == null){
                menuItem.setVisible(false);
            }else {

                menuItem.setVisible(detailModel.userTypeflag == 1);
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the progress dialog, runs the request on the io scheduler and handles the result on
     * the main thread. On success it stores the detail, may show the menu item and builds the
     * lists. On error it dismisses the dialog and shows a network toast.
     */
    private void getDetail(){
        showCustomDialog();
        RetrofitClient.getNetworkService().getContractDetail(contractModel.biddingsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ContractDetailModel>() {
                    @Override
                    public void accept(ContractDetailModel model, String message) {
                        dismissCustomDialog();
                        detailModel = model;
                        // menuItem is null when the status is not 3 or 4, or when the menu is not
                        // built yet; in that case onCreateOptionsMenu reads detailModel itself.
                        if(menuItem != null && model.userTypeflag == 1){
                            menuItem.setVisible(true);
                        }
                        setItems();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(ContractZbfDetailActivity.this, throwable);
                    }
                });
    }

    /**
     * Appends rows to the file and record containers without clearing them first.
     */
    private void setItems(){
        if(detailModel == null) return;
        // The detail's contractor name replaces the Intent's value only when it is non-empty.
        if(!TextUtils.isEmpty(detailModel.contractor)){
            contractorTv.setText(detailModel.contractor);
        }

        // Each attachment row reuses the item_attachment delete button as a download button. Both
        // clickable views are tagged with the FileModel for onClick.
        for(FileModel m: detailModel.attachments){
            View itemView = View.inflate(this, R.layout.item_attachment, null);
            TextView deleteBtn = (TextView) itemView.findViewById(R.id.tv_delete_btn);
            deleteBtn.setText(R.string.download);
            deleteBtn.setTag(m);
            deleteBtn.setOnClickListener(this);
            deleteBtn.setVisibility(View.VISIBLE);
            TextView fileNameTv = (TextView) itemView.findViewById(R.id.tv_file_name);
            fileNameTv.setText(m.name);
            fileNameTv.setTag(m);
            fileNameTv.setOnClickListener(this);
            fileContainer.addView(itemView);
        }



        // With no logs, one placeholder row is added and the loop below adds nothing.
        if(detailModel.logs.size() < 1){
            View itemView = View.inflate(this, R.layout.item_contract_empty, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            nameTv.setText(R.string.just_empty_record);
            recordContainer.addView(itemView);
        }

        for (ContractLogModel logModel: detailModel.logs){
            View item = View.inflate(this, R.layout.item_contract_log, null);
            TextView nameTv = (TextView) item.findViewById(R.id.tv_name);
            TextView statusTv = (TextView) item.findViewById(R.id.tv_status);
            TextView dateTv = (TextView) item.findViewById(R.id.tv_date);
            TextView remarkTv = (TextView) item.findViewById(R.id.tv_remark);
            nameTv.setText(logModel.roleName);
            // Status 0 shows "agree"; any other value shows "rebut".
            statusTv.setText(logModel.status == 0 ? R.string.agree : R.string.rebut);
            dateTv.setText(DateUtil.timeFormat(logModel.updateTime, "yyyy-MM-dd HH:mm"));
            remarkTv.setText(logModel.summary);
            recordContainer.addView(item);
        }
    }

    /**
     * Example: status 2 gives colorMf2a653, while -1 or 9 fall back to colorM36b1f5. On API 23 and
     * above Context.getColor resolves the colour; older versions use Resources.getColor.
     */
    private int getStatusColor(int status) {
        int id = R.color.colorM36b1f5;
        if(status >= 0 && status < colorIds.length){
            id = colorIds[status];
        }

        if(Build.VERSION.SDK_INT >= 23){
            return getColor(id);
        }else {
            return getResources().getColor(id);
        }
    }

    /**
     * Any RESULT_OK, whatever the request code, hides the submit item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            menuItem.setVisible(false);
        }
    }
}
