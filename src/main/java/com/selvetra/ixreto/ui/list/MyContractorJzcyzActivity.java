/*
 * Screen with a three-segment control that swaps three MyContractorJzcyzFragment lists, built with
 * arguments 0, -1 and 1, inside fl_container. Each segment change runs onCheckedChanged, which
 * creates the chosen fragment on first use, hides the one tracked in currentFragment and shows or
 * adds the new one. The more button opens ContractorListActivity. onCreate clears fragments
 * restored into the container and then opens the contractor list directly.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.SegmentGroup;
import com.selvetra.ixreto.widget.SegmentTabItem;

public class MyContractorJzcyzActivity extends HRBaseActivity implements SegmentGroup.OnCheckedChangeListener {
    @ViewInject(R.id.sg_tabs)
    private SegmentGroup segmentGroup;
    @ViewInject(R.id.st_invitation_record)
    private SegmentTabItem invitationItem;
    @ViewInject(R.id.iv_more)
    private View moreBtn;

    private MyContractorJzcyzFragment applicationFragment;
    private MyContractorJzcyzFragment invitationFragment;
    private MyContractorJzcyzFragment contractorFragment;

    private MyContractorJzcyzFragment currentFragment;

    public static void start(Activity activity){
        // The application context only serves to build the component name; the start runs through
        // the passed activity.
        Intent intent = new Intent(activity.getApplicationContext(),MyContractorJzcyzActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_my_contractor_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractorListActivity.start(MyContractorJzcyzActivity.this);
            }
        });

        invitationItem.setText(R.string.be_invited_record);
        segmentGroup.setOnCheckedChangeListener(this);
        // After re-creation the fragment manager restores the old fragments in fl_container, but
        // the fields here start out null; removing those fragments with commitNow before
        // onCheckedChanged keeps old and new copies from stacking in the same container.
        if (savedInstanceState != null) {
            FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyContractorJzcyzFragment && fragment.getId() == R.id.fl_container) {
                    restoredTransaction.remove(fragment);
                }
            }
            restoredTransaction.commitNow();
        }
        // The contractor list is opened through the same code path a segment change uses, by
        // calling the listener directly.
        onCheckedChanged(segmentGroup, R.id.st_contractor);
    }

    @Override
    public void onCheckedChanged(SegmentGroup group, int checkedId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =  fm.beginTransaction();
        MyContractorJzcyzFragment showFragment = null;

        switch (checkedId){
            case R.id.st_invitation_record:
                if (invitationFragment == null){
                    invitationFragment = MyContractorJzcyzFragment.newInstance(0);
                }
                showFragment = invitationFragment;
                break;
            case R.id.st_contractor:
                if (contractorFragment == null){
                    contractorFragment = MyContractorJzcyzFragment.newInstance(-1);
                }
                showFragment = contractorFragment;
                break;
            case R.id.st_application_record:
                if (applicationFragment == null){
                    applicationFragment = MyContractorJzcyzFragment.newInstance(1);
                }
                showFragment = applicationFragment;
                break;
            default:
                return;
        }

        // Only the tracked fragment is hidden, because it is the one shown last; currentFragment
        // is updated after the commit so the next switch knows what to hide.
        if (currentFragment != null && currentFragment.isAdded()){
            fragmentTransaction.hide(currentFragment);
        }

        if (showFragment.isAdded()){
            fragmentTransaction.show(showFragment);
        }else{
            fragmentTransaction.add(R.id.fl_container,showFragment);
        }
        // Commits even after state is saved; fragments from such a switch that come back after
        // re-creation are removed in onCreate.
        fragmentTransaction.commitAllowingStateLoss();
        currentFragment = showFragment;
    }
}
