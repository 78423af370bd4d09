/*
 * Edits a contract's name and attachment list and submits it. onCreate copies the ContractModel
 * and the incoming attachments. Each file picked from the system chooser is copied into the cache
 * directory and uploaded to Qiniu with a token from the backend. The upload is then added as a
 * FileModel holding the file name and the returned key, while each delete removes one entry, and
 * setFiles redraws the rows after every change. submit joins the attachments into one string,
 * sends it with the name and ids through submitContract, and finishes with RESULT_OK on success.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.model.FileModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 总包方提交合同：合同名称和附件，新合同只带 biddingsId，已有合同再带 id。
 * 提交成功后以 RESULT_OK 返回。
 */
public class SubmitContractActivity extends HRBaseActivity implements View.OnClickListener {

    /**
     * start always uses this code, so the caller receives 1 in its onActivityResult.
     */
    private static final int REQUEST_CODE_SUBMIT = 1;
    private static final int REQUEST_CODE_PICK_FILE = 2;

    @ViewInject(R.id.et_name)
    private EditText nameInput;
    @ViewInject(R.id.ll_file_container)
    private LinearLayout fileContainer;
    @ViewInject(R.id.tv_add_attachment)
    private View addBtn;
    @ViewInject(R.id.tv_btn_submit)
    private View submitBtn;

    private ContractModel contractModel;
    /**
     * Working list: the incoming attachments plus uploads minus deletes; submit sends this list,
     * and the caller's list is not written back.
     */
    private ArrayList<FileModel> attachments = new ArrayList<>();

    /**
     * The result reaches the calling activity under REQUEST_CODE_SUBMIT.
     */
    public static void start(Activity activity, ContractModel model, ArrayList<FileModel> attachments) {
        Intent intent = new Intent(activity.getApplicationContext(), SubmitContractActivity.class);
        intent.putExtra("model", model);
        intent.putParcelableArrayListExtra("attachments", attachments);
        activity.startActivityForResult(intent, REQUEST_CODE_SUBMIT);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_submit_contract);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required: onCreate and submit read its fields with no null check.
        contractModel = getIntent().getParcelableExtra("model");
        // An absent list leaves attachments empty.
        ArrayList<FileModel> list = getIntent().getParcelableArrayListExtra("attachments");
        if (list != null) {
            attachments.addAll(list);
        }
        nameInput.setText(contractModel.name);
        setFiles();

        addBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void setFiles() {
        // Rows are rebuilt from scratch, so the view mirrors attachments after each add or delete.
        fileContainer.removeAllViews();
        for (FileModel m : attachments) {
            View itemView = View.inflate(this, R.layout.item_attachment, null);
            TextView deleteBtn = itemView.findViewById(R.id.tv_delete_btn);
            // The tag ties each delete button to its FileModel so that onClick can find the entry
            // to remove.
            deleteBtn.setTag(m);
            deleteBtn.setOnClickListener(this);
            deleteBtn.setVisibility(View.VISIBLE);
            TextView fileNameTv = itemView.findViewById(R.id.tv_file_name);
            fileNameTv.setText(m.name);
            fileContainer.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete_btn:
                // remove(Object) drops the first element equal to the tag, then the rows are
                // redrawn.
                attachments.remove((FileModel) v.getTag());
                setFiles();
                break;
            case R.id.tv_add_attachment:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
                break;
            case R.id.tv_btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a result with no Uri does nothing.
        if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file == null) {
                ToastManager.show(this, R.string.attachment_upload_fail);
                return;
            }
            upload(file);
        }
    }

    /**
     * 选中的文件复制到缓存目录，保留原文件名，上传时用
     */
    private File copyToCache(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // getColumnIndex gives -1 when the display-name column is missing, so the name is read
            // only when the column exists and there is a first row.
            if (cursor.moveToFirst() && index >= 0) {
                name = cursor.getString(index);
            }
            cursor.close();
        }
        // Falls back to the Uri's last path segment when no display name was found.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // Keeps only the text after the last '/': "docs/plan.pdf" becomes "plan.pdf", and a name
        // with no slash gives lastIndexOf -1 and stays whole.
        name = name.substring(name.lastIndexOf('/') + 1);

        File dir = new File(getCacheDir(), "attachment");
        dir.mkdirs();
        // A later pick with the same name overwrites the earlier cached copy.
        File file = new File(dir, name);
        // try-with-resources closes both streams, and the loop copies 8 KB chunks until read
        // returns -1.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any failure, including a null input stream or a read or write error, returns null,
            // and the caller shows the upload-failure toast.
            return null;
        }
        return file;
    }

    /**
     * 上传到七牛，返回的 key 作为附件地址
     */
    private void upload(final File file) {
        // The dialog stays open through the token request and the upload, and each outcome closes
        // it.
        showCustomDialog(false);
        getCompositeDisposable().add(RetrofitClient.getNetworkService().getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String token, String msg) {
                        Configuration config = new Configuration.Builder()
                                .zone(new AutoZone(true, null))
                                .build();
                        // A null key lets the storage service name the object, and that name is
                        // read from the response's "key" field as the attachment address.
                        new UploadManager(config).put(file, null, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                dismissCustomDialog();
                                String url = response == null ? null : response.optString("key");
                                if (TextUtils.isEmpty(url)) {
                                    ToastManager.show(SubmitContractActivity.this, R.string.attachment_upload_fail);
                                    return;
                                }
                                FileModel m = new FileModel();
                                // The shown and submitted name is the cached copy's name, that is,
                                // the display name after stripping.
                                m.name = file.getName();
                                m.url = url;
                                attachments.add(m);
                                setFiles();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SubmitContractActivity.this, throwable);
                    }
                }));
    }

    private void submit() {
        // The name is trimmed, so whitespace alone counts as empty.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            ToastManager.show(this, R.string.full_name_need);
            return;
        }
        // 附件按“文件名:地址”用“;”连接，同工资款附件的格式
        StringBuilder files = new StringBuilder();
        // Two attachments a.pdf with key k1 and b.jpg with key k2 give "a.pdf:k1;b.jpg:k2", and no
        // attachments give an empty string.
        for (FileModel m : attachments) {
            if (files.length() > 0) {
                files.append(";");
            }
            files.append(m.name).append(":").append(m.url);
        }
        Map<String, String> params = new HashMap<>();
        // The id is sent only when the contract already has one, so a request for a new contract
        // carries biddingsId but no id.
        if (!TextUtils.isEmpty(contractModel.id)) {
            params.put("id", contractModel.id);
        }
        params.put("biddingsId", contractModel.biddingsId);
        params.put("name", name);
        params.put("attachments", files.toString());

        showCustomDialog(false);
        getCompositeDisposable().add(RetrofitClient.getNetworkService().submitContract(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object data, String msg) {
                        dismissCustomDialog();
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SubmitContractActivity.this, throwable);
                    }
                }));
    }
}
