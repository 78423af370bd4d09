/*
 * Shows the details of one inspection or patrol record and lets the current user review it or go
 * on to rectify it. onCreate reads the record id from the launching intent, and getDetail fetches
 * the record off the main thread and passes it to setData on the main thread. setData fills the
 * header fields, the image banner, the rectification section and the review list. A successful
 * review calls getDetail again, so setData must rebuild its lists rather than append to them.
 * Images in both the banner and the rectification grid open in PhotoViewActivity at the tapped
 * position.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.glide.GlideApp;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.InspectDetailModel;
import com.selvetra.ixreto.model.InspectReviewModel;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrFunc;
import com.selvetra.ixreto.ui.PhotoViewActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.util.DateUtil;
import com.selvetra.ixreto.util.ImageUtil;
import com.selvetra.ixreto.util.ScreenUtils;
import com.selvetra.ixreto.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TourDetailActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.tv_user)
    private TextView userTv;
    @ViewInject(R.id.tv_time)
    private TextView timeTv;
    @ViewInject(R.id.tv_project)
    private TextView projectTv;
    @ViewInject(R.id.tv_area)
    private TextView areaTv;
    @ViewInject(R.id.tv_area_title)
    private TextView areaTitleTv;
    @ViewInject(R.id.tv_result)
    private TextView resultTv;
    @ViewInject(R.id.tv_remark)
    private TextView remarkTv;
    @ViewInject(R.id.mz_banner_view)
    private MZBannerView<String> bannerView;
    @ViewInject(R.id.tv_check_btn)
    private TextView checkBtn;
    @ViewInject(R.id.btn_rectify_go)
    private Button btnRectifyGo;
    @ViewInject(R.id.gl_rectify_image_container)
    private GridLayout imageContainer;
    @ViewInject(R.id.text_rectify_result)
    private TextView textRectifyResult;
    @ViewInject(R.id.text_rectify_note)
    private TextView textRectifyNote;
    @ViewInject(R.id.text_rectify_user)
    private TextView textRectifyUser;
    @ViewInject(R.id.text_rectify_time)
    private TextView textRectifyTime;
    @ViewInject(R.id.text_rectify_team)
    private TextView textRectifyTeam;
    @ViewInject(R.id.layout_rectify_content)
    private LinearLayout layoutRectifyContent;
    @ViewInject(R.id.ll_area_layout)
    private View areaLayout;
    @ViewInject(R.id.tv_point)
    private TextView pointTv;
    @ViewInject(R.id.ll_point_layout)
    private LinearLayout pointContaienr;
    @ViewInject(R.id.ll_review_container)
    private LinearLayout reviewContaienr;

    /**
     * Record id used by both network calls and passed to the rectify screen; onCreate overwrites
     * this default with the intent extra, which is null if the caller did not supply "id".
     */
    private String id = "";

    /**
     * Entry point for other screens; the id goes in under the "id" extra that onCreate reads back.
     */
    public static void start(Activity activity, String id){
        Intent intent = new Intent(activity.getApplicationContext(),TourDetailActivity.class);
        intent.putExtra("id",id);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_tour_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = getIntent().getStringExtra("id");
        titleBar.setTitle("");

        getDetail();
    }

    /**
     * Fetches on the io scheduler and switches to the main thread before the ZrFunc mapping and
     * the callbacks, so setData can touch views. On failure the error goes to
     * RetrofitClient.toastNetError and the views keep their current contents. The disposable is
     * added to the base activity's composite disposable.
     */
    private void getDetail(){
        Disposable disposable = RetrofitClient.getNetworkService().getInspectDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ZrFunc<InspectDetailModel>())
                .subscribe(new Consumer<Result<InspectDetailModel>>() {
                    @Override
                    public void accept(Result<InspectDetailModel> res) throws Exception {
                        setData(res.data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RetrofitClient.toastNetError(TourDetailActivity.this, throwable);
                    }
                });
        getCompositeDisposable().add(disposable);
    }

    /**
     * Binds every field of the record; it may run more than once per screen, because a review
     * triggers another fetch.
     */
    private void setData(final InspectDetailModel model){
        userTv.setText(model.realname);
        timeTv.setText(model.createTime);
        projectTv.setText(model.projectName);
        // The location row prefers the area name. It falls back to the device name and relabels
        // the title to match, and hides the whole row if both are empty. When an area is shown,
        // the title keeps its layout text.
        if (!TextUtils.isEmpty(model.areaName)){
             areaTv.setText(model.areaName);
        } else if (!TextUtils.isEmpty(model.deviceName)){
            areaTv.setText(model.deviceName);
            areaTitleTv.setText("设备：");
        } else {
            areaLayout.setVisibility(View.GONE);
        }
        if (model.type == 1) {//巡视
            titleBar.setTitle(R.string.tour_scan);
        } else {//巡检
            titleBar.setTitle(R.string.inspect_scan);
        }
        // Result codes "1", "2" and "3" map to normal, error and warning; any other value leaves
        // the text view as it was.
        if ("1".equals(model.result)){
            resultTv.setText(R.string.normal);
        } else if ("2".equals(model.result)){
            resultTv.setText(R.string.error);
        } else if ("3".equals(model.result)){
            resultTv.setText(R.string.warn);
        }
        remarkTv.setText(model.remark);
        // The click index from the banner is the page position, so PhotoViewActivity opens the
        // same image in the full list.
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                PhotoViewActivity.start(TourDetailActivity.this,model.images,i);
            }
        });
        bannerView.setPages(model.images, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        // The review button is only made visible and clickable when the server marks the record as
        // reviewable (check == 1).
        if (model.check == 1){
            checkBtn.setVisibility(View.VISIBLE);
            checkBtn.setOnClickListener(this);
        }
        // isRectify 1 offers the rectify button in place of the result text. With 2, the finished
        // rectification details are shown. Any other value leaves the layout defaults.
        if (model.isRectify == 1) {
            textRectifyResult.setVisibility(View.GONE);
            btnRectifyGo.setVisibility(View.VISIBLE);
            btnRectifyGo.setOnClickListener(this);
        } else if (model.isRectify == 2){
            textRectifyResult.setText("已整改");
            layoutRectifyContent.setVisibility(View.VISIBLE);
            textRectifyUser.setText(model.userName);
            textRectifyNote.setText(model.rectifyRemark);
            textRectifyTime.setText(DateUtil.timeFormat(model.rectifyDate));
            textRectifyTeam.setText(model.rectifyTeam);
            // Cleared first so a repeated setData after a review does not duplicate the grid.
            imageContainer.removeAllViews();
            if (model.rectifyImages.size() > 0){
                // Three square cells share the screen width minus a 120 dp margin. For example, a
                // 1080 px screen with the margin converting to 360 px gives cells of (1080 - 360)
                // / 3 = 240 px.
                int width = ScreenUtils.getScreenWidth(this)  - ScreenUtils.dip2px(this,120);
                width = width / 3;
                int i = 0;
                for (String url : model.rectifyImages){
                    RelativeLayout itemView = (RelativeLayout) View.inflate(this,R.layout.item_grid_image,null);
                    ImageView imageView = itemView.findViewById(R.id.iv_image);
                    ImageView deleteIv = itemView.findViewById(R.id.iv_delete);
                    // The tag holds this image's position in rectifyImages, because the click
                    // listener needs to know which image was tapped.
                    imageView.setTag(i);
                    i++;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = (int) v.getTag();
                            PhotoViewActivity.start(TourDetailActivity.this,model.rectifyImages,index);
                        }
                    });
                    // The shared grid item layout has a delete icon, which this read-only view
                    // hides.
                    deleteIv.setVisibility(View.GONE);
                    GlideApp.with(this).load(ImageUtil.getFullUrl(url)).into(imageView);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = width;
                    params.height = width;
                    imageContainer.addView(itemView,params);
                }
            }
        }
        // Cleared for the same reason as the image grid: setData can run again after a review.
        reviewContaienr.removeAllViews();
        for (InspectReviewModel reviewModel : model.reviews){
            View itemView = View.inflate(this,R.layout.item_check_review,null);
            TextView nameTv = itemView.findViewById(R.id.tv_name);
            TextView timeTv = itemView.findViewById(R.id.tv_time);

            nameTv.setText(reviewModel.realname);
            timeTv.setText(reviewModel.updateTime.substring(10));

            reviewContaienr.addView(itemView);
            // If any review belongs to the signed-in user, the review button is disabled and
            // relabelled, so the same user cannot review twice.
            if (reviewModel.userId.equals(AppManager.shared.getUserModel().user.id)){
                checkBtn.setEnabled(false);
                checkBtn.setText("已审阅");
            }
        }
        // The inspection description block stays hidden unless the record has text for it.
        if (!TextUtils.isEmpty(model.inspectionDesc)){
            pointContaienr.setVisibility(View.VISIBLE);
            pointTv.setText(model.inspectionDesc);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Shows the progress dialog and sends the review. Both callbacks dismiss the dialog.
            // On success the button is locked at once, and the record is then fetched again so the
            // review list includes the new entry.
            case R.id.tv_check_btn:
                showCustomDialog();
                Disposable disposable = RetrofitClient.getNetworkService().checkInspect(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new ZrFunc<Object>())
                        .subscribe(new Consumer<Result<Object>>() {
                            @Override
                            public void accept(Result<Object> res) throws Exception {
                                dismissCustomDialog();
                                checkBtn.setEnabled(false);
                                checkBtn.setText("已审阅");
                                ToastManager.show(TourDetailActivity.this,"审阅成功");
                                getDetail();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dismissCustomDialog();
                                RetrofitClient.toastNetError(TourDetailActivity.this, throwable);
                            }
                        });
                getCompositeDisposable().add(disposable);
                break;
            // Opens the rectification form for this record and closes this screen. When the user
            // comes back, the record is not reloaded here.
            case R.id.btn_rectify_go:
                AddTourRectifyActivity.start(this,id);
                finish();
                break;
        }
    }

    /**
     * Banner page holder. createView must run before onBind, since onBind loads into the ImageView
     * that createView stores. The creator in setData returns a fresh holder for each call, so each
     * holder keeps the view it created.
     */
    public static class BannerViewHolder implements MZViewHolder<String> {
        private ImageView mImageView;
        @Override
        public View createView(Context context) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
            mImageView = itemView.findViewById(R.id.iv_image);
            return itemView;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // Banner entries are turned into full URLs with ImageUtil.getFullUrl before Glide
            // loads them, as the grid images are.
            GlideApp.with(context).load(ImageUtil.getFullUrl(data)).into(mImageView);
        }
    }
}
