/*
 * Lists the labor companies fetched from the server in one request made on creation, shown through
 * SimpleCompanyListAdapter over a list owned here. The activity registers itself with
 * ActivityControl while it is alive. It switches to an empty state when no companies come back.
 */
package com.selvetra.ixreto.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.CompanyModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.me.SimpleCompanyListAdapter;
import com.selvetra.ixreto.utils.ActivityControl;
import com.selvetra.ixreto.widget.EmptyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class CompanyZygsListActivity extends HRBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.lv_company_list)
    private ListView listView;
    @ViewInject(R.id.rl_container)
    private View rlContainer;
    @ViewInject(R.id.view_empty)
    private EmptyView emptyView;

    /**
     * Shared with the adapter and filled in place, so notifyDataSetChanged picks up new entries.
     */
    private ArrayList<CompanyModel> companyList = new ArrayList<>();
    private SimpleCompanyListAdapter adapter;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), CompanyZygsListActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.act_company_zygs_list);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with remove in onDestroy, so this instance is registered only between creation
        // and destruction.
        ActivityControl.getInstance().add(this);

        adapter = new SimpleCompanyListAdapter(this, getCompanyList());
        adapter.setOnClickListener(this);

        listView.setAdapter(adapter);

        getSignContractCompanyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityControl.getInstance().remove(this);
    }

    private ArrayList<CompanyModel> getCompanyList() {
        if (companyList == null) {
            companyList = new ArrayList<>();
        }

        return companyList;
    }

    private void getSignContractCompanyList() {
        RetrofitClient.getNetworkService().getLaborCompany().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ArrayList<CompanyModel>>() {
                    @Override
                    public void accept(ArrayList<CompanyModel> data, String message) {

                        // Items are appended to the list, not swapped in; the load runs only once,
                        // from onCreate.
                        getCompanyList().addAll(data);
                        // A non-empty result hides rlContainer; an empty one shows it and puts
                        // emptyView into its empty state.
                        if (getCompanyList().size() > 0) {
                            rlContainer.setVisibility(View.GONE);
                        } else {
                            rlContainer.setVisibility(View.VISIBLE);
                            emptyView.setEmpty(true);
                        }

                        // Clearing the response list after addAll leaves companyList intact,
                        // because companyList holds its own references to the elements.
                        data.clear();

                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * The adapter forwards clicks here, but no view id is handled, so they have no effect.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

}
