/*
 * Covers the evaluation screens for several roles: which counterparts each role's list offers, and
 * one evaluation submitted, shown as done, then read back in its detail screen. Lists are reached
 * through a home tile, or through the 更多 edit screen when the role's home grid lacks the tile.
 * Popup and row handling comes from the Steps helpers; open logs in and waits until the list holds
 * at least one row before returning it.
 */
package com.selvetra.ixreto.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.HomeGridModel;
import com.selvetra.ixreto.notice.Steps;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.home.HomeEditActivity;
import com.selvetra.ixreto.ui.list.EvaluationJzcyzListActivity;
import com.selvetra.ixreto.ui.list.EvaluationListActivity;
import com.selvetra.ixreto.ui.me.EvaluationDetailActivity;
import com.selvetra.ixreto.ui.me.EvaluationSubmitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: whom each role evaluates, an evaluation submitted and read back. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    @Test
    public void contractorScoredByTheGeneralContractorShowsEvaluatedWithItsScores() {
        EvaluationListActivity list = open("13800000001", "评价信息", EvaluationListActivity.class);
        ViewGroup rows = list.findViewById(R.id.rv_main);
        // The team group tab opens a two-level choice: the project first, then the team within it.
        list.findViewById(R.id.btn_tab_team_group).performClick();
        Steps.choose("浦东滨江花园一期");
        Steps.chooseIn(Steps.latestPopup().getContentView(), "主体结构劳务分包");
        // The reload has finished once the other team's rows are gone and the wanted person shows.
        AppRun.waitFor(() -> !AppRun.text(rows).contains("二次结构砌筑") && AppRun.text(rows).contains("周军"));
        // Picks the row that carries all three texts, so a row for the same person under another
        // team, or one already evaluated, is not taken.
        Steps.row(rows, "周军", "主体结构劳务分包", "待评价").performClick();
        EvaluationSubmitActivity submit = AppRun.next(EvaluationSubmitActivity.class);
        ((RatingBar) submit.findViewById(R.id.rba_skill)).setRating(4);
        submit.findViewById(R.id.tv_btn_right).performClick();
        // With only one of the three ratings set, submit is refused with a toast.
        assertEquals("请为每一项打分", AppRun.lastToast());
        ((RatingBar) submit.findViewById(R.id.rba_efficiency)).setRating(5);
        ((RatingBar) submit.findViewById(R.id.rba_attitude)).setRating(3);
        ((RadioButton) submit.findViewById(R.id.rb_the_assessment)).setChecked(true);
        ((EditText) submit.findViewById(R.id.et_impression)).setText("现场管理到位");
        ((EditText) submit.findViewById(R.id.et_remark)).setText("质量尚可，个别工序返工");
        submit.findViewById(R.id.tv_btn_right).performClick();
        AppRun.waitFor(submit::isFinishing);
        assertEquals("评价成功", AppRun.lastToast());
        // The list marks the row as done from the submit screen's result, without a reload.
        Steps.deliverResult(list, EvaluationSubmitActivity.class, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(submit).getResultIntent());
        assertTrue(AppRun.text(Steps.row(rows, "周军", "主体结构劳务分包")).contains("已评价"));

        // the next list has it evaluated, and its detail has the scores
        EvaluationListActivity again = open("13800000001", "评价信息", EvaluationListActivity.class);
        again.findViewById(R.id.btn_tab_status).performClick();
        Steps.choose("已评价");
        ViewGroup evaluated = again.findViewById(R.id.rv_main);
        // The status filter has applied once no pending row is left.
        AppRun.waitFor(() -> AppRun.text(evaluated).contains("周军") && !AppRun.text(evaluated).contains("待评价"));
        Steps.row(evaluated, "周军", "主体结构劳务分包", "已评价").performClick();
        EvaluationDetailActivity detail = AppRun.next(EvaluationDetailActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(detail).contains("现场管理到位"));
        // Ratings are floats; the int cast checks whole stars only.
        assertEquals(4, (int) ((RatingBar) detail.findViewById(R.id.rba_skill)).getRating());
        assertEquals(5, (int) ((RatingBar) detail.findViewById(R.id.rba_efficiency)).getRating());
        assertEquals(3, (int) ((RatingBar) detail.findViewById(R.id.rba_attitude)).getRating());
        assertTrue(((RadioButton) detail.findViewById(R.id.rb_the_assessment)).isChecked());
    }

    /** A contractor evaluates his labour company and his workers, a worker his contractor. */
    @Test
    public void eachRoleListsWhomItEvaluates() {
        // This account's home grid has no 评价信息 tile, so the test goes through 更多.
        MainActivity main = AppRun.login("13800000021", "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("更多"));
        AppRun.clickText(main.getWindow().getDecorView(), "更多");
        HomeEditActivity edit = AppRun.next(HomeEditActivity.class);
        GridView hidden = edit.findViewById(R.id.gv_edit_app);
        // Scans the hidden apps by model name and clicks every entry named 评价信息, not just the
        // first.
        for (int i = 0; i < hidden.getCount(); i++) {
            if ("评价信息".equals(((HomeGridModel) hidden.getItemAtPosition(i)).getName())) hidden.performItemClick(null, i, i);
        }
        EvaluationListActivity contractor = AppRun.next(EvaluationListActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(contractor).contains("吴涛"));
        String rows = AppRun.text(contractor.findViewById(R.id.rv_main));
        // A contractor's list offers workers and the labour company but no contractor.
        assertTrue(rows.contains("工人") && rows.contains("上海筑安建筑劳务有限公司"));
        assertFalse(rows.contains("承包人"));

        // The worker account uses a different tile and list screen.
        EvaluationJzcyzListActivity worker = open("13800000801", "评价记录", EvaluationJzcyzListActivity.class);
        ViewGroup workerRows = worker.findViewById(R.id.rv_main);
        assertTrue(AppRun.text(Steps.row(workerRows, "郑海")).contains("承包人"));
        assertFalse(AppRun.text(workerRows).contains("专业公司"));
    }

    private static <T extends Activity> T open(String phone, String tile, Class<T> screen) {
        MainActivity main = AppRun.login(phone, "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains(tile));
        AppRun.clickText(main.getWindow().getDecorView(), tile);
        T list = AppRun.next(screen);
        // Every row's status text contains 评价, so this passes once the first rows are in.
        AppRun.waitFor(() -> AppRun.text(list.findViewById(R.id.rv_main)).contains("评价"));
        return list;
    }
}
