/*
 * Runs the fund screens of several roles against the StandIn server with a 2000dp-high screen. The
 * statistics test derives the expected figures from the server's own expenses table. It then
 * approves a copied payment in FundZbfListActivity and hands the list's result back to the
 * statistics screen to see the figures move. Other tests approve and reject payments, filter and
 * page each role's lists, and call the network service directly to read the server's refusals.
 * Payments made by ListRun.copy are dropped after every test, leaving the seeded rows as they
 * were.
 */
package com.selvetra.ixreto.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.project.ListRun;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.FundCbrListActivity;
import com.selvetra.ixreto.ui.list.FundDetailActivity;
import com.selvetra.ixreto.ui.list.FundOrderListActivity;
import com.selvetra.ixreto.ui.list.FundZbfListActivity;
import com.selvetra.ixreto.ui.list.FundZygsListActivity;
import com.selvetra.ixreto.ui.list.ProgramZygsListActivity;
import com.selvetra.ixreto.ui.me.FundStatisticsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hrstub.StubServer;

/**
 * Job 9: the general contractor's fund statistics and review, and each role's fund lists. Tests
 * that review payments add their own, copies of the seeded fu03 (bd01, 待审核).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FundTest {

    @After
    public void dropCopies() {
        ListRun.dropCopies();
    }

    @Test
    public void statisticsCountTheRowsAndAgreeingAPaymentMovesIt() {
        // System.nanoTime() makes the name unique, so ListRun.shows and ListRun.row match only
        // this copy.
        String name = "款项同意" + System.nanoTime();
        // The copy of fu03 starts out waiting for approval. Its amount of 12345 is what the paid
        // total is later expected to grow by.
        ListRun.copy("expenses", "fu03", name).addProperty("amount", 12345);
        MainActivity main = ListRun.home("13800000001", "资金监管");
        FundStatisticsActivity stats = ListRun.open(main, "资金监管", FundStatisticsActivity.class, "浦东滨江花园一期");
        // 张立 (role 0) sees the payments on the biddings they manage
        int[] counts = new int[6];
        // Each payment's status is used as an index into counts; the asserts read index 0 against
        // tv_not_pay, 1 against tv_paying and 4 against tv_paid. Only payments whose bidding has
        // managerId u01 are counted, matching what the signed-in account sees.
        for (JsonObject e : StandIn.server().table("expenses")) {
            JsonObject bid = StandIn.server().find("biddings", "id", StubServer.str(e, "biddingsId"));
            if ("u01".equals(StubServer.str(bid, "managerId"))) counts[(int) StubServer.num(e, "status")]++;
        }
        // number() returns -1 for an empty view, so requiring the total to be at least 0 waits
        // until it has been filled.
        AppRun.waitFor(() -> number(stats, R.id.tv_not_pay) == counts[0] && number(stats, R.id.tv_paid_total) >= 0);
        assertEquals(counts[1], number(stats, R.id.tv_paying), 0);
        assertEquals(counts[4], number(stats, R.id.tv_paid), 0);
        double due = number(stats, R.id.tv_paid_total);

        AppRun.clickText(stats.findViewById(R.id.ll_wait_review), "待审核");
        // peekNextStartedActivity leaves the intent queued so AppRun.next can still take the list
        // screen from it. The intent is kept so the list's result can be handed back to the
        // statistics screen later.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        FundZbfListActivity list = AppRun.next(FundZbfListActivity.class);
        ListRun.shows(list, name);
        AppRun.clickText(ListRun.row(list, name), "同意");
        ListRun.review("同意支付");
        AppRun.waitFor(() -> AppRun.text(ListRun.row(list, name)).contains("支付中"));

        // The list's result code is delivered to the statistics screen by hand, and the wait below
        // shows the figures reloading after it.
        shadowOf(stats).receiveResult(opened, shadowOf(list).getResultCode(), null);
        // One payment moved from waiting to paying: tv_not_pay drops by one, tv_paying rises by
        // one, and the paid total rises from due to due + 12345.
        AppRun.waitFor(() -> number(stats, R.id.tv_not_pay) == counts[0] - 1 && number(stats, R.id.tv_paid_total) == due + 12345);
        assertEquals(counts[1] + 1, number(stats, R.id.tv_paying), 0);
        assertTrue(number(stats, R.id.tv_paid_month) >= 12345);
    }

    @Test
    public void reviewRejectsAndRefusesPaymentsNotWaiting() {
        String agreed = "款项已审" + System.nanoTime();
        String rejected = "款项退回" + System.nanoTime(); // its name must not hold 驳回, the state waited for below
        JsonObject done = ListRun.copy("expenses", "fu03", agreed);
        ListRun.copy("expenses", "fu03", rejected);
        MainActivity main = ListRun.home("13800000001", "资金监管");
        FundStatisticsActivity stats = ListRun.open(main, "资金监管", FundStatisticsActivity.class, "浦东滨江花园一期");
        FundZbfListActivity list = waiting(stats, agreed);

        // reviewed meanwhile: the app shows the server's answer
        StandIn.signIn("13800000001", "123456");
        // signIn gives the direct call a session. Approving the payment this way while the list
        // still shows it as waiting makes the app's later tap land on a payment that has already
        // been handled.
        RetrofitClient.getNetworkService().funAgree(NetParams.fundReview(StubServer.str(done, "id"), "同意")).blockingFirst();
        AppRun.clickText(ListRun.row(list, agreed), "同意");
        ListRun.review("同意支付");
        // The toast carries the server's message for a payment that is no longer waiting.
        AppRun.waitFor(() -> "该款项已审核".equals(AppRun.lastToast()));

        AppRun.clickText(ListRun.row(list, rejected), "拒绝");
        ListRun.review("凭证不全");
        AppRun.waitFor(() -> AppRun.text(ListRun.row(list, rejected)).contains("驳回"));
        // The detail is opened once it shows the typed rejection reason, and it must then name the
        // rejecting party.
        FundDetailActivity detail = ListRun.open(list, rejected, FundDetailActivity.class, "凭证不全");
        assertTrue(ListRun.text(detail).contains("总包方驳回"));

        // only the general contractor reviews
        StandIn.signIn("13800000011", "123456");
        // For an account of another role, the reject call is answered with a Result whose msg
        // refuses the permission, rather than with an exception.
        assertEquals("无权审核该款项", RetrofitClient.getNetworkService().fundReject(NetParams.fundReview("fu08", "x")).blockingFirst().msg);
    }

    @Test
    public void eachRoleFiltersItsPaymentsAndAWorkerPagesTheirWageLines() {
        MainActivity labour = ListRun.home("13800000011", "项目资金");
        FundZygsListActivity funds = ListRun.open(labour, "项目资金", FundZygsListActivity.class, "2024年3月进度款");
        // Picking 已发放 in the 服务范围 filter must keep the March payment and drop the April one.
        ListRun.pick(funds, "服务范围", "已发放");
        AppRun.waitFor(() -> !ListRun.text(funds).contains("2024年4月进度款") && ListRun.text(funds).contains("2024年3月进度款"));

        MainActivity contractor = ListRun.home("13800000021", "项目资金");
        FundCbrListActivity cbr = ListRun.open(contractor, "项目资金", FundCbrListActivity.class, "主体结构劳务分包");
        // The 班组 filter is set to the other project with every team, so the first bidding's row
        // leaves and the other bidding's row appears.
        ListRun.pick(cbr, "班组", "宏盛·西湖里花园", "全部");
        AppRun.waitFor(() -> !ListRun.text(cbr).contains("主体结构劳务分包") && ListRun.text(cbr).contains("幕墙安装劳务"));

        // a worker's wages show their own line; the wage lines page by ten
        MainActivity worker = ListRun.home("13800000031", "项目资金");
        FundZygsListActivity wages = ListRun.open(worker, "项目资金", FundZygsListActivity.class, "2024年5月工资");
        assertTrue(AppRun.text(ListRun.row(wages, "2024年5月工资")).contains("9600.00"));
        // The wage detail must list only this worker's own line, not another member's.
        FundDetailActivity detail = ListRun.open(wages, "2024年5月工资", FundDetailActivity.class, "钱峰");
        assertFalse(ListRun.text(detail).contains("周宏"));
        FundOrderListActivity lines = ListRun.open(detail, "查看全部", FundOrderListActivity.class, "吴斌");
        RecyclerView list = lines.findViewById(R.id.rv_main);
        // Scrolling to the last row asks for the next page, until the footer reads 没有更多了.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ListRun.shows(lines, "没有更多了");
        // 12 wage lines plus the footer row, loaded as a first page of 10 and a second page of 2.
        assertEquals(12 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aBiddingsInstalmentsListOnlyItsPayments() {
        MainActivity labour = ListRun.home("13800000011", "承包项目");
        ProgramZygsListActivity programs = ListRun.open(labour, "承包项目", ProgramZygsListActivity.class, "二次结构砌筑");
        // The instalments button opens the fund list for this bidding only, so the March payment
        // of another bidding stays off it.
        ListRun.row(programs, "二次结构砌筑").findViewById(R.id.tv_btn_instalments).performClick();
        FundZygsListActivity funds = AppRun.next(FundZygsListActivity.class);
        ListRun.shows(funds, "二次结构结算款");
        assertFalse(ListRun.text(funds).contains("2024年3月进度款"));
    }

    /** The statistics' 待审核 figure opens the payments waiting for review. */
    private static FundZbfListActivity waiting(FundStatisticsActivity stats, String shows) {
        AppRun.clickText(stats.findViewById(R.id.ll_wait_review), "待审核");
        FundZbfListActivity list = AppRun.next(FundZbfListActivity.class);
        ListRun.shows(list, shows);
        return list;
    }

    /**
     * Reads a figure as a double. An empty view gives -1, so waits can tell an unloaded figure
     * from a real zero.
     */
    private static double number(android.app.Activity activity, int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        return text.isEmpty() ? -1 : Double.parseDouble(text);
    }
}
