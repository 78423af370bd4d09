/*
 * Shows one attendance summary built from an AttendanceModel passed in the launch intent, with the
 * layout and labels chosen by the current user's type from AppManager. start() packs the model
 * under the key model, onCreate reads it back, shows or hides three entry rows, and fills two
 * counters. Each remaining row opens WebActivity with a RedirectInfo whose URL is built by HtUrl
 * from the model's project and bidding ids.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.AttendanceModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

public class AttendanceActivity extends HRBaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in onCreate and used by both the counters and every click handler, so
     * the intent must carry it.
     */
    private AttendanceModel attendanceModel;
    
    public static void start(Activity activity, AttendanceModel model) {
        Intent intent = new Intent(activity.getApplicationContext(), AttendanceActivity.class);
        // The key model must match the one read in onCreate; the model travels through the intent
        // as a Parcelable.
        intent.putExtra("model", model);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_attendance);
    }
    
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    
    @ViewInject(R.id.tv_valid_day_text)
    private TextView validDayText;
    @ViewInject(R.id.tv_valid_day)
    private TextView validDay;
    @ViewInject(R.id.tv_valid_day_unit)
    private TextView validDayUnit;
    
    @ViewInject(R.id.tv_rest_day_text)
    private TextView restDayText;
    @ViewInject(R.id.tv_rest_day)
    private TextView restDay;
    @ViewInject(R.id.tv_rest_day_unit)
    private TextView restDayUnit;
    
    @ViewInject(R.id.ll_member_container)
    private View memberContainer;
    @ViewInject(R.id.ll_daidaka_container)
    private View daidakaContainer;
    @ViewInject(R.id.ll_daka_container)
    private View dakaContainer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attendanceModel = getIntent().getParcelableExtra("model");
        
        memberContainer.setOnClickListener(this);
        daidakaContainer.setOnClickListener(this);
        dakaContainer.setOnClickListener(this);
        
        // 类型3隐藏成员考勤，类型1隐藏打卡和代打卡
        int type = AppManager.shared.getUserModel().user.type;
        // Type 3 keeps only the two clock-in rows, type 1 keeps only the member row, and any other
        // type keeps all three.
        if (type == 3) {
            memberContainer.setVisibility(View.GONE);
        } else if (type == 1) {
            dakaContainer.setVisibility(View.GONE);
            daidakaContainer.setVisibility(View.GONE);
        }
        
        // 设置标题
        if (type != 3) {
            // Type 3 keeps the title bar text from the layout; every other type shows the bid
            // attendance string formatted with biddingsName.
            titleBar.setTitle(getString(R.string.bid_attendance, attendanceModel.biddingsName));
        }
        
        // All six lines switch on the same test: type 3 shows validDay and restDay in days, any
        // other type shows validCount and total in people, so a non-3 model with validCount 12 and
        // total 30 reads 12 people and 30 people.
        validDayText.setText(type == 3 ? R.string.month_valid : R.string.today_on_duty);
        restDayText.setText(type == 3 ? R.string.rest_day : R.string.project_person_num);
        validDay.setText(String.valueOf(type == 3 ? attendanceModel.validDay : attendanceModel.validCount));
        restDay.setText(String.valueOf(type == 3 ? attendanceModel.restDay : attendanceModel.total));
        validDayUnit.setText(type == 3 ? R.string.day : R.string.people);
        restDayUnit.setText(type == 3 ? R.string.day : R.string.people);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_member_container: // 成员考勤
                RedirectInfo info = new RedirectInfo();
                info.title = getString(R.string.member_attendance);
                info.url = HtUrl.Companion.memberAttendance(attendanceModel.projectId);
                
                WebActivity.start(this, info);
                break;
            case R.id.ll_daidaka_container: // 代打卡
                RedirectInfo dInfo = new RedirectInfo();
                // Unlike the member row, the two clock rows also set navId and pass both
                // biddingsId and projectId to their URL builders.
                dInfo.navId = "delegate_controller";
                dInfo.title = getString(R.string.dai_da_kai);
                dInfo.url = HtUrl.Companion.daiDaKaAttendance(attendanceModel.biddingsId, attendanceModel.projectId);
                
                WebActivity.start(this, dInfo);
                break;
            case R.id.ll_daka_container: // 打卡
                RedirectInfo dkInfo = new RedirectInfo();
                dkInfo.navId = "clock_controller";
                dkInfo.title = getString(R.string.da_ka);
                dkInfo.url = HtUrl.Companion.daKaAttendance(attendanceModel.biddingsId, attendanceModel.projectId);
                
                WebActivity.start(this, dkInfo);
                break;
        }
    }
}
