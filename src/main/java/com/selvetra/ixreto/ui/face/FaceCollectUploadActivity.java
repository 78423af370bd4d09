/*
 * Uploads a captured face photo for a member and records it on the server in three chained steps:
 * fetch an upload token, store the local file with the Qiniu UploadManager under a generated key
 * plus ".jpg", then send that key as the member's faceId through modifyUserInfoByManager. Only
 * after that last call succeeds is the uploaded image shown, isSuccess set and the updated member
 * set as the activity result. A failure at the token, storage or update step dismisses the
 * progress dialog, shows a message and finishes the screen. The sign button then opens the
 * contract notice screen for request 905, whose OK result is passed straight back to this screen's
 * caller.
 */
package com.selvetra.ixreto.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.utils.ActivityControl;
import com.selvetra.ixreto.utils.PrimaryKey;
import com.selvetra.ixreto.widget.SSOperationDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class FaceCollectUploadActivity extends HRBaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_face_image) private ImageView faceView;
    @ViewInject(R.id.btn_face_sign_contract) private Button signContract;
    @ViewInject(R.id.btn_face_back_to_list) private Button backToListBtn;
    @ViewInject(R.id.tv_face_ok_info) private TextView tvFaceOkInfo;
  @ViewInject(R.id.tv_status_info) private TextView tvStatusInfo;

  /**
   * Both extras are read back in onCreate under these same keys.
   */
  public static void start(Activity act, MemberModel memberModel, String fileName){
        Intent intent = new Intent(act.getApplicationContext(), FaceCollectUploadActivity.class);
        intent.putExtra("memberModel", memberModel );
        intent.putExtra("filePath", fileName );
        act.startActivity(intent);
    }
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_face_collect_upload);
    }

    private static final int REQUEST_CODE_CAMERA = 0;
    public String faceId;

    private MemberModel memberModel = null;
    private String mLocalFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.getInstance().add(this);

        Intent intent=getIntent();

        mLocalFilePath = intent.getStringExtra("filePath");


        memberModel = intent.getParcelableExtra("memberModel");
        // A member who has already signed sees the success text at once and gets no sign button;
        // the upload below still runs.
        if(memberModel.signed){
          tvFaceOkInfo.setVisibility(View.VISIBLE);
          tvStatusInfo.setVisibility(View.INVISIBLE);
          signContract.setVisibility(View.INVISIBLE);
        }


        signContract.setOnClickListener(this);
        backToListBtn.setOnClickListener(this);

        // Starts the token, upload and update chain. With an empty or missing file path it returns
        // before showing the dialog, so isSuccess stays false and the sign button only shows the
        // retry message.
        uploadImage();



        // Makes the image view square at 70% of the screen width, e.g. a 1080 px wide screen gives
        // 756 × 756. The existing params are edited in place while still in onCreate, before the
        // first layout pass.
        ViewGroup.LayoutParams lp = faceView.getLayoutParams();
        lp.width = (int)(ScreenUtils.getScreenWidth(this)*0.7);
        lp.height = lp.width ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityControl.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face_back_to_list:
                finish();
                break;

            case R.id.btn_face_sign_contract:
                // isSuccess starts false and is set true only when the faceId update succeeds,
                // so this check blocks until then.
                if(!isSuccess){
                    ToastManager.show(this, R.string.img_upload_fail_retry_again);
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), SignContractNoticeActivity.class);
                intent.putExtra("memberModel", memberModel );
                startActivityForResult(intent, 905);
                break;
        }
    }

    /**
     * Set true when the faceId update succeeds.
     */
    private boolean isSuccess = false;

    /**
     * Dismissing can throw IllegalArgumentException, for example when the dialog's window is no
     * longer attached; it is logged and ignored so the callback that called this carries on.
     */
    private void dismissFaceUploadDialog(){
        try{
            SSOperationDialog.getInstance().dismissFaceUploadDialog();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }


    /**
     * Saves the stored object's key as the member's faceId. On success the bare key goes to
     * memberModel.faceId, while faceId and memberModel.picture get key + ".jpg" (key K gives
     * faceId K and picture K.jpg), and the image is loaded from ImageUtil.getFullUrl of that name.
     */
    private void updateHeadIcon(final String key, final String fileName){

        Map<String, Object> params = new NetParams.Builder()
                .addParam("userId", memberModel.userId)
                .addParam("type", memberModel.type)
                .addParam("faceId", key)
                .create();

        RetrofitClient.getNetworkService().modifyUserInfoByManager(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<Object>() {
                    @Override
                    public void accept(Object o, String s) {
                        dismissFaceUploadDialog();
                        faceId = key+ ".jpg";

                        GlideApp.with(FaceCollectUploadActivity.this).load(ImageUtil.getFullUrl(faceId)).into(faceView);

                        isSuccess = true;
                        tvFaceOkInfo.setVisibility(View.VISIBLE);
                        if(null != memberModel){
                            memberModel.faceId = key ;
                            memberModel.picture = faceId;

                            // The OK result is set now, so the updated member is returned if the
                            // user leaves with the back-to-list button; a later 905 result
                            // replaces it.
                            Intent intent = new Intent();
                            intent.putExtra("memberModel", memberModel );
                            setResult(Activity.RESULT_OK, intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        dismissFaceUploadDialog();
                        // Any update error ends the screen after the network error toast.
                        RetrofitClient.toastNetError(FaceCollectUploadActivity.this, throwable);
                        finish();
                    }
                });


    }

    /**
     * Stores the file as key + ".jpg", with key from PrimaryKey.get(). Success is judged only by a
     * non-empty "key" field in the JSON response, not by ResponseInfo; a null response counts as
     * failure.
     */
    private void qiNiuUploadImage(final File file, String token) {
        final String key = PrimaryKey.get().toString();

        final File thumbFile = new File(file.getAbsolutePath());


      AutoZone autoZone = new AutoZone(true, null);
       Configuration config = new Configuration.Builder().zone(autoZone).build();
        UploadManager uploadManager = new UploadManager(config);

        uploadManager.put(thumbFile, key + ".jpg", token, new UpCompletionHandler() {
            @Override
            public void complete(String key1, ResponseInfo info, JSONObject response) {
                Log.d("hrapp", key1 + info + response);

                String hashKey = null;
                if(response != null){
                    hashKey = response.optString("key");
                }

                if(hashKey == null || hashKey.isEmpty()){
                    dismissFaceUploadDialog();
                    ToastManager.show(FaceCollectUploadActivity.this, R.string.img_upload_fail);
                    finish();
                }else{
                    // updateHeadIcon gets the locally generated key, not key1 from the callback.
                    // The local file is deleted right after that request is issued, without
                    // waiting for its reply.
                    updateHeadIcon(key, file.getName());
                    file.delete();
                }
            }
        }, null);
    }





    /**
     * Gets a fresh upload token and hands it, with the file, to qiNiuUploadImage; observeOn puts
     * both callbacks on the main thread.
     */
    private void uploadImage() {

    if (TextUtils.isEmpty(mLocalFilePath)) {
      return;
    }
    final File file = new File(mLocalFilePath);
    if(!file.exists()){
      return;
    }

    // Shown before any network call and dismissed by whichever step ends the chain.
    SSOperationDialog.getInstance().showFaceUploadDialog(this);

    RetrofitClient.getNetworkService().getQiNiuToken()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new ZrConsumer<String>() {
        @Override
        public void accept(String t, String msg) {
          qiNiuUploadImage(file, t);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          dismissFaceUploadDialog();
          RetrofitClient.toastNetError(FaceCollectUploadActivity.this, throwable);
          finish();
        }
      });
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the notice screen (request 905) are used: its data replaces this
        // screen's result and the screen closes, so the OK travels back one more level.
        if(resultCode != Activity.RESULT_OK) return;
      if (requestCode == 905) {
        setResult(Activity.RESULT_OK, data);
        finish();
      }

    }
}
