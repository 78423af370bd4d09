/*
 * Declares an HRBaseActivity whose layout hook sets no content view.
 */
package com.selvetra.ixreto.ui.me;

import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class CorporateAuthActivity extends HRBaseActivity {
    @Override
    protected void initLayout() {

    }
}
