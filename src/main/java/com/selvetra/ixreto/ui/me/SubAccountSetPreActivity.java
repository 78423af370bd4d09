/*
 * Screen that only shows the act_sub_account_set_pre layout, set through initLayout.
 */
package com.selvetra.ixreto.ui.me;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class SubAccountSetPreActivity extends HRBaseActivity {

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_sub_account_set_pre);
    }
}
