/*
 * Shows a contract to a member and leads on to signing it: the button is labeled with the member's
 * name through the party_b_sign string, and tapping it opens SignContractSignActivity with the
 * same member and contract.
 */
package com.selvetra.ixreto.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.utils.ActivityControl;

public class SignContractDetailActivity extends HRBaseActivity implements View.OnClickListener{
    @ViewInject(R.id.btn_party_b_sign) private Button btnPartyBSign;


    private MemberModel memberModel = null;
    private ContractModel contractModel = null;
    @Override
    protected void initLayout() {
        setContentView(R.layout.act_sign_contract_detail);
    }



    /**
     * Passes both models as extras under the keys onCreate reads; the screen is started without a
     * request code, so it returns no result here.
     */
    public static void start(Activity act, MemberModel memberModel, ContractModel contractModel){
        Intent intent = new Intent(act.getApplicationContext(), SignContractDetailActivity.class);
        intent.putExtra("memberModel", memberModel );
        intent.putExtra("contractModel", contractModel );
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityControl.getInstance().add(this);

        Intent intent=getIntent();
        memberModel = intent.getParcelableExtra("memberModel");
        contractModel = intent.getParcelableExtra("contractModel");

        btnPartyBSign.setOnClickListener(this);
        // Needs the memberModel extra: a launch without it leaves memberModel null and this line
        // throws.
        btnPartyBSign.setText(getString(R.string.party_b_sign, memberModel.name));
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityControl.getInstance().remove(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_party_b_sign:
                // Opens the signing screen on every tap; this screen stays on the back stack.
                SignContractSignActivity.start(this, memberModel, contractModel);
                break;
        }
    }
}
