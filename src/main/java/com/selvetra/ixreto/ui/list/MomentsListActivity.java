/*
 * Hosts two MomentsListFragment tabs inside fl_container, chosen by a SegmentGroup, and routes
 * toolbar menu actions to the visible tab or to other screens. A tab's fragment is created the
 * first time it is selected and cached in a SparseArray keyed by button id. After that, tabs are
 * hidden or shown rather than replaced, so each keeps its state while inactive. currentFragment
 * tracks the tab last shown, and batch edit acts on it.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.widget.SegmentGroup;
import com.selvetra.ixreto.widget.TitleBar;

public class MomentsListActivity extends HRBaseActivity implements SegmentGroup.OnCheckedChangeListener {

  @ViewInject(R.id.tb_title) private TitleBar titleBar;
  @ViewInject(R.id.sg_tabs) private SegmentGroup segmentGroup;

  private MenuItem batchProgressMit;

  /**
   * Keyed by segment button id; it starts empty after recreation, so restored fragments are not in
   * it.
   */
  private SparseArray<MomentsListFragment> fragments = new SparseArray<>();
  private MomentsListFragment currentFragment;

  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity.getApplicationContext(), (MomentsListActivity.class)));
  }

  @Override
  protected void initLayout() {
    setContentView(R.layout.act_moments_list);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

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
        switch (item.getItemId()) {
          case R.id.mit_batch_progress:
            // Toggles batch edit on the visible tab, then sets the item title from the new state:
            // cancel while editing, batch progress otherwise.
            currentFragment.editClick();
            item.setTitle(currentFragment.isEdit() ? R.string.cancel : R.string.batch_progress);
            break;
          case R.id.mit_invite:
            WorkerListActivity.start(MomentsListActivity.this);
            break;
          case R.id.mit_notice:
            MomentNoticeListActivity.start(MomentsListActivity.this);
            break;
        }
        return true;
      }
    });

    // After recreation the fragment manager brings back old MomentsListFragment instances that the
    // empty cache does not know about. Removing them with commitNow before setSelection stops new
    // fragments being added on top of them.
    if (savedInstanceState != null) {
      FragmentTransaction restoredFt = getSupportFragmentManager().beginTransaction();
      for (Fragment restored : getSupportFragmentManager().getFragments()) {
        if (restored instanceof MomentsListFragment) {
          restoredFt.remove(restored);
        }
      }
      restoredFt.commitNow();
    }
    segmentGroup.setOnCheckedChangeListener(this);
    // Selecting the passed tab triggers onCheckedChanged, which creates and adds the first
    // fragment.
    segmentGroup.setSelection(R.id.st_passed);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.moments, menu);
    batchProgressMit = menu.findItem(R.id.mit_batch_progress);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onCheckedChanged(SegmentGroup segmentGroup, int btnId) {
    MomentsListFragment fragment = fragments.get(btnId);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    switch (btnId) {
      case R.id.st_wait_review:
        if (fragment == null) {
          // The fragment gets argument 0 for the wait-review tab and 1 for the passed tab.
          fragment = MomentsListFragment.newInstance(0);
        }
        break;
      case R.id.st_passed:
        if (fragment == null) {
          fragment = MomentsListFragment.newInstance(1);
        }
        break;
      default:
        // Ids other than the two tabs leave the current fragment as it is.
        return;
    }
    fragments.put(btnId, fragment);
    if (batchProgressMit != null) {
      batchProgressMit.setTitle(currentFragment.isEdit() ? R.string.cancel : R.string.batch_progress);
    }
    if (currentFragment != null && currentFragment.isAdded()) {
      ft.hide(currentFragment);
    }
    if (fragment.isAdded()) {
      ft.show(fragment);
    } else {
      ft.add(R.id.fl_container, fragment);
    }
    // commitAllowingStateLoss lets the switch happen even after the activity's state has been
    // saved, but that switch is lost if the activity is then recreated.
    ft.commitAllowingStateLoss();

    currentFragment = fragment;
  }
}
