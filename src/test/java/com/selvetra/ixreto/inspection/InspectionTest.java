/*
 * Drives the inspection and tour screens against the StandIn server. One test adds an inspection
 * through the project and patrol-point pickers with an album photo, then checks the stored row,
 * the uploaded file and the detail. Another seeds an open patrol row, has one account rectify it
 * and a second account mark it checked, and follows its status from 0 to 1 to 2. The third adds a
 * tour and checks it lists only among tours. Results of the picker and add screens are handed back
 * with Steps.deliverResult.
 */
package com.selvetra.ixreto.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.notice.Steps;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.list.AddInspectionActivity;
import com.selvetra.ixreto.ui.list.AddTourActivity;
import com.selvetra.ixreto.ui.list.AddTourRectifyActivity;
import com.selvetra.ixreto.ui.list.AfPatrolPointSelectActivity;
import com.selvetra.ixreto.ui.list.AfProjectSelectActivity;
import com.selvetra.ixreto.ui.list.InspectionListActivity;
import com.selvetra.ixreto.ui.list.TourDetailActivity;
import com.selvetra.ixreto.ui.list.TourListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: inspections and tours added with photos, rectified and reviewed. */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    @Test
    public void addInspectionWithPhotoListsItOpen() throws Exception {
        // nanoTime makes the remark unique, so the stored row can be found by it.
        String remark = "东侧临边防护缺失" + System.nanoTime();
        InspectionListActivity list = open("13800000006", "移动巡检", InspectionListActivity.class);
        list.findViewById(R.id.iv_btn_right).performClick();
        AddInspectionActivity add = AppRun.next(AddInspectionActivity.class);
        // Saving before a project is chosen is refused with the 请选择工程 toast.
        add.findViewById(R.id.tv_btn_right).performClick();
        assertEquals("请选择工程", AppRun.lastToast());

        add.findViewById(R.id.tv_select_project).performClick();
        Steps.pickRow(add, AfProjectSelectActivity.class, "浦东滨江花园一期");
        // the points of the chosen project arrive with the filter the pick asked for
        AppRun.waitFor(() -> pointsLoaded(add));
        add.findViewById(R.id.tv_select_point).performClick();
        AfPatrolPointSelectActivity points = AppRun.next(AfPatrolPointSelectActivity.class);
        // the search finds the first point too
        View pointRows = points.findViewById(R.id.rv_main);
        ((EditText) points.findViewById(R.id.et_search)).setText("巡检点");
        // The search for 巡检点 must list both of the project's points, in this order.
        AppRun.waitFor(() -> AppRun.text(pointRows).equals("1号楼东侧巡检点\n塔吊基础巡检点\n"));
        AppRun.clickText(pointRows, "1号楼东侧巡检点");
        // The point picker's result is delivered to the add screen by hand, which fills in the
        // point.
        Steps.deliverResult(add, AfPatrolPointSelectActivity.class, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
        // another project drops the point picked for the first
        add.findViewById(R.id.tv_select_project).performClick();
        Steps.pickRow(add, AfProjectSelectActivity.class, "浦东滨江花园二期");
        // Choosing another project empties the point field.
        assertEquals("", ((TextView) add.findViewById(R.id.tv_select_point)).getText().toString());
        add.findViewById(R.id.tv_select_project).performClick();
        Steps.pickRow(add, AfProjectSelectActivity.class, "浦东滨江花园一期");
        add.findViewById(R.id.tv_select_point).performClick();
        // The picker's earlier result is delivered again, restoring the first point after
        // switching back to the first project.
        Steps.deliverResult(add, AfPatrolPointSelectActivity.class, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
        ((RadioButton) add.findViewById(R.id.rb_error)).setChecked(true);
        ((RadioButton) add.findViewById(R.id.rb_modify_yes)).setChecked(true);
        ((EditText) add.findViewById(R.id.et_content)).setText(remark);
        GridLayout photos = add.findViewById(R.id.gl_image_container);
        // The first child of the photo grid is the add-photo slot, and Steps.albumPick feeds it a
        // green picture.
        Steps.albumPick(add, photos.getChildAt(0), Steps.picture("inspect", Color.GREEN));
        add.findViewById(R.id.tv_btn_right).performClick();
        // The add screen finishes only after saving succeeds.
        AppRun.waitFor(add::isFinishing);
        assertEquals("添加成功", AppRun.lastToast());

        JsonObject row = StandIn.server().find("patrol", "remark", remark);
        // The new row is stored with status 0 and the userId of the adding account, and its first
        // image key must name a file the server received.
        assertEquals(0, row.get("status").getAsInt());
        assertEquals("u06", row.get("userId").getAsString());
        String key = row.getAsJsonArray("images").get(0).getAsString();
        assertTrue(StandIn.server().files.containsKey(key));

        // Reporting RESULT_OK from the add screen makes the list reload and show the new point.
        Steps.deliverResult(list, AddInspectionActivity.class, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> AppRun.screenText(list).contains("1号楼东侧巡检点"));
        AppRun.clickText(list.findViewById(R.id.rv_main), "1号楼东侧巡检点");
        TourDetailActivity detail = AppRun.next(TourDetailActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(detail).contains(remark));
        assertTrue(AppRun.screenText(detail).contains("异常"));
        // An abnormal inspection marked as needing rectification shows the rectify button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_rectify_go).getVisibility());
    }

    @Test
    public void rectifyThenReviewMakesItNormalInDetailAndList() throws Exception {
        String point = "二号楼脚手架" + System.nanoTime();
        // The seeded row has isRectify 1 and status 0 so the detail offers rectifying, plus empty
        // rectifyImages and reviews arrays for the screens to fill.
        JsonObject row = new JsonObject();
        row.addProperty("id", "ntRect" + System.nanoTime());
        row.addProperty("type", 2);
        row.addProperty("projectId", "pr01");
        row.addProperty("projectName", "浦东滨江花园一期");
        row.addProperty("inspectionDesc", point);
        row.addProperty("result", 2);
        row.addProperty("remark", "连墙件松动");
        row.addProperty("isRectify", 1);
        row.addProperty("status", 0);
        JsonArray images = new JsonArray();
        images.add("ntRect.jpg");
        row.add("images", images);
        row.add("rectifyImages", new JsonArray());
        row.add("reviews", new JsonArray());
        row.addProperty("userId", "u06");
        row.addProperty("realname", "钱勇");
        row.addProperty("createTime", System.currentTimeMillis());
        StandIn.server().table("patrol").add(row);

        InspectionListActivity list = open("13800000006", "移动巡检", InspectionListActivity.class);
        TourDetailActivity detail = openRow(list, point);
        detail.findViewById(R.id.btn_rectify_go).performClick();
        AddTourRectifyActivity rectify = AppRun.next(AddTourRectifyActivity.class);
        ((EditText) rectify.findViewById(R.id.et_user_name)).setText("周军");
        ((EditText) rectify.findViewById(R.id.et_team)).setText("主体结构班");
        ((EditText) rectify.findViewById(R.id.et_notice)).setText("已加固全部连墙件");
        rectify.findViewById(R.id.et_time).performClick();
        // Tapping 确定 accepts the date the dialog shows, which fills the time field.
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        GridLayout photos = rectify.findViewById(R.id.gl_image_container);
        Steps.albumPick(rectify, photos.getChildAt(0), Steps.picture("rectify", Color.YELLOW));
        rectify.findViewById(R.id.tv_btn_right).performClick();
        AppRun.waitFor(rectify::isFinishing);
        assertEquals("提交成功", AppRun.lastToast());
        // The test holds the same JsonObject as the table, so rectifying is seen directly as
        // status moving from 0 to 1.
        assertEquals(1, row.get("status").getAsInt());

        // the inspector reviews it
        InspectionListActivity inspectorList = open("13800000005", "移动巡检", InspectionListActivity.class);
        TourDetailActivity shown = openRow(inspectorList, point);
        assertTrue(AppRun.screenText(shown).contains("已整改"));
        TextView check = shown.findViewById(R.id.tv_check_btn);
        // Marking the row checked adds the checker's name to the detail, disables the button and
        // sets status 2, which the screen shows as 正常.
        check.performClick();
        AppRun.waitFor(() -> AppRun.screenText(shown).contains("赵敏"));
        assertEquals("审阅成功", AppRun.lastToast());
        assertFalse(check.isEnabled());
        assertTrue(AppRun.screenText(shown).contains("正常"));
        assertEquals(2, row.get("status").getAsInt());

        // Opening the list afresh shows the 正常 state comes from the server rather than from the
        // old screen.
        InspectionListActivity after = open("13800000005", "移动巡检", InspectionListActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(after).contains(point));
        assertTrue(Steps.rowText(after.findViewById(R.id.rv_main), point).contains("正常"));
    }

    /** A tour goes to the tours list only, and its area is required. */
    @Test
    public void tourNeedsAnAreaAndListsAsATour() throws Exception {
        String area = "地下车库" + System.nanoTime();
        TourListActivity tours = open("13800000006", "随手拍", TourListActivity.class);
        tours.findViewById(R.id.iv_btn_right).performClick();
        AddTourActivity add = AppRun.next(AddTourActivity.class);
        add.findViewById(R.id.tv_select_project).performClick();
        Steps.pickRow(add, AfProjectSelectActivity.class, "浦东滨江花园一期");
        // Without an area, saving is refused with the 请输入巡视区域 toast.
        add.findViewById(R.id.tv_btn_right).performClick();
        assertEquals("请输入巡视区域", AppRun.lastToast());
        ((EditText) add.findViewById(R.id.et_area)).setText(area);
        ((RadioButton) add.findViewById(R.id.rb_warn)).setChecked(true);
        ((EditText) add.findViewById(R.id.et_content)).setText("积水约5厘米");
        GridLayout photos = add.findViewById(R.id.gl_image_container);
        Steps.galleryPick(photos.getChildAt(0), Steps.picture("tour", Color.CYAN));
        add.findViewById(R.id.tv_btn_right).performClick();
        AppRun.waitFor(add::isFinishing);

        Steps.deliverResult(tours, AddTourActivity.class, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> AppRun.screenText(tours).contains(area));
        assertTrue(AppRun.screenText(tours).contains("警告"));
        InspectionListActivity inspections = open("13800000006", "移动巡检", InspectionListActivity.class);
        // The inspection list must not show the tour's area, so tours stay off it.
        assertFalse(AppRun.screenText(inspections).contains(area));
    }

    private static boolean pointsLoaded(AddInspectionActivity add) {
        try {
            // The loaded points sit in the private mModel field, read through reflection. A
            // reflection failure is rethrown unchecked, so the wait stops at once.
            java.lang.reflect.Field model = AddInspectionActivity.class.getDeclaredField("mModel");
            model.setAccessible(true);
            return !((com.selvetra.ixreto.model.TourFilterModel) model.get(add)).patrolPoints.isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs in, opens the named home tile and waits for a seeded row so the list has loaded: 3号楼地下室
     * for the tour list and 塔吊基础巡检点 for any other screen.
     */
    private static <T extends Activity> T open(String phone, String tile, Class<T> screen) {
        MainActivity main = AppRun.login(phone, "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains(tile));
        AppRun.clickText(main.getWindow().getDecorView(), tile);
        T list = AppRun.next(screen);
        String seeded = screen == TourListActivity.class ? "3号楼地下室" : "塔吊基础巡检点";
        AppRun.waitFor(() -> AppRun.screenText(list).contains(seeded));
        return list;
    }

    /**
     * Opens a row by its title, then waits until the detail shows the project name, which marks
     * its data as loaded.
     */
    private static TourDetailActivity openRow(Activity list, String title) {
        AppRun.waitFor(() -> AppRun.screenText(list).contains(title));
        AppRun.clickText(list.findViewById(R.id.rv_main), title);
        TourDetailActivity detail = AppRun.next(TourDetailActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(detail).contains("浦东滨江花园一期"));
        return detail;
    }
}
