/*
 * Final screen of the signing flow. It reads the member passed through start and at once finishes
 * every activity registered with ActivityControl, such as the company notice screen. Because this
 * class never registers itself, closeAll leaves this screen showing.
 */
package com.selvetra.ixreto.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.utils.ActivityControl;

public class SignContractSuccessActivity extends HRBaseActivity {

    private MemberModel memberModel = null;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_sign_contract_success);
    }

    public static void start(Activity activity, MemberModel memberModel) {
        Intent intent = new Intent(activity.getApplicationContext(), SignContractSuccessActivity.class);
        intent.putExtra("memberModel", memberModel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberModel = getIntent().getParcelableExtra("memberModel");
        ActivityControl.getInstance().closeAll();
    }
}
