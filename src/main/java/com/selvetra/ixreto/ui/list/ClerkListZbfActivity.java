/*
 * Hosts two list fragments in one container, a member list and a wait-review list, and switches
 * between them with a segmented radio group. Callers open it through a start overload that passes
 * a starting tab or a project or bid model. onCreate clamps the tab, recovers fragments by tag
 * after recreation, and selects the first tab, which runs through onCheckedChanged.
 * onCheckedChanged creates fragments on first use, hides the shown one, shows or adds the chosen
 * one and records it in currentFragment, which the toolbar menu item then puts in and out of edit
 * mode.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ClerkProjectModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.widget.TitleBar;

public class ClerkListZbfActivity extends HRBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Read from the launching intent and handed to the member fragment as arguments; if both
     * models are present, projectModel wins.
     */
    private ClerkProjectModel projectModel = null;
    private BidModel bidModel = null;

    /**
     * Selected tab: 0 is the member list and 1 is the wait-review list.
     */
    private int tab = 0;

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;
    @ViewInject(R.id.sg_tabs)
    private RadioGroup segmentGroup;
    @ViewInject(R.id.sb_wait_review)
    private RadioButton waitReviewRBtn;

    /**
     * The same tags are used when adding the fragments, so onCreate can find them again after the
     * activity is recreated.
     */
    private static final String TAG_MEMBER = "clerk_member";
    private static final String TAG_WAIT = "clerk_wait_review";

    private ClerkMemberFragment memberFragment;
    private ClerkWaitReviewFragment waitFragment;
    /**
     * The fragment now shown; it is hidden on the next tab switch and receives the menu item's
     * edit toggle.
     */
    private HRBaseFragment currentFragment;

    /**
     * Set in onCreateOptionsMenu, which can run after the first onCheckedChanged, so every use
     * checks for null.
     */
    private MenuItem batchProgressMit;

    /**
     * Values outside 0..1 are clamped in onCreate.
     */
    public static void start(Activity activity, int tab) {
        Intent intent = new Intent(activity.getApplicationContext(), ClerkListZbfActivity.class);
        intent.putExtra("tab", tab);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, ClerkProjectModel projectModel) {
        Intent intent = new Intent(activity.getApplicationContext(), ClerkListZbfActivity.class);
        intent.putExtra("projectModel", projectModel);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, BidModel bidModel) {
        Intent intent = new Intent(activity.getApplicationContext(), ClerkListZbfActivity.class);
        intent.putExtra("bidModel", bidModel);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_clerk_zbf_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Clamp to 0..1, so 5 becomes 1 and -3 becomes 0.
        tab = intent.getIntExtra("tab", 0);
        if (tab > 1){ tab=1; }
        tab = tab >= 0 ? tab : 0;
        projectModel = getIntent().getParcelableExtra("projectModel");
        bidModel = getIntent().getParcelableExtra("bidModel");
        // After recreation the fragment manager already holds the fragments; reusing them avoids
        // adding duplicates, and the tab follows whichever one is not hidden, overriding the
        // intent extra.
        if (savedInstanceState != null) {
            memberFragment = (ClerkMemberFragment) getSupportFragmentManager().findFragmentByTag(TAG_MEMBER);
            waitFragment = (ClerkWaitReviewFragment) getSupportFragmentManager().findFragmentByTag(TAG_WAIT);
            if (waitFragment != null && !waitFragment.isHidden()) {
                tab = 1;
                currentFragment = waitFragment;
            } else if (memberFragment != null && !memberFragment.isHidden()) {
                tab = 0;
                currentFragment = memberFragment;
            }
        }
        setSupportActionBar(titleBar.getToolbar());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toggles edit mode in the shown fragment, then sets the title to cancel while
                // editing and to batch progress otherwise.
                if (currentFragment instanceof ClerkMemberFragment) {
                    ClerkMemberFragment frag = (ClerkMemberFragment) currentFragment;
                    frag.editClick();
                    item.setTitle(frag.isEdit() ? R.string.cancel : R.string.batch_progress);
                }
                else if (currentFragment instanceof ClerkWaitReviewFragment) {
                    ClerkWaitReviewFragment frag = (ClerkWaitReviewFragment) currentFragment;
                    frag.editClick();
                    item.setTitle(frag.isEdit() ? R.string.cancel : R.string.batch_progress);
                }
                return true;
            }
        });

        segmentGroup.setOnCheckedChangeListener(this);
        // The listener is registered first so that checking the wait-review button reaches
        // onCheckedChanged; the member tab is selected by calling the handler directly with a null
        // group.
        if(tab == 1) {
            waitReviewRBtn.setChecked(true);
        }
        else {
            onCheckedChanged(null, R.id.sb_member);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.batch_process, menu);
        batchProgressMit = menu.findItem(R.id.mit_batch_progress);
        // The batch item appears only on the wait-review tab.
        batchProgressMit.setVisible(tab == 1);
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        HRBaseFragment frag = null;
        // The transaction is begun before the switch; an unknown id returns without committing it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.sb_member:
                if (memberFragment == null) {
                    memberFragment = new ClerkMemberFragment();
                    // Arguments are attached only when the fragment is first created, never to a
                    // restored one.
                    if (projectModel != null){
                        Bundle b = new Bundle();
                        b.putParcelable("projectModel", projectModel);
                        memberFragment.setArguments(b);
                    }else if(bidModel != null){
                        Bundle b = new Bundle();
                        b.putParcelable("bidModel", bidModel);
                        memberFragment.setArguments(b);
                    }
                }
                frag = memberFragment;

                if (batchProgressMit != null){
                    batchProgressMit.setVisible(false);
                }
                break;
            case R.id.sb_wait_review:
                if (waitFragment == null) {
                    waitFragment = new ClerkWaitReviewFragment();
                }
                frag = waitFragment;

                if (batchProgressMit != null){
                    batchProgressMit.setVisible(true);
                    // The title follows the wait fragment's kept edit state, so returning to the
                    // tab mid-edit still shows cancel.
                    batchProgressMit.setTitle(waitFragment.isEdit() ? R.string.cancel : R.string.batch_progress);
                }
                break;
            default:
                return;
        }

        // Only a fragment already in the manager can be hidden; on the first selection
        // currentFragment is null.
        if(currentFragment != null && currentFragment.isAdded()) {
            ft.hide(currentFragment);
        }

        // A fragment added earlier is shown again with its state kept; a new one is added under
        // its tag so onCreate can find it later.
        if(frag.isAdded()) {
            ft.show(frag);
        }
        else {
            ft.add(R.id.fl_container, frag, frag == memberFragment ? TAG_MEMBER : TAG_WAIT);
        }
        // Allows the switch after state has been saved, at the cost that such a change may not
        // survive recreation.
        ft.commitAllowingStateLoss();
        currentFragment = frag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with request code 904 are passed on, and only to an existing
        // member fragment; all others are dropped.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode){
            case 904:
                    if(memberFragment != null) {
                        memberFragment.onActivityResult(requestCode, resultCode, data);
                    }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
