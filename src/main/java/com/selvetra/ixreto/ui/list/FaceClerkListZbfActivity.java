/*
 * Hosts a ClerkMemberFragment in fl_container and hands it whichever of a project or bid model the
 * launching intent carried. The start overloads store the model under the key "projectModel" or
 * "bidModel". onCreate reads both keys back and passes the first non-null one to the fragment as
 * an argument under the same key. If the container already holds a ClerkMemberFragment, that
 * instance is reused instead of adding a new one, and activity results are forwarded to it.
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
import com.selvetra.ixreto.model.BidModel;
import com.selvetra.ixreto.model.ClerkProjectModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.base.HRBaseFragment;
import com.selvetra.ixreto.widget.TitleBar;

public class FaceClerkListZbfActivity extends HRBaseActivity {

    @ViewInject(R.id.tb_title)
    private TitleBar titleBar;

    private HRBaseFragment currentFragment;

    private ClerkMemberFragment memberFragment;

    private ClerkProjectModel projectModel = null;
    private BidModel bidModel = null;

    /**
     * Sends neither extra, so onCreate reads two nulls and the fragment gets no arguments.
     */
    public static void start(Activity activity){
        activity.startActivity(new Intent(activity.getApplicationContext(),FaceClerkListZbfActivity.class));
    }
    /**
     * The extra key must match the one read in onCreate and re-sent to the fragment.
     */
    public static void start(Activity activity, ClerkProjectModel projectModel){
        Intent intent = new Intent(activity.getApplicationContext(),FaceClerkListZbfActivity.class);
        intent.putExtra("projectModel",projectModel);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, BidModel bidModel){
        Intent intent = new Intent(activity.getApplicationContext(),FaceClerkListZbfActivity.class);
        intent.putExtra("bidModel",bidModel);
        activity.startActivity(intent);
    }
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_face_clerk_zbf_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectModel = getIntent().getParcelableExtra("projectModel");
        bidModel = getIntent().getParcelableExtra("bidModel");
        setSupportActionBar(titleBar.getToolbar());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        memberFragment = new ClerkMemberFragment();
        // Only one model is passed on; when the intent carries both, the project model wins and
        // the bid model is dropped.
        if (projectModel != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("projectModel",projectModel);
            memberFragment.setArguments(bundle);
        }else if (bidModel != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bidModel",bidModel);
            memberFragment.setArguments(bundle);
        }
        FragmentManager fm = getSupportFragmentManager();
        // A fragment already in the container is reused, so the container never gets a second one
        // stacked on it; the fragment built above and its arguments are then discarded, and the
        // existing instance keeps the arguments it already had.
        if (fm.findFragmentById(R.id.fl_container) instanceof ClerkMemberFragment) {
            memberFragment = (ClerkMemberFragment) fm.findFragmentById(R.id.fl_container);
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_container,memberFragment);
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // at the cost of the transaction possibly being lost.
            ft.commitAllowingStateLoss();
        }
        // Whichever branch ran, memberFragment now refers to the fragment actually in the
        // container, which onActivityResult relies on.
        currentFragment = memberFragment;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 人脸录入（904）的结果交给成员列表更新该行
        memberFragment.onActivityResult(requestCode, resultCode, data);
    }

}
