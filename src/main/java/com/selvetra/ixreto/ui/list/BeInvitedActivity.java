/*
 * Hosts the invitation-record list as four tabs, each backed by its own BeInvitedFragment filtered
 * by one status code: all (-1), waiting (0), passed (6) and rejected (1). The segment group
 * reports tab changes to onCheckedChanged. That method creates each fragment on first use, then
 * switches by hiding the current one and showing or adding the chosen one in the same container,
 * so a tab's loaded list survives switching. onCreate makes the first selection itself.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.SegmentGroup;
import com.selvetra.ixreto.widget.SegmentTabItem;
import com.selvetra.ixreto.widget.TitleBar;

/**
 * 显示被邀请记录list
 */

public class BeInvitedActivity extends HRBaseActivity implements SegmentGroup.OnCheckedChangeListener {
    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.sg_tabs)
    private SegmentGroup segmentGroup;
    @ViewInject(R.id.st_eliminated)
    private SegmentTabItem eliminatedBtn;//淘汰
    /**
     * Created lazily, one per tab. currentFragment is whichever was shown last, so the next switch
     * can hide it.
     */
    private BeInvitedFragment allFgm, reviewFgm, passFgm, rejectFgm, currentFragment;


    public static void start(Activity context) {
        Intent intent = new Intent(context.getApplicationContext(), BeInvitedActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_job_record_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.be_invited_record);
        // The fourth tab is labelled rejected, which matches the status 1 filter its fragment is
        // created with below.
        eliminatedBtn.setText(R.string.rejected);
        segmentGroup.setOnCheckedChangeListener(this);
        // After recreation the manager has already restored the old tab fragments, while the
        // fields above are null. Removing them first keeps two copies from stacking in the
        // container, and commitNow makes the removal take effect before the add below.
        if (savedInstanceState != null) {
            FragmentTransaction restoredFt = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof BeInvitedFragment) {
                    restoredFt.remove(restored);
                }
            }
            restoredFt.commitNow();
        }
        // Shows the all tab's fragment by calling the handler directly instead of waiting for a
        // check event.
        onCheckedChanged(segmentGroup, R.id.st_all);
    }

    @Override
    public void onCheckedChanged(SegmentGroup segmentGroup, int checkedId) {
        FragmentManager fgmManager = getSupportFragmentManager();
        FragmentTransaction ft = fgmManager.beginTransaction();
        BeInvitedFragment fgm;
        switch (checkedId) {
            case R.id.st_all:
                if (allFgm == null) {
                    allFgm = BeInvitedFragment.newInstance(-1);
                }
                fgm = allFgm;
                break;
            case R.id.st_wait_review:
                if (reviewFgm == null) {
                    reviewFgm = BeInvitedFragment.newInstance(0);
                }
                fgm = reviewFgm;
                break;
            case R.id.st_passed:
                if (passFgm == null) {
                    passFgm = BeInvitedFragment.newInstance(6);
                }
                fgm = passFgm;
                break;
            case R.id.st_eliminated:
                if (rejectFgm == null) {
                    rejectFgm = BeInvitedFragment.newInstance(1);
                }
                fgm = rejectFgm;
                break;
            default:
                return;
        }
        if (currentFragment != null && currentFragment.isAdded()) {
            ft.hide(currentFragment);
        }
        if (fgm.isAdded()) {
            ft.show(fgm);
        } else {
            ft.add(R.id.fl_container, fgm);
        }
        ft.commitAllowingStateLoss();
        currentFragment = fgm;
    }
}
