package com.selvetra.ixreto.ui.me;

import android.app.Activity;

import com.selvetra.ixreto.R;

/**
 * Description  :单位简介更新. The "summary" extra pre-fills the input and carries the saved value back.
 */
public class SetCompanyProfileActivity extends SetContactNameActivity {

    {
        // This initializer runs after the parent's field initializers and before initLayout, so
        // these values replace the parent's defaults.
        key = "summary";
        layoutId = R.layout.act_set_personal_info;
        inputId = R.id.et_personal_info;
        titleId = R.string.company_profile;
        hintId = R.string.company_profile_need;
    }

    /**
     * The summary may be null; the input then starts empty.
     */
    public static void startForResult(Activity activity, int requestCode, String summary) {
        startForResult(activity, requestCode, SetCompanyProfileActivity.class, "summary", summary);
    }
}
