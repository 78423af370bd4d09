/*
 * Drives the attendance screens of three roles through the app's own views under Robolectric and
 * checks their text and chart data against the server's seeded rows. Each test signs in through
 * AppRun, opens a list screen from the home grid with open, and reads its rows through rows, which
 * forces a layout first. Taps then lead on to detail screens. The static helpers open, rows and
 * pick are also called from ClerkTest, so changes to them reach both test classes. Chart checks go
 * through option, which parses the last script handed to the EchartView, and today, which reads
 * one series' point at index 29.
 */
package com.selvetra.ixreto.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BaseStatus;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.AttendanceGroupActivity;
import com.selvetra.ixreto.ui.list.AttendanceJzcyzListActivity;
import com.selvetra.ixreto.ui.list.AttendanceZbfListActivity;
import com.selvetra.ixreto.ui.list.AttendanceZygsListActivity;
import com.selvetra.ixreto.ui.me.AttendanceActivity;
import com.selvetra.ixreto.ui.me.AttendanceStatisticsActivity;
import com.selvetra.ixreto.widget.EchartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/**
 * Attendance by role from the home grid's 考勤记录, against the seeded rows (stubs/server/seed/attend.json):
 * the general contractor's projects, chart and per-bidding statistics, the labor company's biddings
 * with its filter, and a worker's month.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Taps the first view showing that text anywhere in the window and lets the started activity
     * come up. It then returns the next started screen, fetched as the given class through
     * AppRun.next.
     */
    public static <T extends android.app.Activity> T open(android.app.Activity from, String text, Class<T> screen) {
        AppRun.clickText(from.getWindow().getDecorView(), text);
        AppRun.waitForStart();
        return AppRun.next(screen);
    }

    /**
     * All the list screens opened here keep their rows under the shared id rv_main, so this one
     * lookup serves every role.
     */
    public static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.rv_main);
    }

    /** The rows of the app's list (without the list header), as their visible text. */
    public static String rows(RecyclerView list) {
        // Measures and lays the list out at an exact 1080 by 4000 px before reading it, so as many
        // rows as fit that height are bound and show up in the text. Each call repeats the layout,
        // so rows added by a late reply are picked up on the next poll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return AppRun.text(list);
    }

    /** Picks the option of that name in the filter popup showing. */
    public static void pick(String name) {
        // The application's latest popup window is taken as the filter that is open. Its list
        // lv_status holds BaseStatus items, which are matched by getItemName.
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_status);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (name.equals(((BaseStatus) options.getAdapter().getItem(i)).getItemName())) {
                // Passing the position as the id runs the list's item click listener as a tap
                // would. Only the first match is picked, so with duplicate names the earlier
                // option wins.
                options.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no option carries that name, instead of leaving the filter
        // untouched.
        throw new AssertionError("no option " + name);
    }

    /** The option the chart page was last given (EchartView calls the page's loadEcharts with it). */
    static JsonObject option(EchartView chart) {
        String js = shadowOf(chart).getLastEvaluatedJavascript();
        // The script must have the form loadEcharts(<json>), and the script itself is the failure
        // message.
        assertTrue(js, js.startsWith("loadEcharts(") && js.endsWith(")"));
        // substring(12, length - 1) cuts away the 12 characters of loadEcharts( and the closing
        // parenthesis. For example, loadEcharts({"a":1}) leaves {"a":1}, which is parsed as the
        // chart option.
        return JsonParser.parseString(js.substring(12, js.length() - 1)).getAsJsonObject();
    }

    /** Today's value (the last point) of a series: 0 the valid clock-ins, 1 their rate in %. */
    static int today(EchartView chart, int series) {
        // The x axis holds 30 days (checked in the first test), so index 29 is the last day,
        // today.
        return option(chart).getAsJsonArray("series").get(series).getAsJsonObject().getAsJsonArray("data").get(29).getAsInt();
    }

    @Test
    public void generalContractorSeesProjectsChartAndBiddings() {
        // Signs in with the general contractor's account, taking the full home screen to come up.
        MainActivity main = AppRun.login("13800000001", "123456");
        // the tile opens the list once the home statistics (打卡率 x%) have come
        AppRun.waitFor(() -> AppRun.text(main.getWindow().getDecorView()).contains("%"));
        AttendanceZbfListActivity screen = open(main, "考勤记录", AttendanceZbfListActivity.class);
        RecyclerView list = list(screen);
        // Waits for the second project, so both rows are in before the text is read.
        AppRun.waitFor(() -> rows(list).contains("东湖科技园"));
        // 滨湖花园三期: 10 clocked in today of 15 members; 东湖科技园: 2 of 3
        String text = rows(list);
        // Each row's visible TextViews come out joined by newlines in order: project name, label,
        // today's count, label, member count.
        assertTrue(text, text.contains("滨湖花园三期\n今日出勤\n10\n项目人数\n15\n东湖科技园\n今日出勤\n2\n项目人数\n3\n"));

        // the chart's last day is today: 13 clock-ins, 12 valid, 92%
        EchartView chart = screen.findViewById(R.id.ev_echart);
        // The chart's option arrives from a reply, so the test waits until any script has been
        // evaluated on the chart.
        AppRun.waitFor(() -> shadowOf(chart).getLastEvaluatedJavascript() != null);
        JsonObject option = option(chart);
        assertEquals("近30天出勤统计", option.getAsJsonObject("title").get("text").getAsString());
        JsonArray days = option.getAsJsonArray("xAxis").get(0).getAsJsonObject().getAsJsonArray("data");
        assertEquals(30, days.size());
        assertEquals(LocalDate.now().toString(), days.get(29).getAsString());
        assertEquals(12, today(chart, 0));
        // Worked number: 12 valid of 13 clock-ins is 92.3%, shown as 92.
        assertEquals(92, today(chart, 1));
        // The rate series is plotted against the second y axis, index 1, not the count axis.
        assertEquals(1, option.getAsJsonArray("series").get(1).getAsJsonObject().get("yAxisIndex").getAsInt());

        // search narrows the list and the chart
        ((TextView) screen.findViewById(R.id.edit_search)).setText("东湖");
        screen.findViewById(R.id.iv_btn_search).performClick();
        AppRun.waitFor(() -> !rows(list).contains("滨湖花园三期"));
        assertTrue(rows(list).contains("东湖科技园"));
        // After the search only the second project's numbers feed the chart: 2 valid clock-ins of
        // 2 gives the 100% checked next.
        AppRun.waitFor(() -> today(chart, 0) == 2);
        assertEquals(100, today(chart, 1));

        ((TextView) screen.findViewById(R.id.edit_search)).setText("");
        screen.findViewById(R.id.iv_btn_search).performClick();
        AppRun.waitFor(() -> rows(list).contains("滨湖花园三期"));
        AppRun.clickText(list, "滨湖花园三期");
        AppRun.waitForStart();
        AttendanceStatisticsActivity statistics = AppRun.next(AttendanceStatisticsActivity.class);
        // on site now 8 (two went home), clocked in today 10, members 15
        AppRun.waitFor(() -> "15".contentEquals(((TextView) statistics.findViewById(R.id.tv_project_num)).getText()));
        assertEquals("8", ((TextView) statistics.findViewById(R.id.tv_cur_num)).getText().toString());
        assertEquals("10", ((TextView) statistics.findViewById(R.id.tv_today_num)).getText().toString());

        // Tapping the project container first and then rl_go_detail leads to the per-bidding group
        // screen.
        statistics.findViewById(R.id.ll_project_container).performClick();
        statistics.findViewById(R.id.rl_go_detail).performClick();
        AttendanceGroupActivity group = AppRun.next(AttendanceGroupActivity.class);
        ListView teams = group.findViewById(R.id.lv_main);
        assertEquals(2, teams.getAdapter().getCount());
        String detail = AppRun.text(teams.getAdapter().getView(0, null, teams)) + AppRun.text(teams.getAdapter().getView(1, null, teams));
        // The two biddings hold 12 and 3 of the 15 members, which gives 80% and 20%.
        assertEquals("一标段\n12\n80%\n二标段\n3\n20%\n", detail);
        assertTrue(AppRun.screenText(group).contains("项目考勤明细"));
    }

    @Test
    public void laborCompanyFiltersByContractorAndOpensABidding() {
        MainActivity main = AppRun.login("13800000011", "123456");
        AppRun.waitFor(() -> AppRun.text(main.getWindow().getDecorView()).contains("考勤记录"));
        AttendanceZygsListActivity screen = open(main, "考勤记录", AttendanceZygsListActivity.class);
        RecyclerView list = list(screen);
        // A bidding row from another project shows that the whole list has come in.
        AppRun.waitFor(() -> rows(list).contains("幕墙标段"));
        assertTrue(rows(list).contains("一标段 | 滨湖花园三期") && rows(list).contains("二标段 | 滨湖花园三期"));

        screen.findViewById(R.id.btn_tab_contractor).performClick();
        AppRun.waitFor(() -> shadowOf(screen.getApplication()).getLatestPopupWindow() != null);
        // Picking a contractor in the filter refetches the list for that contractor only.
        pick("周军");
        // the list empties at once and fills with the answer
        AppRun.waitFor(() -> rows(list).contains("一标段"));
        // The exact whole text proves that only the one bidding row remains.
        assertEquals("一标段 | 滨湖花园三期\n今日出勤\n8\n项目人数\n12\n", rows(list));

        AppRun.clickText(list, "一标段 | 滨湖花园三期");
        AttendanceActivity bidding = AppRun.next(AttendanceActivity.class);
        String text = AppRun.screenText(bidding);
        // The bidding screen shows its title, today's count of 8 and the member count of 12, each
        // followed by a line with the unit.
        assertTrue(text, text.contains("一标段考勤") && text.contains("8\n人") && text.contains("12\n人"));
    }

    @Test
    public void workerSeesHisMonth() {
        MainActivity main = AppRun.login("13800000031", "123456");
        AppRun.waitFor(() -> AppRun.text(main.getWindow().getDecorView()).contains("考勤记录"));
        AttendanceJzcyzListActivity screen = open(main, "考勤记录", AttendanceJzcyzListActivity.class);
        RecyclerView list = list(screen);
        AppRun.waitFor(() -> rows(list).contains("主体标段 | 东湖科技园"));
        AppRun.clickText(list, "主体标段 | 东湖科技园");
        AttendanceActivity month = AppRun.next(AttendanceActivity.class);
        // valid clock-ins today and 3 and 5 days ago: those of this month count
        int day = LocalDate.now().getDayOfMonth();
        // The worker's valid clock-ins were seeded today and 3 and 5 days ago, and only those
        // still in this month count. On day 4 that gives 1 + 1 + 0 = 2 valid and 4 - 2 = 2 rest
        // days. On day 3 the clock-in from 3 days ago falls in the month before.
        int valid = 1 + (day > 3 ? 1 : 0) + (day > 5 ? 1 : 0);
        assertEquals(String.valueOf(valid), ((TextView) month.findViewById(R.id.tv_valid_day)).getText().toString());
        // Rest days are the days of the month so far less the valid ones.
        assertEquals(String.valueOf(day - valid), ((TextView) month.findViewById(R.id.tv_rest_day)).getText().toString());
        // A worker's own month hides the member container.
        assertFalse(month.findViewById(R.id.ll_member_container).isShown());
    }
}
