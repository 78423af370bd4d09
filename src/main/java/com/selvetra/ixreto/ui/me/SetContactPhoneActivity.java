/*
 * Reuses the contact-name screen and its layout and input, with key "phone" and the phone title
 * and hint, and switches the input to a phone keyboard.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;

import com.selvetra.ixreto.R;

/**
 * Description  :单位联系电话更新. The "phone" extra pre-fills the input and carries the saved value back.
 */
public class SetContactPhoneActivity extends SetContactNameActivity {

    {
        key = "phone";
        titleId = R.string.contact_phone;
        hintId = R.string.contact_phone_need;
    }

    public static void startForResult(Activity activity, int requestCode, String phone) {
        startForResult(activity, requestCode, SetContactPhoneActivity.class, "phone", phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which is where nameInput is looked up.
        nameInput.setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
