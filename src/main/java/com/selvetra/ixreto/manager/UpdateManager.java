package com.selvetra.ixreto.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HRApplication;
import com.selvetra.ixreto.model.VersionModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.util.PathUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Downloads the package of a newer version (MainActivity has already compared it with the
 * installed one) into PathUtil.DIR_APK, showing the progress, then hands it to the installer.
 */
public class UpdateManager {
    // MainActivity.onRequestPermissionsResult 处理此请求码
    private static final int REQUEST_CODE_INSTALL_PACKAGES = 60000;

    private Activity activity;
    private VersionModel versionModel;
    private File apkFile;

    private Dialog downloadDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private Disposable disposable;

    public UpdateManager(Activity activity, VersionModel versionModel) {
        this.activity = activity;
        this.versionModel = versionModel;
        // The file is named by version, so downloading the same version again overwrites it.
        this.apkFile = new File(PathUtil.DIR_APK, "hr_" + versionModel.versionNo + ".apk");
    }

    /**
     * The app's FileProvider (manifest), also used by the image pickers for camera files.
     */
    public static String getFileProviderAuthority() {
        // This must equal the provider authority in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        return HRApplication.getContext().getPackageName() + ".fileprovider";
    }

    public void showDownloadDialog() {
        showDownloadDialog(null);
    }

    /**
     * Starts the download at once. The dialog stays up after the installer is opened; it closes
     * only through its cancel button (which also stops a running download) or when the download
     * fails, and dismissListener is told either way.
     */
    public void showDownloadDialog(DialogInterface.OnDismissListener dismissListener) {
        downloadDialog = new Dialog(activity, R.style.dialog);
        downloadDialog.setContentView(R.layout.dialog_update_download);
        // Back and outside touches cannot close the dialog, so the cancel button is the only way
        // out while it runs.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.pb_update_download);
        progressText = (TextView) downloadDialog.findViewById(R.id.tv_update_progress);
        downloadDialog.findViewById(R.id.tv_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispose first, so writeApk stops at its next read and no later result touches
                // the dismissed dialog. dismiss() then calls dismissListener.
                disposable.dispose();
                downloadDialog.dismiss();
            }
        });
        // Set before show(), so it also fires when a failure dismisses the dialog.
        downloadDialog.setOnDismissListener(dismissListener);
        downloadDialog.show();
        // Started only after the views are looked up, because the subscribers write to them.
        download();
    }

    private void download() {
        // subscribe() returns at once on this thread, so disposable is set before the cancel
        // button can be clicked.
        disposable = RetrofitClient.getDownloadService().getImage(versionModel.downloadUrl)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Response<ResponseBody>, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(final Response<ResponseBody> response) {
                        // writeApk runs on the io thread the response arrived on. Any exception it
                        // throws reaches the error consumer.
                        return Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                writeApk(response, emitter);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer progress) {
                        // On the main thread because of observeOn.
                        progressBar.setProgress(progress);
                        progressText.setText(progress + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        ToastManager.show(activity, R.string.downloadFail);
                        // Dismissing also tells dismissListener. A partly written file stays on
                        // disk.
                        downloadDialog.dismiss();
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        // Reached only after the file is closed and 100 emitted; never after a
                        // cancel.
                        installApk();
                    }
                });
    }

    /**
     * Runs on the io thread. Emits the percentage as it changes (only when the length is known)
     * and 100 at the end; stops early once the download is cancelled.
     */
    private void writeApk(Response<ResponseBody> response, ObservableEmitter<Integer> emitter) throws IOException {
        ResponseBody body = response.body();
        // A non-2xx reply or missing body ends in the error path with its HTTP code.
        if (!response.isSuccessful() || body == null) {
            throw new IOException("download failed: HTTP " + response.code());
        }
        // -1 when the server sends no length; then only the final 100 is shown.
        long total = body.contentLength();
        // The folder must exist before FileOutputStream opens the file, or opening fails.
        PathUtil.mkdirs(PathUtil.DIR_APK);
        InputStream is = body.byteStream();
        OutputStream os = new FileOutputStream(apkFile);
        try {
            byte[] buffer = new byte[8192];
            long written = 0;
            int lastProgress = -1;
            int len;
            while ((len = is.read(buffer)) != -1) {
                // Checked after each read. A cancel returns without onComplete and leaves a
                // partial file, and finally still closes both streams.
                if (emitter.isDisposed()) {
                    return;
                }
                os.write(buffer, 0, len);
                written += len;
                if (total > 0) {
                    // Long arithmetic, multiply before divide: 5,000,000 of 20,000,000 bytes gives
                    // 25.
                    int progress = (int) (written * 100 / total);
                    // Emits only when the percentage changes, at most about 101 updates instead of
                    // one per 8 KB.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        emitter.onNext(progress);
                    }
                }
            }
        } finally {
            os.close();
            body.close();
        }
        // Sent even when the length was unknown, so the bar always ends full.
        emitter.onNext(100);
        emitter.onComplete();
    }

    /**
     * From Android 8 the app must be allowed to install packages; without that the permission is
     * requested and MainActivity calls this again with the result.
     */
    public void installApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            // The result goes to MainActivity under code 60000. Nothing is installed on this call.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_CODE_INSTALL_PACKAGES);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file:// uri cannot leave the app, so the installer gets a content uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(activity, getFileProviderAuthority(), apkFile);
            // Lets the installer read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7 a file uri can be passed as it is.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }
}
