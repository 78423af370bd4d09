/*
 * Screen that only inflates act_cur_present through the base activity's initLayout hook.
 */
package com.selvetra.ixreto.ui.me;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class CurPresentActivity extends HRBaseActivity {


    @Override
    protected void initLayout() {
        setContentView(R.layout.act_cur_present);
    }
}
