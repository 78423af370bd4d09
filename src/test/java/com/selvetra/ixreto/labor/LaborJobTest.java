/*
 * Drives the labour screens from login under Robolectric. Each test signs in through AppRun with a
 * phone and password and opens a home tile or tab. It waits for a known row, then acts on rows
 * through the LaborRun helpers. It checks the screen text, the web route opened, or the status the
 * StandIn server now holds. Rows seeded into a StandIn table are added before login, so the first
 * list load already holds them.
 */
package com.selvetra.ixreto.labor;

import static com.selvetra.ixreto.labor.LaborRun.assertWebOpened;
import static com.selvetra.ixreto.labor.LaborRun.click;
import static com.selvetra.ixreto.labor.LaborRun.confirmRowButton;
import static com.selvetra.ixreto.labor.LaborRun.pick;
import static com.selvetra.ixreto.labor.LaborRun.row;
import static com.selvetra.ixreto.labor.LaborRun.tile;
import static com.selvetra.ixreto.labor.LaborRun.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.CompanyZygsListActivity;
import com.selvetra.ixreto.ui.list.FindLaborListActivity;
import com.selvetra.ixreto.ui.list.MyContractorZygsActivity;
import com.selvetra.ixreto.ui.list.SearchLaborActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 6: labour companies, contractors, a labor company's contractors and companies, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LaborJobTest {

    @Test
    public void searchShowsTheCompaniesWhoseNameHoldsTheWord() {
        MainActivity main = AppRun.login("13800000031", "123456");
        // The tile opens the company list, and waiting for one known company makes sure it has
        // loaded before search is opened.
        FindLaborListActivity labor = tile(main, "人力总数", FindLaborListActivity.class);
        waitForText(labor, "北京恒基劳务有限公司");
        labor.findViewById(R.id.iv_search).performClick();
        SearchLaborActivity search = AppRun.next(SearchLaborActivity.class);

        EditText word = search.findViewById(R.id.auto_edit);
        word.setText("上海");
        // a tap on the search icon at the box's left
        word.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waiting for one match first means the other matches and the absence below are read from
        // a finished result, not an empty screen.
        waitForText(search, "上海浦江钢构劳务有限公司");
        String shown = AppRun.screenText(search);
        assertTrue(shown.contains("上海筑安建筑劳务有限公司"));
        assertTrue(shown.contains("上海申城水电安装有限公司"));
        // A company whose name lacks the word must drop out, so the search narrows the list rather
        // than only adding matches.
        assertFalse(shown.contains("北京恒基劳务有限公司"));

        row(search, "上海申城水电安装有限公司").performClick();
        // The row opens the web detail page, whose route ends in the company's id, lbL04.
        assertWebOpened("/app.html#/detail/labor/lbL04/info");
    }

    @Test
    public void theContractorTabNarrowsToTheChosenScope() {
        MainActivity main = AppRun.login("13800000001", "123456");
        main.findViewById(R.id.home_tab_project).performClick();
        waitForText(main, "陈刚");
        // The scope button opens a filter window; pick waits until it shows its options.
        main.findViewById(R.id.btn_tab_service_scope).performClick();
        pick("水电");
        waitForText(main, "胡斌");
        String shown = AppRun.screenText(main);
        assertTrue(shown.contains("刘洋"));
        // A contractor outside the scope, shown before the filter, must be gone after it.
        assertFalse(shown.contains("陈刚"));

        row(main, "刘洋").performClick();
        assertWebOpened("/app.html#/detail/contractors/lbC03/info");
    }

    @Test
    public void aLaborCompanyPassesRejectsAndRemovesItsContractors() {
        // The live teamresources list of the StandIn server; rows added at index 0 sit ahead of
        // the existing ones.
        List<JsonObject> links = StandIn.server().table("teamresources");
        // Type 1 with status 0 is a pending application from contractor lbC09; lbTj2 is the same
        // for lbC11.
        links.add(0, link("lbTj1", "lbC09", 1, 0));
        links.add(0, link("lbTj2", "lbC11", 1, 0));
        // Type 0 with status 1 is an invitation already passed, so contractor lbC12 is listed as
        // one of the company's contractors.
        links.add(0, link("lbTj3", "lbC12", 0, 1));
        // This account sees the lbL01 links seeded above.
        MainActivity main = AppRun.login("13800000011", "123456");
        MyContractorZygsActivity mine = tile(main, "分包单位", MyContractorZygsActivity.class);
        waitForText(mine, "罗平");

        click(mine, R.id.st_application_record);
        waitForText(mine, "郭亮");
        confirmRowButton(mine, "郭亮", R.id.tv_btn_agree);
        // The row's text turns to 已通过 only once the server's reply is in.
        AppRun.waitFor(() -> AppRun.text(row(mine, "郭亮")).contains("已通过"));
        confirmRowButton(mine, "林峰", R.id.tv_btn_reject);
        // its 通过 and 拒绝 buttons go once the reply is in; the row then shows the refusal
        AppRun.waitFor(() -> !AppRun.text(row(mine, "林峰")).contains("通过"));
        assertTrue(AppRun.text(row(mine, "林峰")).contains("拒绝"));

        click(mine, R.id.st_contractor);
        confirmRowButton(mine, "罗平", R.id.tv_btn_remove);
        // A removed contractor leaves the shown list without a reload.
        AppRun.waitFor(() -> !AppRun.screenText(mine).contains("罗平"));

        // the next list shows each change
        MyContractorZygsActivity again = tile(main, "分包单位", MyContractorZygsActivity.class);
        // Waiting for the passed contractor first proves the new list has loaded, so the absence
        // checks below cannot pass on an empty screen.
        waitForText(again, "郭亮");
        assertFalse(AppRun.screenText(again).contains("林峰"));
        assertFalse(AppRun.screenText(again).contains("罗平"));
        // The rejected application (lbC11's row) is stored with status 2, and the removed link
        // lbTj3 goes from 1 to 3.
        assertEquals(2, LaborRun.status("teamresources", "lbTj2"));
        assertEquals(3, LaborRun.status("teamresources", "lbTj3"));
        // the invitations it sent, and not the applications it answered
        click(again, R.id.st_invitation_record);
        waitForText(again, "杨帆");
        assertFalse(AppRun.screenText(again).contains("郭亮"));
    }

    @Test
    public void aLaborCompanySeesTheCompaniesItWorksWith() {
        MainActivity main = AppRun.login("13800000011", "123456");
        CompanyZygsListActivity companies = tile(main, "企业数", CompanyZygsListActivity.class);
        waitForText(companies, "华东城建工程有限公司");
        assertTrue(AppRun.screenText(companies).contains("申华建设集团有限公司"));
        assertFalse(AppRun.screenText(companies).contains("浦江置业发展有限公司"));
    }

    /**
     * Builds a teamresources row for company lbL01 as JSON text, with type and status as numbers.
     * The ids are joined in without escaping, so they must hold no quotes.
     */
    private static JsonObject link(String id, String contractorId, int type, int status) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"laborId\":\"lbL01\",\"contractorId\":\"" + contractorId
                + "\",\"type\":" + type + ",\"status\":" + status + "}").getAsJsonObject();
    }
}
