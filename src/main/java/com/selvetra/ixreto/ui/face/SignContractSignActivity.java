/*
 * Captures a handwritten signature, uploads it as an image and records it against a contract, then
 * opens the signed contract file. Submit saves the SignatureView as a PNG in the cache directory,
 * named after the userId. uploadImage fetches an upload token, qiNiuUploadImage sends the file to
 * Qiniu storage, and the returned key goes to upLoadQiniuKey, which posts it with the contract,
 * project, biddings, user and company ids. On success the member is marked as signed with the
 * returned contract url and placed in the result. showSignSuccess then downloads that file and
 * opens it in the QbSdk file reader. The progress dialog shown in uploadImage is dismissed at each
 * failure point and when signing succeeds.
 */
package com.selvetra.ixreto.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.utils.DownloadUtils;
import com.selvetra.ixreto.widget.SignatureView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignContractSignActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.sv_user_sign_img)
    private SignatureView sv;
    @ViewInject(R.id.btn_sign_reset)
    private Button btnSignReset;
    @ViewInject(R.id.btn_sign_submit)
    private Button btnSignSubmit;
    @ViewInject(R.id.tv_user_name)
    private TextView tvUserName;
    @ViewInject(R.id.ll_sign_container)
    private View signContainer;
    @ViewInject(R.id.rl_sign_success_container)
    private View signSuccessContainer;
    @ViewInject(R.id.btn_face_back_to_list)
    private Button btnBack;
    @ViewInject(R.id.btn_preview_contract)
    private Button btnPreviewContract;

    private MemberModel memberModel = null;
    private ContractModel contractModel = null;
    private String companyId;

    /**
     * Posting through this main-looper handler means opening the reader does not depend on which
     * thread DownloadUtils calls onSuccess on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_sign_contract_sign);
    }

    /**
     * Puts only the member and contract extras. onCreate also reads "companyId", which is null
     * unless the launching intent adds it.
     */
    public static void start(Activity activity, MemberModel memberModel, ContractModel contractModel) {
        Intent intent = new Intent(activity.getApplicationContext(), SignContractSignActivity.class);
        intent.putExtra("memberModel", memberModel);
        intent.putExtra("contractModel", contractModel);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        memberModel = intent.getParcelableExtra("memberModel");
        contractModel = intent.getParcelableExtra("contractModel");
        companyId = intent.getStringExtra("companyId");
        btnSignReset.setOnClickListener(this);
        btnSignSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPreviewContract.setOnClickListener(this);
        // memberModel must be present in the intent; its name is shown above the signature pad.
        tvUserName.setText(memberModel.name);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void upLoadQiniuKey(String key, String fileName) {
        Map<String, Object> params = new NetParams.Builder()
                .addParam("contractId", contractModel.id)
                .addParam("projectId", memberModel.projectId)
                .addParam("biddingsId", memberModel.biddingsId)
                .addParam("userId", memberModel.userId)
                .addParam("signUrl", key)
                .addParam("companyId", companyId)
                .create();
        // Sends the uploaded image key as signUrl; the string returned on success is treated as
        // the signed contract's key.
        RetrofitClient.getNetworkService().signContract(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String message) {
                        dismissCustomDialog();
                        // Hides the signature pad and shows the success panel, which holds the
                        // back and preview buttons.
                        signSuccessContainer.setVisibility(View.VISIBLE);
                        signContainer.setVisibility(View.GONE);
                        Toast.makeText(SignContractSignActivity.this, R.string.sign_success, Toast.LENGTH_SHORT).show();
                        // Updates the shared memberModel so that both the result intent and the
                        // preview button see the signed state and the new contract url.
                        memberModel.contractUrl = s;
                        memberModel.signed = true;
                        Intent intent = new Intent();
                        intent.putExtra("memberModel", memberModel);
                        // The result is set here, but the screen stays open until the user presses
                        // the back-to-list button.
                        setResult(RESULT_OK, intent);
                        showSignSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SignContractSignActivity.this, throwable);
                    }
                });
    }

    private void showSignSuccess(String key) {
        // The key is relative, so getFullUrl turns it into a download url; the file is saved under
        // the cache directory and a dialog covers the download.
        final String fileUrl = ImageUtil.getFullUrl(key);
        File cacheDir = StorageUtils.getCacheDirectory(this);
        String path = cacheDir.getAbsolutePath();
        showCustomDialog();
        DownloadUtils.getObj().getFileByUrl(fileUrl, key, path, new DownloadUtils.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                dismissCustomDialog();
                final String filePath = file.getAbsolutePath();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("style", "1");
                        params.put("local", "true");
                        final String path = filePath;
                        // Opens the downloaded local file in the QbSdk reader; the reader's
                        // callback value is ignored.
                        QbSdk.openFileReader(SignContractSignActivity.this, path, params, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object o) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure() {
                dismissCustomDialog();
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    private void qiNiuUploadImage(final File file, String token) {
        File saveFile = new File(file.getAbsolutePath());
        // AutoZone lets the SDK resolve the upload zone instead of fixing one in the
        // configuration.
        AutoZone autoZone = new AutoZone(true, null);
        Configuration configuration = new Configuration.Builder()
                .zone(autoZone)
                .build();
        UploadManager uploadManager = new UploadManager(configuration);
        // A null key is passed, so the stored key is read from the response JSON and not chosen
        // here.
        uploadManager.put(saveFile, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                Log.d("zhuren", s + responseInfo + jsonObject);
                String key = null;
                if (jsonObject != null) {
                    key = jsonObject.optString("key");
                }
                // optString returns an empty string when "key" is missing, and jsonObject is null
                // when there is no JSON body, so both cases count as a failed upload.
                if (key == null || key.isEmpty()) {
                    dismissCustomDialog();
                    ToastManager.show(SignContractSignActivity.this, R.string.img_upload_fail);
                    return;
                }
                // The dialog opened in uploadImage is still showing and is closed by
                // upLoadQiniuKey's callbacks.
                upLoadQiniuKey(key, file.getName());
            }
        }, null);
    }

    private void uploadImage(String filePath) {
        // An empty path or a missing file returns without any dialog or message.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        showCustomDialog();
        RetrofitClient.getNetworkService().getQiNiuToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<String>() {
                    @Override
                    public void accept(String s, String message) {
                        // The token is used directly for the upload; the dialog stays open until
                        // the upload or the signing call finishes.
                        qiNiuUploadImage(file, s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(SignContractSignActivity.this, throwable);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_reset:
                sv.clear();
                break;
            case R.id.btn_sign_submit:
                File cacheDir = StorageUtils.getCacheDirectory(this);
                // The file is named after the userId, so repeated submits overwrite the same file.
                String path = cacheDir.getAbsolutePath() + "/" + memberModel.userId + ".png";
                boolean hasSign = sv.save(path);
                // A false return from save is treated as no signature, so the user is asked to
                // sign first.
                if (!hasSign) {
                    Toast.makeText(this, R.string.sign_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadImage(path);
                break;
            case R.id.btn_face_back_to_list:
                this.finish();
                break;
            case R.id.btn_preview_contract:
                // Previews the contractUrl that upLoadQiniuKey set after signing, or whatever url
                // the member arrived with.
                showSignSuccess(memberModel.contractUrl);
                break;
            default:
                break;
        }
    }


}
