/*
 * Screen that only inflates the act_web layout through the base activity's initLayout hook.
 */
package com.selvetra.ixreto.ui;

import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class FileWebActivity extends HRBaseActivity {

    public FileWebActivity() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_web);
    }

}
