/*
 * Lets the user pick one company from a list fetched from the server, then moves on to the
 * contract list screen. onCreate reads the member passed through start and binds an adapter over
 * the shared companyList. It then requests the companies for the member's project and biddings
 * ids; the reply is appended to that list and the loading container is hidden. Tapping a row's
 * checkbox or its container clears every flag and sets only the row at the view's tag index. Next
 * step sends the checked company's id onward with request code 905, and an OK result from that
 * screen is passed back to this screen's caller before it closes.
 */
package com.selvetra.ixreto.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.CompanyModel;
import com.selvetra.ixreto.model.MemberModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.SignContractCompanyListAdapter;
import com.selvetra.ixreto.utils.ActivityControl;
import com.selvetra.ixreto.widget.StatusButtonRectangle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class SignContractNoticeActivity extends HRBaseActivity implements View.OnClickListener, StatusButtonRectangle.OnCheckedChangeListener {
    @ViewInject(R.id.btn_next_step)
    private Button mNextStep;
    @ViewInject(R.id.lv_company_list)
    private ListView listView;
    @ViewInject(R.id.rl_container)
    private View rlContainer;

    private MemberModel memberModel = null;
    private ArrayList<CompanyModel> companyList = new ArrayList<>();
    private SignContractCompanyListAdapter adapter;

    /**
     * Builds the intent from the application context and stores the member under "memberModel",
     * which onCreate reads back. It uses startActivity, not startActivityForResult, so a caller
     * using this helper gets nothing from the setResult in onActivityResult.
     */
    public static void start(Activity activity, MemberModel memberModel) {
        Intent intent = new Intent(activity.getApplicationContext(), SignContractNoticeActivity.class);
        intent.putExtra("memberModel", memberModel);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_sign_contract_notice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityControl so that closeAll, as called by the success screen, can
        // finish this screen; onDestroy removes it again.
        ActivityControl.getInstance().add(this);
        memberModel = getIntent().getParcelableExtra("memberModel");
        mNextStep.setOnClickListener(this);
        // The adapter holds the same list instance that the network callback fills, so addAll
        // followed by notifyDataSetChanged is enough to show the fetched rows.
        adapter = new SignContractCompanyListAdapter(this, getCompanyList());
        adapter.setOnCheckedChangeListener(this);
        adapter.setOnClickListener(this);
        listView.setAdapter(adapter);
        // memberModel must be non-null by now, because the request reads its projectId and
        // biddingsId.
        getSignContractCompanyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityControl.getInstance().remove(this);
    }

    /**
     * Returns the one shared list, creating it only if the field is null, so the adapter and the
     * network callback never end up with different lists.
     */
    private ArrayList<CompanyModel> getCompanyList() {
        if (companyList == null) {
            companyList = new ArrayList<>();
        }
        return companyList;
    }

    @Override
    public void onCheckedChanged(StatusButtonRectangle button, boolean isChecked) {
        // Single selection: every flag is cleared and then only the tapped row is set. For
        // example, tapping row 2 of 3 leaves the flags false, false, true.
        if (this.companyList == null) return;
        if (button.getId() == R.id.cb_select_company) {
            for (CompanyModel model : companyList) {
                model.isChecked = false;
            }
            // The row's tag must hold its position as an Integer; any other tag makes this cast
            // throw.
            int index = (int) button.getTag();
            companyList.get(index).isChecked = true;
            adapter.notifyDataSetChanged();
        }
    }


    private void getSignContractCompanyList() {
        Map<String, Object> params = new NetParams.Builder()
                .addParam("projectId", memberModel.projectId)
                .addParam("biddingsId", memberModel.biddingsId)
                .create();
        RetrofitClient.getNetworkService().getSignContractCompanyList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<CompanyModel>>() {
                    @Override
                    public void accept(ArrayList<CompanyModel> models, String message) {
                        // New rows are appended, not substituted. Clearing the response list
                        // afterwards does not touch companyList, because addAll has already copied
                        // the references. observeOn keeps this code on the UI thread.
                        getCompanyList().addAll(models);
                        models.clear();
                        adapter.notifyDataSetChanged();
                        rlContainer.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next_step:
                // Takes the first checked company, and shows a toast instead of navigating when
                // none is checked.
                CompanyModel model = null;
                for (CompanyModel companyModel : companyList) {
                    if (companyModel.isChecked) {
                        model = companyModel;
                        break;
                    }
                }
                if (model == null) {
                    Toast.makeText(this, R.string.must_one_company, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), SignContractListActivity.class);
                intent.putExtra("memberModel", memberModel);
                intent.putExtra("companyId", model.id);
                // This request code must match the case in onActivityResult.
                startActivityForResult(intent, 905);
                break;
            // The same single-selection rule as onCheckedChanged, applied to taps on the row
            // container; its tag must also be the Integer row index.
            case R.id.rl_select_company_container:
                for (CompanyModel companyModel : companyList) {
                    companyModel.isChecked = false;
                }
                int index = (int) view.getTag();
                companyList.get(index).isChecked = true;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave this screen open, so the user can choose another
        // company.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 905:
                // Passes the returned data intent unchanged to this screen's own caller and then
                // closes, so the chain of screens unwinds.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
