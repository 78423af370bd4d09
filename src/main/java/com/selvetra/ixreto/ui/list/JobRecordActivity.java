/*
 * Shows job records under a segmented tab bar, with one JobRecordFragment list per tab and each
 * list filtered by its own status value. onCreate first removes any JobRecordFragment the system
 * restored. It then registers itself as the tab listener and selects the all tab. On each tab
 * change, the tab's fragment is created on first use and kept in a field. The previously visible
 * fragment is hidden, and the chosen one is shown, or added to fl_container if it is not yet
 * attached. currentFragment carries the visible fragment from one switch to the next.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.SegmentGroup;

/**
 * 岗位招聘记录
 */
public class JobRecordActivity extends HRBaseActivity implements SegmentGroup.OnCheckedChangeListener {
    @ViewInject(R.id.sg_tabs)
    private SegmentGroup segmentGroup;

    private JobRecordFragment allFgm;

    private JobRecordFragment reviewFgm;

    private JobRecordFragment eliminateFgm;

    private JobRecordFragment passFgm;

    /**
     * The fragment made visible by the last switch. It is null until the first onCheckedChanged
     * and is hidden on the next switch.
     */
    private JobRecordFragment currentFragment;


    /**
     * The intent is built with the application context, but it is started through the given
     * activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), JobRecordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_job_record_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the old lists, but the four fields start
        // out null, so new fragments would be added on top of them. commitNow removes the old ones
        // synchronously, before the first switch below adds fresh ones.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof JobRecordFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNow();
        }

        segmentGroup.setOnCheckedChangeListener(this);
        // Selects the all tab's list directly so that a list is visible as soon as the screen
        // opens.
        onCheckedChanged(segmentGroup, R.id.st_all);
    }

    @Override
    public void onCheckedChanged(SegmentGroup segmentGroup, int i) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        JobRecordFragment targetFgm = null;

        // Each case builds its fragment only once and passes a filter value of -1, 6, 5 or 4 as
        // the fragment's status argument. An unknown id leaves targetFgm null, so the method
        // returns without committing the transaction.
        switch (i) {
            case R.id.st_all:
                if (allFgm == null) {
                    allFgm = JobRecordFragment.newInstance(-1);
                }

                targetFgm = allFgm;
                break;
            case R.id.st_passed:
                if (passFgm == null) {
                    passFgm = JobRecordFragment.newInstance(6);
                }

                targetFgm = passFgm;
                break;
            case R.id.st_eliminated:
                if (eliminateFgm == null) {
                    eliminateFgm = JobRecordFragment.newInstance(5);
                }

                targetFgm = eliminateFgm;
                break;
            case R.id.st_wait_review:
                if (reviewFgm == null) {
                    reviewFgm = JobRecordFragment.newInstance(4);
                }

                targetFgm = reviewFgm;
                break;
        }

        if (targetFgm == null) {
            return;
        }

        // The isAdded check skips hiding when there is no previous fragment or it is no longer
        // attached.
        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.hide(currentFragment);
        }

        if (targetFgm.isAdded()) {
            transaction.show(targetFgm);
        } else {
            transaction.add(R.id.fl_container, targetFgm);
        }

        // Allowing state loss lets a tab switch go through even after the activity state was
        // saved. A lost change is covered by the cleanup in onCreate.
        transaction.commitAllowingStateLoss();

        currentFragment = targetFgm;
    }
}
