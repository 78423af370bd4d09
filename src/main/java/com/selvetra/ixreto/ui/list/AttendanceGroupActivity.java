/*
 * Shows a list of people counts per group, passed in through start(), under a title chosen by
 * type. A type of 1 sets the title for today's detail, 2 sets the title for project detail, and
 * any other value keeps the layout's title. start() puts the list under "models" and the type
 * under "type"; onCreate copies the list and hands it to AttendanceGroupAdapter.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.PeopleNumModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.TitleBar;

import java.util.ArrayList;

/**
 * 今日详情、 项目详情人员 ———— 工种列表
 */
public class AttendanceGroupActivity extends HRBaseActivity {

    @ViewInject(R.id.lv_main)
    private ListView listView;
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    /**
     * Starts as an empty list, so the adapter always gets a non-null list even when no models are
     * passed in.
     */
    private ArrayList<PeopleNumModel> peopleNumModels = new ArrayList<>();
    private AttendanceGroupAdapter adapter;

    public static void start(Activity curAc, int type, ArrayList<PeopleNumModel> models) {
        Intent intent = new Intent(curAc.getApplicationContext(), AttendanceGroupActivity.class);
        intent.putExtra("models", models);
        intent.putExtra("type", type);
        curAc.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_attendance_group);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化额外的UI和事件
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            titleBar.setTitle(R.string.today_detail_list);
        } else if (type == 2) {
            titleBar.setTitle(R.string.project_detail_list);
        }

        // A missing extra leaves peopleNumModels empty, so the list simply shows no rows.
        ArrayList<PeopleNumModel> models = getIntent().getParcelableArrayListExtra("models");
        if (models != null) {
            peopleNumModels.addAll(models);
        }

        adapter = new AttendanceGroupAdapter(this, peopleNumModels);
        listView.setAdapter(adapter);
    }
}
