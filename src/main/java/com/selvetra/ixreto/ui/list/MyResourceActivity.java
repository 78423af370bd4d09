/*
 * Hosts three resource list fragments behind a segmented tab bar and shows the one for the
 * selected tab. Each MyResourceFragment is created with its type the first time its tab is chosen.
 * It is added to the container under a fixed tag, and after that it is only hidden or shown. When
 * the activity is recreated, the fragments restored by the fragment manager are found again by
 * tag. Then the contractor tab is selected, the same as on a first start.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.SegmentGroup;
import com.selvetra.ixreto.widget.SegmentTabItem;
import com.selvetra.ixreto.widget.TitleBar;

public class MyResourceActivity extends HRBaseActivity implements SegmentGroup.OnCheckedChangeListener {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.st_contractor)
    private SegmentTabItem contractorItem;
    @ViewInject(R.id.st_invitation_record)
    private SegmentTabItem invitationItem;
    @ViewInject(R.id.sg_tabs)
    private SegmentGroup segmentGroup;

    /**
     * Created lazily in onCheckedChanged, or found again by tag after recreation. currentFragment
     * is the one last shown.
     */
    private MyResourceFragment contractorFragment, applicationFragment, invitationFragment;
    private MyResourceFragment currentFragment;

    /**
     * These tags let fragments added before a recreation be found again in onCreate instead of
     * being added a second time.
     */
    private static final String TAG_CONTRACTOR = "tab_contractor";
    private static final String TAG_APPLICATION = "tab_application";
    private static final String TAG_INVITATION = "tab_invitation";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), MyResourceActivity.class));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_my_contractor_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle(R.string.my_resources);

        contractorItem.setText(R.string.labor_resources);
        invitationItem.setText(R.string.be_invited_record);

        // After recreation the fragment manager has already re-added the fragments, but
        // currentFragment is null. The application and invitation fragments are hidden here so
        // that only the contractor fragment shows once the initial tab selection runs.
        if (savedInstanceState != null) {
            contractorFragment = (MyResourceFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTRACTOR);
            applicationFragment = (MyResourceFragment) getSupportFragmentManager().findFragmentByTag(TAG_APPLICATION);
            invitationFragment = (MyResourceFragment) getSupportFragmentManager().findFragmentByTag(TAG_INVITATION);
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            if (applicationFragment != null)
                restored.hide(applicationFragment);
            if (invitationFragment != null)
                restored.hide(invitationFragment);
            restored.commitAllowingStateLoss();
        }

        segmentGroup.setOnCheckedChangeListener(this);
        // Selects the contractor tab directly through the listener method, so the first fragment
        // appears on both a first start and a recreation.
        onCheckedChanged(segmentGroup, R.id.st_contractor);
    }

    @Override
    public void onCheckedChanged(SegmentGroup group, int checkedId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MyResourceFragment fragment;
        String tag;
        switch (checkedId) {
            case R.id.st_contractor:
                // Tab to type: contractor uses -1, application record uses 1, invitation record
                // uses 0. Each fragment is built at most once and then reused.
                if (contractorFragment == null)
                    contractorFragment = MyResourceFragment.newInstance(-1);
                fragment = contractorFragment;
                tag = TAG_CONTRACTOR;
                break;
            case R.id.st_application_record:
                if (applicationFragment == null)
                    applicationFragment = MyResourceFragment.newInstance(1);
                fragment = applicationFragment;
                tag = TAG_APPLICATION;
                break;
            case R.id.st_invitation_record:
                if (invitationFragment == null)
                    invitationFragment = MyResourceFragment.newInstance(0);
                fragment = invitationFragment;
                tag = TAG_INVITATION;
                break;
            default:
                // An unknown id returns before anything is changed, and the started transaction is
                // never committed.
                return;
        }

        // Hiding the previous fragment instead of removing it keeps its list and scroll state for
        // when its tab is chosen again.
        if (currentFragment != null && currentFragment.isAdded())
            transaction.hide(currentFragment);

        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(R.id.fl_container, fragment, tag);
        // Allowing state loss means a tab switch after the activity has saved its state does not
        // throw. That switch may then be missing after a restore.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }
}
