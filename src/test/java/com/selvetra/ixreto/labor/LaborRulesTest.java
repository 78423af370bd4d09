/*
 * Checks the server rules behind the labour and work screens without any screen, through the
 * NetworkService that RetrofitClient hands out. Each test seeds rows into a StandIn table where
 * needed and signs in. It then calls one endpoint and blocks on its first emission with
 * blockingFirst. It checks the returned message, the success flag, or the status stored for the
 * row. setUp calls AppRun.reset() before taking the service for each test.
 */
package com.selvetra.ixreto.labor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.model.LaborModel;
import com.selvetra.ixreto.model.Page;
import com.selvetra.ixreto.model.Result;
import com.selvetra.ixreto.network.NetParams;
import com.selvetra.ixreto.network.NetworkService;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the labour and work jobs rest on, through the app's NetworkService against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaborRulesTest {
    private NetworkService api;

    @Before
    public void setUp() {
        AppRun.reset();
        api = RetrofitClient.getNetworkService();
    }

    /**
     * Collects each row's id, not its name, in the order the page returns them, so the list
     * equality below checks the order too.
     */
    private static List<String> names(Result<Page<LaborModel>> result) {
        List<String> names = new ArrayList<>();
        for (LaborModel labor : result.data.content) {
            names.add(labor.id);
        }
        return names;
    }

    @Test
    public void theLaborListPagesAndNarrowsByCapitalAndFriendCount() {
        StandIn.signIn("13800000031", "123456");
        // With 12 companies in all and 10 to a page, page 0 holds 10 and is not last.
        Result<Page<LaborModel>> first = api.getLaborList(new NetParams.Builder().addParam("page", 0).create()).blockingFirst();
        assertEquals(10, first.data.content.size());
        assertFalse(first.data.last);
        // Page 1 holds the remaining 2 and is marked last.
        Result<Page<LaborModel>> second = api.getLaborList(new NetParams.Builder().addParam("page", 1).create()).blockingFirst();
        assertEquals(2, second.data.content.size());
        assertTrue(second.data.last);

        // the labour tab's 100-500万 range, then FindLabor's 50-and-more friends
        assertEquals(List.of("lbL02", "lbL05", "lbL08", "lbL10"), names(api.getLaborList(new NetParams.Builder()
                .addParam("page", 0).addParam("minValue", 100).addParam("maxValue", 500).create()).blockingFirst()));
        // friendCountMin alone keeps the companies with at least 50 friends.
        assertEquals(List.of("lbL03", "lbL09"), names(api.getLaborList(new NetParams.Builder()
                .addParam("page", 0).addParam("friendCountMin", 50).create()).blockingFirst()));
    }

    @Test
    public void aLinkIsAnsweredOnceAndOnlyByTheSideAsked() {
        List<com.google.gson.JsonObject> links = StandIn.server().table("teamresources");
        // A pending application (type 1) from contractor lbC01 to company lbL06.
        links.add(JsonParser.parseString("{\"id\":\"lbTr1\",\"laborId\":\"lbL06\",\"contractorId\":\"lbC01\",\"type\":1,\"status\":0}").getAsJsonObject());
        // A pending invitation (type 0) from company lbL07 to the same contractor.
        links.add(JsonParser.parseString("{\"id\":\"lbTr2\",\"laborId\":\"lbL07\",\"contractorId\":\"lbC01\",\"type\":0,\"status\":0}").getAsJsonObject());
        // This account answers for contractor lbC01.
        StandIn.signIn("13800000021", "123456");

        // lbTr1: the contractor applied, so the company answers it; lbTr2: the company invited him
        assertEquals("等待对方处理", api.myResourcePass(new String[]{"lbTr1"}).blockingFirst().msg);
        // Only passed links can be removed, so a pending one is refused.
        assertEquals("只能移除已通过的记录", api.myResourceRemove(new String[]{"lbTr2"}).blockingFirst().msg);
        assertTrue(api.myResourcePass(new String[]{"lbTr2"}).blockingFirst().isSuccess());
        // Once answered, a link cannot be answered again, whichever way.
        assertEquals("该记录已处理", api.myResourceReject(new String[]{"lbTr2"}).blockingFirst().msg);
        // Passing stores status 1, and the refused pass on lbTr1 left it at 0.
        assertEquals(1, LaborRun.status("teamresources", "lbTr2"));
        assertEquals(0, LaborRun.status("teamresources", "lbTr1"));

        // another worker's contractor link is not his to answer
        assertEquals("记录不存在", api.myContractorPass(new String[]{"lbF06"}).blockingFirst().msg);
    }

    @Test
    public void anInvitationIsAnsweredOnlyByTheInvitedWorker() {
        // A pending invitation (type 4) for user u31.
        StandIn.server().table("projectmembers").add(JsonParser.parseString(
                "{\"id\":\"lbPr1\",\"userId\":\"u31\",\"type\":4,\"status\":0,\"biddingsName\":\"青浦仓储\"}").getAsJsonObject());
        StandIn.signIn("13800000021", "123456");
        // To a user other than u31 the row is reported as not existing.
        assertEquals("记录不存在", api.memberAgree(new String[]{"lbPr1"}).blockingFirst().msg);
        StandIn.signIn("13800000031", "123456");
        assertTrue(api.memberReject(new String[]{"lbPr1"}).blockingFirst().isSuccess());
        assertEquals("该记录已处理", api.memberAgree(new String[]{"lbPr1"}).blockingFirst().msg);
        // After the invited worker's rejection this table holds status 1, and the later agree
        // changed nothing.
        assertEquals(1, LaborRun.status("projectmembers", "lbPr1"));
    }

    @Test
    public void aNoticeOfBlanksIsRefused() {
        StandIn.signIn("13800000021", "123456");
        // A title of only spaces counts as blank, so the server trims before checking.
        Result<String> result = api.pubMomentNotice(new NetParams.Builder().addParam("title", "  ").addParam("content", "内容").create()).blockingFirst();
        assertEquals("请输入标题", result.msg);
        assertFalse(result.isSuccess());
    }
}
