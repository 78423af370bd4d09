/*
 * Hosts three MyContractorZygsFragment instances in fl_container and switches among them with a
 * SegmentGroup: invitation record (type 0), application record (1) and contractor (-1). Each
 * fragment is created on first selection and added with its tab id as the tag. After that it is
 * shown or hidden rather than replaced, so it keeps its state. After recreation, onCreate looks
 * the fragments up again by those tags, and then the contractor tab is selected.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.SegmentGroup;

public class MyContractorZygsActivity extends HRBaseActivity implements SegmentGroup.OnCheckedChangeListener {

    @ViewInject(R.id.sg_tabs)
    private SegmentGroup segmentGroup;

    @ViewInject(R.id.iv_more)
    private View moreBtn;

    private MyContractorZygsFragment invitationFragment;
    private MyContractorZygsFragment applicationFragment;
    private MyContractorZygsFragment contractorFragment;

    /**
     * The fragment that onCheckedChanged last showed. It is hidden on the next switch.
     */
    private MyContractorZygsFragment currentFragment;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), MyContractorZygsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_my_contractor_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            FragmentManager manager = getSupportFragmentManager();
            // The tags are String.valueOf of the tab ids, matching the ones used in
            // onCheckedChanged. The fragment manager restores added fragments after recreation, so
            // without this lookup new instances would be added on top of them.
            invitationFragment = (MyContractorZygsFragment) manager.findFragmentByTag(String.valueOf(R.id.st_invitation_record));
            applicationFragment = (MyContractorZygsFragment) manager.findFragmentByTag(String.valueOf(R.id.st_application_record));
            contractorFragment = (MyContractorZygsFragment) manager.findFragmentByTag(String.valueOf(R.id.st_contractor));
            FragmentTransaction transaction = manager.beginTransaction();
            if (invitationFragment != null) {
                transaction.hide(invitationFragment);
            }
            if (applicationFragment != null) {
                transaction.hide(applicationFragment);
            }
            transaction.commitAllowingStateLoss();
        }

        segmentGroup.setOnCheckedChangeListener(this);

        // The listener is registered before this selection, so a change event from it can reach
        // onCheckedChanged.
        segmentGroup.setSelection(R.id.st_contractor);

        //更多
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转到承包商列表
                ContractorListActivity.start(MyContractorZygsActivity.this);
            }
        });
    }

    @Override
    public void onCheckedChanged(SegmentGroup container, int checkedId) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        MyContractorZygsFragment newFragment = null;

        switch (checkedId) {
            case R.id.st_invitation_record:
                if(invitationFragment == null) {
                    invitationFragment = MyContractorZygsFragment.newInstance(0);
                }
                newFragment = invitationFragment;
                break;
            case R.id.st_application_record:
                if(applicationFragment == null) {
                    applicationFragment = MyContractorZygsFragment.newInstance(1);
                }
                newFragment = applicationFragment;
                break;
            case R.id.st_contractor:
                if(contractorFragment == null) {
                    contractorFragment = MyContractorZygsFragment.newInstance(-1);
                }
                newFragment = contractorFragment;
                break;
            default:
                // For an unknown id the transaction is never committed and currentFragment stays
                // as it was.
                return;
        }

        //隐藏当前的fragment，add下一个到Activity中
        if(currentFragment != null && currentFragment.isAdded()) {
            transaction.hide(currentFragment);
        }
        // A fragment added once is only shown again. The first time, it is added with its tab id
        // as the tag, so onCreate can find it after recreation.
        if (newFragment.isAdded()) {
            transaction.show(newFragment);
        } else {
            transaction.add(R.id.fl_container, newFragment, String.valueOf(checkedId));
        }
        transaction.commitAllowingStateLoss();

        currentFragment = newFragment;
    }
}
