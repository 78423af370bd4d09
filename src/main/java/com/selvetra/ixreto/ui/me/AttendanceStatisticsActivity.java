/*
 * Shows attendance statistics for one project id given in the launch intent: three headcount
 * totals, a pie chart of the selected group's breakdown, and links to member attendance, a detail
 * list and clock-in settings. onCreate wires the clicks and starts one network request; its map
 * step sums each of the three lists into counters off the main thread, and the consumer then
 * stores the model, shows the totals and draws the chart for the current group. switchTab later
 * swaps which list curList points at, highlights that block and redraws, and the detail link
 * forwards curSelect and curList.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.app.HtUrl;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.model.AttendanceZbfModel;
import com.selvetra.ixreto.model.PeopleNumModel;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.model.UserModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.WebActivity;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.list.AttendanceGroupActivity;
import com.selvetra.ixreto.ui.list.ClockInSettingsActivity;
import com.selvetra.ixreto.widget.PieChartView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AttendanceStatisticsActivity extends HRBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_cur_num)
    private TextView curNum;
    @ViewInject(R.id.tv_cur_num_text)
    private TextView curNumText;
    @ViewInject(R.id.tv_cur_num_unit)
    private TextView curNumUnit;
    @ViewInject(R.id.tv_today_num)
    private TextView todayNum;
    @ViewInject(R.id.tv_today_num_text)
    private TextView todayNumText;
    @ViewInject(R.id.tv_today_num_unit)
    private TextView todayNumUnit;
    @ViewInject(R.id.tv_project_num)
    private TextView projectNum;
    @ViewInject(R.id.tv_project_num_text)
    private TextView projectNumText;
    @ViewInject(R.id.tv_project_num_unit)
    private TextView projectNumUnit;
    
    @ViewInject(R.id.ll_now_container)
    private View nowContainer;
    @ViewInject(R.id.ll_today_container)
    private View todayContainer;
    @ViewInject(R.id.ll_project_container)
    private View projectContainer;
    @ViewInject(R.id.rl_go_detail)
    private View goDetailBtn;
    @ViewInject(R.id.ll_member_container)
    private View memberContainer;
    @ViewInject(R.id.ll_clock_in_container)
    private View clockInContainer;
    
    // 现在，今日，项目汇总的人数
    private int curNumber = 0;
    /**
     * These counters start at zero and are only ever added to, in the map step of
     * getAttendanceInfo, which is called only from onCreate.
     */
    private int todayNumber = 0;
    private int projectNumber = 0;
    
    @ViewInject(R.id.ll_color_name)
    private LinearLayout colorNameContaienr;
    @ViewInject(R.id.pc_attendance)
    private PieChartView pieChart;
    
    private String projectId;
    /**
     * Points at one of the three lists of attendanceZbfModel; null until the response arrives,
     * then nowNum, and afterwards changed only by switchTab.
     */
    private ArrayList<PeopleNumModel> curList = null;
    /**
     * Stays null until the request succeeds; switchTab relies on that to ignore taps before any
     * data exists.
     */
    private AttendanceZbfModel attendanceZbfModel;
    
    // 标识点击了哪一个板块 0 - 现在 1 - 今日 2 - 项目汇总
    private int curSelect = 0;
    
    public static void start(Activity activity, String projectId) {
        Intent intent = new Intent(activity.getApplicationContext(), AttendanceStatisticsActivity.class);
        intent.putExtra("projectId", projectId);
        activity.startActivity(intent);
    }
    
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_attence_statistics);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getStringExtra("projectId");
        
        nowContainer.setOnClickListener(this);
        todayContainer.setOnClickListener(this);
        projectContainer.setOnClickListener(this);
        goDetailBtn.setOnClickListener(this);
        memberContainer.setOnClickListener(this);
    
        // 仅类型0且角色0可进入打卡设置
        UserModel userModel = AppManager.shared.getUserModel();
        // Both conditions must hold; for any other user the clock-in row keeps its layout
        // visibility and gets no click listener, so its onClick case cannot fire from here.
        if (userModel.user.type == 0 && userModel.user.role == 0) {
            clockInContainer.setOnClickListener(this);
            clockInContainer.setVisibility(View.VISIBLE);
        }
        
        getAttendanceInfo();
    }
    
    private void getAttendanceInfo() {
        // The chain subscribes on the io scheduler and only moves to the main thread after map, so
        // the summing runs in the background and the views are touched only in the consumer.
        Disposable disposable = RetrofitClient.getNetworkService().getAttendanceZbf(NetParams.getAttendanceZbf(projectId))
                .subscribeOn(Schedulers.io())
                .map(result -> {
                    // 在此处理一下人数的总数
                    for (PeopleNumModel model : result.data.nowNum) {
                        // Adds every value of the group, so nowNum entries with values 3 and 5
                        // make curNumber 8; todayNum and projectMembers are summed the same way.
                        curNumber += model.value;
                    }
                    for (PeopleNumModel model : result.data.todayNum) {
                        todayNumber += model.value;
                    }
                    for (PeopleNumModel model : result.data.projectMembers) {
                        projectNumber += model.value;
                    }
                    
                    // The same result object flows on unchanged; only the counters were filled.
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<AttendanceZbfModel>() {
                    @Override
                    public void accept(AttendanceZbfModel attendanceModel, String message) {
                        attendanceZbfModel = attendanceModel;
                        curList = attendanceZbfModel.nowNum; // 默认显示现在
                        
                        // The three counters were written in map before observeOn, so they are
                        // complete when read here on the main thread.
                        curNum.setText(String.valueOf(curNumber));
                        todayNum.setText(String.valueOf(todayNumber));
                        projectNum.setText(String.valueOf(projectNumber));
                        
                        // 设置图表
                        setChart();
                    }
                }, throwable -> RetrofitClient.toastNetError(AttendanceStatisticsActivity.this, throwable));
        // Kept in the base activity's composite disposable rather than held in a field.
        getCompositeDisposable().add(disposable);
    }
    
    private void setChart() {
        // The chart takes the current list and the legend container, then invalidate forces a
        // redraw with the new data; the same steps serve the first load and every tab switch.
        pieChart.setList(curList);
        pieChart.setColorName(colorNameContaienr);
        pieChart.invalidate();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_member_container: // 成员考勤
                RedirectInfo info = new RedirectInfo();
                info.title = getString(R.string.member_attendance);
                info.url = HtUrl.Companion.memberAttendance(projectId);
            
                WebActivity.start(this, info);
                break;
            case R.id.ll_now_container: // 现在的人数
            case R.id.ll_today_container: // 今日人数
            case R.id.ll_project_container: // 项目汇总人数
                // All three blocks share one handler that decides by view id.
                switchTab(v.getId());
                break;
            case R.id.rl_go_detail:
                // Passes the selected block index, 0, 1 or 2, with its list, so the detail screen
                // shows whichever group the chart shows.
                AttendanceGroupActivity.start(this, curSelect, curList);
                break;
            case R.id.ll_clock_in_container:
                ClockInSettingsActivity.start(this, projectId);
                break;
        }
    }
    
    private void switchTab(int selectId) {
        if (attendanceZbfModel == null) {
            return;
        }
        
        // 改变点击效果
        nowContainer.setEnabled(!(selectId == R.id.ll_now_container));
        // Together with the setEnabled call above, the selected block is made unclickable and its
        // number, label and unit are drawn in colorTextRed, while the other two blocks are
        // re-enabled and drawn in colorTextBlack.
        curNum.setTextColor(getResColor(selectId == R.id.ll_now_container ? R.color.colorTextRed : R.color.colorTextBlack));
        curNumText.setTextColor(getResColor(selectId == R.id.ll_now_container ? R.color.colorTextRed : R.color.colorTextBlack));
        curNumUnit.setTextColor(getResColor(selectId == R.id.ll_now_container ? R.color.colorTextRed : R.color.colorTextBlack));
    
        todayContainer.setEnabled(!(selectId == R.id.ll_today_container));
        todayNum.setTextColor(getResColor(selectId == R.id.ll_today_container ? R.color.colorTextRed : R.color.colorTextBlack));
        todayNumText.setTextColor(getResColor(selectId == R.id.ll_today_container ? R.color.colorTextRed : R.color.colorTextBlack));
        todayNumUnit.setTextColor(getResColor(selectId == R.id.ll_today_container ? R.color.colorTextRed : R.color.colorTextBlack));
    
        projectContainer.setEnabled(!(selectId == R.id.ll_project_container));
        projectNum.setTextColor(getResColor(selectId == R.id.ll_project_container ? R.color.colorTextRed : R.color.colorTextBlack));
        projectNumText.setTextColor(getResColor(selectId == R.id.ll_project_container ? R.color.colorTextRed : R.color.colorTextBlack));
        projectNumUnit.setTextColor(getResColor(selectId == R.id.ll_project_container ? R.color.colorTextRed : R.color.colorTextBlack));
        
        // 根据状态显示数据
        if (selectId == R.id.ll_now_container) {
            // curSelect and curList change together, so tapping the today block sets curSelect to
            // 1 and curList to todayNum before the chart is redrawn.
            curSelect = 0;
            curList = attendanceZbfModel.nowNum;
        } else if (selectId == R.id.ll_today_container) {
            curSelect = 1;
            curList = attendanceZbfModel.todayNum;
        } else if (selectId == R.id.ll_project_container) {
            curSelect = 2;
            curList = attendanceZbfModel.projectMembers;
        }
    
        setChart();
    }
}
