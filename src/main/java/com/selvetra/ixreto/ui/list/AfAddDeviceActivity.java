/*
 * Lets the user pick one of nine device kinds, then opens the matching add-device screen with the
 * project received at launch. The nine kind buttons and the next button share one click handler. A
 * kind click moves the highlight and records that button in curSelect. A next click dispatches on
 * which button curSelect holds. Nothing is sent from here, and each follow-up screen gets the same
 * project.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.ToastManager;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class AfAddDeviceActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_btn_menjin)
    private TextView menjinBtn;
    @ViewInject(R.id.tv_btn_zhaji)
    private TextView zhajiBtn;
    @ViewInject(R.id.tv_btn_kaoqin)
    private TextView kaoqinBtn;
    @ViewInject(R.id.tv_btn_jiankong)
    private TextView jiankongBtn;
    @ViewInject(R.id.tv_btn_taji)
    private TextView tajiBtn;
    @ViewInject(R.id.tv_btn_yangchen)
    private TextView yangchenBtn;
    @ViewInject(R.id.tv_btn_shengjiangji)
    private TextView shengjiangjiBtn;
    @ViewInject(R.id.tv_btn_xieliaopingtai)
    private TextView xieliaopingtaiBtn;
    @ViewInject(R.id.tv_btn_xunjianshebei)
    private TextView xunjianshebeiBtn;
    @ViewInject(R.id.tv_btn_next)
    private TextView nextBtn;

    /**
     * The currently highlighted kind button, or null until the first pick; onClick compares it
     * against each field to choose the next screen.
     */
    private TextView curSelect = null;

    private StatusModel project;

    private int type = 0;

    /**
     * Launches the picker; the project extra is the parcelable that onCreate reads back under the
     * same key.
     */
    public static void start(Activity context, StatusModel project) {
        Intent intent = new Intent(context.getApplicationContext(), AfAddDeviceActivity.class);
        intent.putExtra("project", project);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_af_add_device);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any click can happen, then passed unchanged to whichever add screen is
        // chosen.
        project = getIntent().getParcelableExtra("project");

        menjinBtn.setOnClickListener(this);
        zhajiBtn.setOnClickListener(this);
        kaoqinBtn.setOnClickListener(this);
        jiankongBtn.setOnClickListener(this);
        tajiBtn.setOnClickListener(this);
        yangchenBtn.setOnClickListener(this);
        shengjiangjiBtn.setOnClickListener(this);
        xieliaopingtaiBtn.setOnClickListener(this);
        xunjianshebeiBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_btn_next) {
            // Each branch calls equals on a non-null field, so a null curSelect falls through
            // every test to the toast below.
            if (menjinBtn.equals(curSelect)) {
                // 门禁
                AfAddMenjinActivity.start(this, project);
            } else if (zhajiBtn.equals(curSelect)) {
                // 闸机
                AfAddZhajiActivity.start(this, project);
            } else if (kaoqinBtn.equals(curSelect)) {
                // 考勤摄像头
                AfAddKaoqinCameraActivity.start(this, project);
            } else if (jiankongBtn.equals(curSelect)) {
                // 监控
                AfAddJiankongActivity.start(this, project);
            } else if (tajiBtn.equals(curSelect)) {
                // 塔机
                AfAddTajiActivity.start(this, project);
            } else if (yangchenBtn.equals(curSelect)) {
                // 扬尘
                AfAddYangchenActivity.start(this, project);
            } else if (shengjiangjiBtn.equals(curSelect)) {
                // 升降机
                AfAddShengjiangjiActivity.start(this, project);
            } else if (xieliaopingtaiBtn.equals(curSelect)) {
                // 卸料平台
                AfAddXieliaopingtaiActivity.start(this, project);
            } else if (xunjianshebeiBtn.equals(curSelect)) {
                // 巡检
                AfAddXunjianshebeiActivity.start(this, project);
            } else {
                ToastManager.show(this, R.string.select_type_need);
            }
        } else {
            // Any click other than next comes from one of the kind buttons. The previous pick is
            // reset to the bordered main-color style before the new one gets the filled style and
            // white text. Clicking the already chosen button resets and then re-highlights it, so
            // it stays selected.
            if (curSelect != null) {
                curSelect.setBackgroundResource(R.drawable.shape_border_rect_39ac6a_20);
                curSelect.setTextColor(getResColor(R.color.colorMain));
            }

            // The cast holds because only TextView fields are registered with this listener.
            TextView t = (TextView) v;
            t.setBackgroundResource(R.drawable.shape_corner_rect_ee3442_24);
            t.setTextColor(Color.WHITE);
            curSelect = t;
        }
    }
}
