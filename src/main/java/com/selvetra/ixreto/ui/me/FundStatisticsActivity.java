/*
 * Shows fund statistics as a list: a header with three status counts and four amount totals, above
 * per-project expense rows. onCreate inflates the header, wires its three status buttons and the
 * row clicks, then fires two independent requests. getStatisticsInfo fills the counts and the
 * adapter, and getExpensesInfo fills the amount totals. Tapping a status button or a row opens
 * FundZbfListActivity for a result under the same request code. A RESULT_OK return re-runs both
 * requests so the screen shows any changes made there.
 */
package com.selvetra.ixreto.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordanix.okamilib.xutils.annotation.ViewInject;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ExpensesStaModel;
import com.selvetra.ixreto.model.FundStatisticsModel;
import com.selvetra.ixreto.model.StatusModel;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.ZrConsumer;
import com.selvetra.ixreto.ui.base.HRBaseActivity;
import com.selvetra.ixreto.ui.list.FundZbfListActivity;
import com.selvetra.ixreto.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class FundStatisticsActivity extends HRBaseActivity implements View.OnClickListener {
    /**
     * Shared by the row clicks and all three header buttons, so onActivityResult treats a return
     * from any of them the same way.
     */
    public static final int REQUEST_CODE_PREVIEW = 1000;

    @ViewInject(R.id.lv_main)
    private ListView listView;

    /**
     * Holds only the expense rows; the header is added to the ListView separately, which shifts
     * ListView positions one ahead of adapter indexes.
     */
    private FundStatisticsAdapter adapter;

    /**
     * Kept as a field because getExpensesInfo looks up the amount TextViews in it again on each
     * response.
     */
    private View headerView = null;
    private TextView paidText;
    private TextView payingText;
    private TextView notPayText;

    private View btnPayed;
    private View btnPaying;
    private View btnWaitReview;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), FundStatisticsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.act_fund_statistics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and attached below as the ListView's header row, so it scrolls
        // together with the expense rows.
        headerView = View.inflate(this, R.layout.layout_fund_header, null);
        paidText = headerView.findViewById(R.id.tv_paid);
        payingText = headerView.findViewById(R.id.tv_paying);
        notPayText = headerView.findViewById(R.id.tv_not_pay);

        btnPayed = headerView.findViewById(R.id.ll_payed);
        btnPaying = headerView.findViewById(R.id.ll_paying);
        btnWaitReview = headerView.findViewById(R.id.ll_wait_review);

        btnPayed.setOnClickListener(this);
        btnPaying.setOnClickListener(this);
        btnWaitReview.setOnClickListener(this);

        listView.addHeaderView(headerView);
        adapter = new FundStatisticsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header row
                if (position < 1) {
                    return;
                }
                // Subtracts the header row to get the adapter index: tapping ListView position 3
                // opens adapter item 2, which is passed under the "expenseModel" extra.
                FundStatisticsModel.ExpenseModel expenseModel = adapter.getItem(position - 1);
                Intent intent = new Intent(getApplicationContext(), FundZbfListActivity.class);
                intent.putExtra("expenseModel", expenseModel);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }
        });

        // The two requests run independently and may finish in either order; only
        // getStatisticsInfo shows the loading dialog.
        getStatisticsInfo();
        getExpensesInfo();
    }

    private void getExpensesInfo() {
        // Built from a NetParams builder with nothing added to it here.
        Map<String, Object> params = new NetParams.Builder().create();
        RetrofitClient.getNetworkService()
                .getExpensesInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<ExpensesStaModel>() {
                    @Override
                    public void accept(ExpensesStaModel expensesStaModel, String msg) {
                        // Looked up from headerView on every response rather than cached in fields
                        // like the three counters.
                        TextView paidTotal = headerView.findViewById(R.id.tv_paid_total);
                        TextView paidMonth = headerView.findViewById(R.id.tv_paid_month);
                        TextView applyTotal = headerView.findViewById(R.id.tv_apply_total);
                        TextView applyMonth = headerView.findViewById(R.id.tv_apply_month);

                        // A negative amount is skipped, leaving that TextView with the text it
                        // already holds (its layout default or a value from an earlier load); zero
                        // and positive values go through StringUtil.getFormatDouble2.
                        if(expensesStaModel.amount >= 0){
                            paidTotal.setText(StringUtil.getFormatDouble2(expensesStaModel.amount));
                        }
                        if(expensesStaModel.amountMonth >= 0){
                            paidMonth.setText(StringUtil.getFormatDouble2(expensesStaModel.amountMonth));
                        }
                        if(expensesStaModel.actualSalary >= 0){
                            applyTotal.setText(StringUtil.getFormatDouble2(expensesStaModel.actualSalary));
                        }
                        if(expensesStaModel.actualSalaryMonth >= 0){
                            applyMonth.setText(StringUtil.getFormatDouble2(expensesStaModel.actualSalaryMonth));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Closes the dialog opened by getStatisticsInfo, then shows the error as a
                        // toast through RetrofitClient.toastNetError.
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(FundStatisticsActivity.this, throwable);
                    }
                });
    }

    private void getStatisticsInfo() {
        // Closed again in both the success and the error callback below.
        showCustomDialog();
        Map<String, Object> params = new NetParams.Builder().create();
        RetrofitClient.getNetworkService()
                .getFundStatistics(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZrConsumer<FundStatisticsModel>() {
                    @Override
                    public void accept(FundStatisticsModel fundStatisticsModel, String msg) {
                        // paid, wartPay and wartCheck feed the paid, paying and not-paid counters
                        // in that order, as plain String.valueOf text.
                        paidText.setText(String.valueOf(fundStatisticsModel.paid));
                        payingText.setText(String.valueOf(fundStatisticsModel.wartPay));
                        notPayText.setText(String.valueOf(fundStatisticsModel.wartCheck));

                        // setList replaces all rows; a null expenses list leaves the list empty.
                        adapter.setList(fundStatisticsModel.expenses);
                        dismissCustomDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissCustomDialog();
                        RetrofitClient.toastNetError(FundStatisticsActivity.this, throwable);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each header button builds a StatusModel with a fixed value string and a label from
        // resources, and passes it under the "statusModel" extra; clicks on any other view do
        // nothing.
        StatusModel statusModel = null;
        switch (v.getId()) {
            case R.id.ll_payed:
                statusModel = new StatusModel();
                statusModel.value = "4";
                statusModel.name = getString(R.string.offered);

                Intent intent = new Intent(getApplicationContext(), FundZbfListActivity.class);
                intent.putExtra("statusModel", statusModel);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
            case R.id.ll_paying:
                statusModel = new StatusModel();
                statusModel.value = "1";
                statusModel.name = getString(R.string.paying);

                intent = new Intent(getApplicationContext(), FundZbfListActivity.class);
                intent.putExtra("statusModel", statusModel);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
            case R.id.ll_wait_review:
                statusModel = new StatusModel();
                statusModel.value = "0";
                statusModel.name = getString(R.string.wait_review);

                intent = new Intent(getApplicationContext(), FundZbfListActivity.class);
                intent.putExtra("statusModel", statusModel);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns skip the reload entirely.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_PREVIEW) {
            // Both requests run because the counts and the amount totals come from separate calls.
            getStatisticsInfo();
            getExpensesInfo();
        }
    }
}
