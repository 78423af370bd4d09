/*
 * Hosts one RecruitmentListFragment per segment tab inside fl_container and switches between them
 * by hiding the current one and showing or adding the chosen one. Fragments are created on first
 * selection and cached by tab id, and onCreate selects the "all" tab.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.SegmentGroup;

/**
 * 招聘信息列表 控制器
 */
public class RecruitmentListActivity extends HRBaseActivity implements SegmentGroup.OnCheckedChangeListener {

    @ViewInject(R.id.sg_tabs)
    private SegmentGroup segmentGroup;

    private RecruitmentListFragment currentFragment;
    /**
     * Cache keyed by segment view id; it starts empty on every creation, including after a
     * restore.
     */
    private SparseArray<RecruitmentListFragment> fragments = new SparseArray<>();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), RecruitmentListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_recruitment_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager brings back old fragments that the empty cache
        // does not know about. They are removed so that only fragments added by onCheckedChanged
        // occupy fl_container.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof RecruitmentListFragment) transaction.remove(restored);
            }
            transaction.commitAllowingStateLoss();
        }

        segmentGroup.setOnCheckedChangeListener(this);
        // Shows the "all" list at start by running the same handler a tab change uses.
        onCheckedChanged(segmentGroup, R.id.st_all);
    }

    @Override
    public void onCheckedChanged(SegmentGroup group, int checkedId) {
        RecruitmentListFragment fragment = fragments.get(checkedId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Each tab maps to a newInstance argument: all is -1, then 0 to 4 in tab order. An unknown
        // id returns before anything is committed.
        switch (checkedId) {
            case R.id.st_all:
                if (fragment == null) fragment = RecruitmentListFragment.newInstance(-1);
                break;
            case R.id.st_un_publish:
                if (fragment == null) fragment = RecruitmentListFragment.newInstance(0);
                break;
            case R.id.st_in_recruitment:
                if (fragment == null) fragment = RecruitmentListFragment.newInstance(1);
                break;
            case R.id.st_closed:
                if (fragment == null) fragment = RecruitmentListFragment.newInstance(2);
                break;
            case R.id.st_ended:
                if (fragment == null) fragment = RecruitmentListFragment.newInstance(3);
                break;
            case R.id.st_finished:
                if (fragment == null) fragment = RecruitmentListFragment.newInstance(4);
                break;
            default:
                return;
        }
        fragments.put(checkedId, fragment);

        // Only the chosen fragment stays visible; one already added is shown again with its state,
        // while a new one is added.
        if (currentFragment != null && currentFragment.isAdded()) {
            transaction.hide(currentFragment);
        }

        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_container, fragment);
        }

        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }
}
