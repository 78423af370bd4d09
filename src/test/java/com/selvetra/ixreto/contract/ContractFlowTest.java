/*
 * Runs the contract of a won bidding through three accounts: the general contractor submits it,
 * the labour company agrees to it or rejects it, and the contractor account sees the outcome in
 * its orders. Each side's list rows, texts and status icons are then checked. Screens are reached
 * through ListRun.open chains; some steps instead call NetworkService directly as the account
 * signed in with StandIn.signIn. Each test copies a bidding with ListRun.copy under a
 * nanoTime-unique name and finds it by that name, and dropCopies removes the copies after every
 * test. Server state is read back from the copy through StubServer.num and str.
 */
package com.selvetra.ixreto.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.NetworkService;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.project.ListRun;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.ContractCbrListActivity;
import com.selvetra.ixreto.ui.list.ContractZbfListActivity;
import com.selvetra.ixreto.ui.list.ContractZygsListActivity;
import com.selvetra.ixreto.ui.me.ContractDetailActivity;
import com.selvetra.ixreto.ui.me.ContractZbfDetailActivity;
import com.selvetra.ixreto.ui.me.SubmitContractActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hrstub.StubServer;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 8: the general contractor submits a bidding's contract, the labour company that won it
 * agrees or rejects it, and both sides' lists show where it stands. Each test works on a bidding of
 * its own, a copy of the seeded bd03 (won by 上海筑安, 待提交).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContractFlowTest {

    @After
    public void dropCopies() {
        // Without this, copied biddings from one test would stay in the lists that later tests
        // search by name.
        ListRun.dropCopies();
    }

    @Test
    public void submittedContractIsAgreedByTheLabourCompany() {
        String name = "合同流程" + System.nanoTime();
        JsonObject bid = ListRun.copy("biddings", "bd03", name);

        // Each ListRun.open call takes the screen to click on, the text clicked, the activity
        // expected next and a text it must show before the step goes on.
        MainActivity main = ListRun.home("13800000001", "分包合同");
        ContractZbfListActivity list = ListRun.open(main, "分包合同", ContractZbfListActivity.class, name);
        ContractZbfDetailActivity detail = ListRun.open(list, name, ContractZbfDetailActivity.class, "暂无记录");
        SubmitContractActivity submit = ListRun.open(detail, "提交合同", SubmitContractActivity.class, "合同附件");
        // With no name typed, submitting is refused before anything is sent.
        submit.findViewById(R.id.tv_btn_submit).performClick();
        assertEquals("请输入名称", AppRun.lastToast());
        // an attachment picked from the phone is uploaded and listed
        Uri file = Uri.parse("content://downloads/合同正文.pdf");
        // The content resolver is given three bytes for this Uri, so reading the picked attachment
        // succeeds.
        shadowOf(submit.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        submit.findViewById(R.id.tv_add_attachment).performClick();
        // The add-attachment click starts a picker activity; the test takes that intent and
        // answers it with RESULT_OK and the file's Uri.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        ListRun.shows(submit, "合同正文.pdf");
        ((EditText) submit.findViewById(R.id.et_name)).setText("劳务分包合同");
        submit.findViewById(R.id.tv_btn_submit).performClick();
        AppRun.waitFor(submit::isFinishing);
        // The submit screen returns RESULT_OK to the detail that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        // After a submit the bidding's contractStatus is 2; the rejection test reads 3 after a
        // refusal.
        assertEquals(2, StubServer.num(bid, "contractStatus"));

        MainActivity labour = ListRun.home("13800000011", "分包合同");
        ContractZygsListActivity pending = ListRun.open(labour, "分包合同", ContractZygsListActivity.class, name);
        // While the contract waits for its signature, the labour company's row offers "签订合同".
        assertTrue(AppRun.text(ListRun.row(pending, name)).contains("签订合同"));
        ContractDetailActivity sign = ListRun.open(pending, name, ContractDetailActivity.class, "合同正文.pdf");
        AppRun.clickText(sign.getWindow().getDecorView(), "同意");
        ListRun.review("同意签约");
        AppRun.waitFor(() -> "审核成功".equals(AppRun.lastToast()));

        // Reopening the list from home loads fresh rows, so the signed state replaces the pending
        // one.
        ContractZygsListActivity signed = ListRun.open(labour, "分包合同", ContractZygsListActivity.class, name);
        assertFalse(AppRun.text(ListRun.row(signed, name)).contains("签订合同"));
        assertTrue(AppRun.text(ListRun.row(signed, name)).contains("已签约"));
        // The icon is compared by the resource id its drawable was created from.
        assertEquals(R.drawable.icon_contract_ok, icon(ListRun.row(signed, name).findViewById(R.id.iv_head_icon)));
        main = ListRun.home("13800000001", "分包合同");
        list = ListRun.open(main, "分包合同", ContractZbfListActivity.class, name);
        assertTrue(AppRun.text(ListRun.row(list, name)).contains("查看合同"));
    }

    @Test
    public void rejectedContractShowsRejectedAndCanBeSubmittedAgain() {
        String name = "合同驳回" + System.nanoTime();
        JsonObject bid = ListRun.copy("biddings", "bd03", name);
        // Contractor fields are set on the copy so that the contractor account can find this
        // bidding in its "订单信息" list.
        bid.addProperty("contractorId", "u21");
        bid.addProperty("contractorName", "周军");
        StandIn.signIn("13800000001", "123456");
        // The contract is submitted directly through the API, with no screens, as the account
        // signed in just above; a null id creates a new contract.
        submit(bid, null);

        MainActivity labour = ListRun.home("13800000011", "分包合同");
        ContractZygsListActivity pending = ListRun.open(labour, "分包合同", ContractZygsListActivity.class, name);
        ContractDetailActivity sign = ListRun.open(pending, name, ContractDetailActivity.class, "劳务分包合同");
        AppRun.clickText(sign.getWindow().getDecorView(), "拒绝");
        // An empty opinion on a rejection is refused locally with "请输入审核意见"; the second review
        // then sends "金额有误".
        ListRun.review("");
        assertEquals("请输入审核意见", AppRun.lastToast());
        ListRun.review("金额有误");
        AppRun.waitFor(() -> "审核成功".equals(AppRun.lastToast()));
        assertEquals(3, StubServer.num(bid, "contractStatus"));

        MainActivity contractor = ListRun.home("13800000021", "订单信息");
        ContractCbrListActivity orders = ListRun.open(contractor, "订单信息", ContractCbrListActivity.class, name);
        assertTrue(AppRun.text(ListRun.row(orders, name)).contains("已驳回"));

        MainActivity main = ListRun.home("13800000001", "分包合同");
        ContractZbfListActivity list = ListRun.open(main, "分包合同", ContractZbfListActivity.class, name);
        assertEquals(R.drawable.icon_contract_reject, icon(ListRun.row(list, name).findViewById(R.id.iv_head_icon)));
        // The rejected detail shows the opinion and offers "提交合同" again, so a new contract can be
        // submitted.
        ContractZbfDetailActivity detail = ListRun.open(list, name, ContractZbfDetailActivity.class, "金额有误");
        ListRun.shows(detail, "提交合同");
        assertTrue(ListRun.text(detail).contains("驳回"));
    }

    @Test
    public void serverRefusesSubmitsAndAnswersThatAreNotDue() {
        String name = "合同规则" + System.nanoTime();
        JsonObject bid = ListRun.copy("biddings", "bd03", name);
        // the labour director (role 2) may not submit
        StandIn.signIn("13800000003", "123456");
        // The server, not the app, refuses this account with "无权提交该标段的合同".
        assertEquals("无权提交该标段的合同", submit(bid, null).msg);

        // a contract already waiting for its signature is not submitted again: the app shows why
        MainActivity main = ListRun.home("13800000001", "分包合同");
        ContractZbfListActivity list = ListRun.open(main, "分包合同", ContractZbfListActivity.class, name);
        ContractZbfDetailActivity detail = ListRun.open(list, name, ContractZbfDetailActivity.class, "暂无记录");
        // The submit screen is opened before the direct submit below, so its submit arrives after
        // the contract is already waiting and is refused with "该合同当前状态不能提交".
        SubmitContractActivity screen = ListRun.open(detail, "提交合同", SubmitContractActivity.class, "合同附件");
        StandIn.signIn("13800000001", "123456");
        assertTrue(submit(bid, null).isSuccess());
        ((EditText) screen.findViewById(R.id.et_name)).setText("劳务分包合同");
        screen.findViewById(R.id.tv_btn_submit).performClick();
        AppRun.waitFor(() -> "该合同当前状态不能提交".equals(AppRun.lastToast()));
        assertFalse(screen.isFinishing());

        // only the signer answers, and only once
        NetworkService api = RetrofitClient.getNetworkService();
        // The contract is found by its biddingsId and its sign row by contractId; the review
        // parameters need that sign row's id.
        String contractId = StubServer.str(StandIn.server().find("contracts", "biddingsId", StubServer.str(bid, "id")), "id");
        Map<String, Object> answer = NetParams.contractReview(StubServer.str(StandIn.server().find("contractsigns", "contractId", contractId), "id"), "同意");
        // The general contractor account is still signed in here, so the agreement is refused; the
        // labour company account then agrees.
        assertEquals("无权审核该合同", api.contractAgree(answer).blockingFirst().msg);
        StandIn.signIn("13800000011", "123456");
        assertTrue(api.contractAgree(answer).blockingFirst().isSuccess());
        // A second answer to the same sign row, here a rejection, is refused once it has been
        // agreed.
        assertEquals("该合同已审核", api.contractReject(answer).blockingFirst().msg);
    }

    /**
     * id is set only to resubmit an existing contract. Attachments are sent as "display
     * name:stored path", the same colon-split form the complaint's images use.
     */
    private static Result<Object> submit(JsonObject bid, String id) {
        Map<String, String> params = new HashMap<>();
        if (id != null) {
            params.put("id", id);
        }
        params.put("biddingsId", StubServer.str(bid, "id"));
        params.put("name", "劳务分包合同");
        params.put("attachments", "劳务分包合同.pdf:contract/test.pdf");
        return RetrofitClient.getNetworkService().submitContract(params).blockingFirst();
    }

    /**
     * Robolectric's shadow records which resource the drawable was inflated from, so it can be
     * compared with R.drawable ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
