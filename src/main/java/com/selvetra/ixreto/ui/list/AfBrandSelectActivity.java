/*
 * Picker screen that returns a brand code: tapping either row finishes with RESULT_OK and a
 * "brand" extra of "1" or "2".
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.ui.base.HRBaseActivity;

public class AfBrandSelectActivity extends HRBaseActivity implements View.OnClickListener {
    /**
     * Launched only for a result, so the caller reads the choice from the "brand" extra in its
     * onActivityResult.
     */
    public static void start(Activity act, int reqCode) {
        act.startActivityForResult(new Intent(act.getApplicationContext(), AfBrandSelectActivity.class), reqCode);
    }

    @ViewInject(R.id.item_dahua)
    private View dahuaItem;

    @ViewInject(R.id.item_haikang)
    private View haikangItem;

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_brand_select);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dahuaItem.setOnClickListener(this);
        haikangItem.setOnClickListener(this);
    }

    /**
     * Each row sets the result before finish; leaving any other way sets no result here, so no
     * "brand" extra is returned.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_dahua: {
                Intent intent = new Intent();
                intent.putExtra("brand", "1");
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            case R.id.item_haikang: {
                Intent intent = new Intent();
                intent.putExtra("brand", "2");
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            default:
                break;
        }
    }
}
