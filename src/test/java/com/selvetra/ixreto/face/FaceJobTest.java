/*
 * Walks a manager through two tasks for a member of one project: taking a face photo that is
 * checked and uploaded, and having the member sign one of two contracts with a drawn signature.
 * members logs in, opens the project and searches for the member, leaving that member as the first
 * row. shoot plays the camera and crop apps by writing the photo bytes to the output Uri the app
 * passed and returning RESULT_OK. toSign walks the notice and contract list screens and collects
 * them in flow, so the test can later pass each result back in reverse order. The checks read the
 * StandIn server's tables and files and the first row's button text.
 */
package com.selvetra.ixreto.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.ContractModel;
import com.selvetra.ixreto.network.RetrofitClient;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.face.FaceCollectStartActivity;
import com.selvetra.ixreto.ui.face.FaceCollectUploadActivity;
import com.selvetra.ixreto.ui.face.SignContractListActivity;
import com.selvetra.ixreto.ui.face.SignContractNoticeActivity;
import com.selvetra.ixreto.ui.face.SignContractSignActivity;
import com.selvetra.ixreto.ui.list.ClerkListZbfActivity;
import com.selvetra.ixreto.ui.me.ClerkMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 20: a manager collects a worker's face and has him sign a labor contract, from 项目人员. */
@RunWith(RobolectricTestRunner.class)
public class FaceJobTest {

    /** 项目人员 → 滨湖花园三期 → its member list, searched for the name. */
    static ClerkListZbfActivity members(String name) {
        MainActivity main = AppRun.login("13800000001", "123456");
        AppRun.waitFor(() -> AppRun.screenText(main).contains("项目人员"));
        AppRun.clickText(main.getWindow().getDecorView(), "项目人员");
        ClerkMainActivity clerks = AppRun.next(ClerkMainActivity.class);
        ListView projects = clerks.findViewById(R.id.lv_main);
        // The project list loads asynchronously; an empty adapter means no reply yet.
        AppRun.waitFor(() -> projects.getAdapter().getCount() > 0);
        // Reads each item through the adapter's getView, so items need no layout, and clicks every
        // project whose text starts with the name.
        for (int i = 0; i < projects.getAdapter().getCount(); i++) {
            if (AppRun.text(projects.getAdapter().getView(i, null, projects)).startsWith("滨湖花园三期")) projects.performItemClick(null, i, i);
        }
        ClerkListZbfActivity screen = AppRun.next(ClerkListZbfActivity.class);
        // search once the list's first page (and any page its end asked for) is in, or that reply
        // could land after the search's and replace its rows
        AppRun.waitFor(() -> !row(screen).isEmpty() && !AppRun.text(screen.findViewById(R.id.rv_main)).contains("正在加载"));
        // The search field sits behind this container, which has to be opened first.
        screen.findViewById(R.id.ll_tab_search_container).performClick();
        ((TextView) screen.findViewById(R.id.edit_search)).setText(name);
        screen.findViewById(R.id.iv_btn_search).performClick();
        // The search has applied once the first row names the member.
        AppRun.waitFor(() -> row(screen).contains(name));
        return screen;
    }

    /** The text of the member list's first row, laid out. */
    static String row(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Returns an empty string rather than failing when there are no rows, so callers can poll
        // on it.
        return list.getChildCount() == 0 ? "" : AppRun.text(list.getChildAt(0));
    }

    static View firstRow(Activity screen, int id) {
        // Relies on members having left the searched member as the first row.
        return ((RecyclerView) screen.findViewById(R.id.rv_main)).getChildAt(0).findViewById(id);
    }

    static void answer(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static JsonObject member(String name) {
        return StandIn.server().find("projectmembers", "name", name);
    }

    /**
     * From the member's 人脸录入 button, a photo taken with the camera and cropped in place, as the
     * camera and crop apps would answer; the photo then goes to the face check.
     */
    static FaceCollectStartActivity shoot(ClerkListZbfActivity screen, byte[] photo) throws Exception {
        // Granting these first keeps the screens from stopping at permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        firstRow(screen, R.id.tv_btn_face_entry).performClick();
        FaceCollectStartActivity start = AppRun.next(FaceCollectStartActivity.class);
        start.findViewById(R.id.btn_face_entry).performClick();
        // Picks the camera option from the source dialog.
        AppRun.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent camera = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the bytes where a real camera would save its picture, the Uri passed in
        // EXTRA_OUTPUT.
        try (OutputStream out = start.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // A camera writing to EXTRA_OUTPUT returns no data intent, so null is passed.
        shadowOf(start).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Counts toasts before the crop result so the wait below can also end on a new toast
        // instead of only on the next screen.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(start).receiveResult(crop, Activity.RESULT_OK, null);
        // A started intent with a component is an explicit screen start such as the upload screen,
        // unlike the implicit camera and crop intents.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent() != null
                || ShadowToast.shownToastCount() > toasts);
        return start;
    }

    @Test
    public void theCameraPhotoIsCheckedUploadedAndSetAsTheWorkersFace() throws Exception {
        ClerkListZbfActivity screen = members("吴超");
        assertTrue(row(screen).contains("人脸录入"));
        int photos = StandIn.server().table("facePhotos").size();
        // The same bytes are compared with the stored file below, byte for byte.
        byte[] photo = "a face photo".getBytes(StandardCharsets.UTF_8);
        FaceCollectStartActivity start = shoot(screen, photo);

        FaceCollectUploadActivity upload = AppRun.next(FaceCollectUploadActivity.class);
        AppRun.waitFor(() -> upload.findViewById(R.id.tv_face_ok_info).getVisibility() == View.VISIBLE);
        // Exactly one face photo row was added, and the member's faceId names the stored file with
        // a .jpg suffix.
        assertEquals(photos + 1, StandIn.server().table("facePhotos").size());
        String face = member("吴超").get("faceId").getAsString();
        assertArrayEquals(photo, StandIn.server().files.get(face + ".jpg"));

        AppRun.clickText(upload.getWindow().getDecorView(), "返回列表");
        // Results go back one screen at a time, from upload to start to the list, which then shows
        // 人脸更新.
        answer(start, upload);
        answer(screen, start);
        assertTrue(row(screen).contains("人脸更新"));
    }

    /** From the member's 签订合同 button, through the company and the contract picked, to the signing screen. */
    static SignContractSignActivity toSign(ClerkListZbfActivity screen, String contract, List<Activity> flow) {
        firstRow(screen, R.id.tv_btn_read_contract).performClick();
        SignContractNoticeActivity notice = AppRun.next(SignContractNoticeActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(notice).contains("上海筑安建筑劳务有限公司"));
        notice.findViewById(R.id.btn_next_step).performClick();
        // Going on without a company chosen is refused with a toast.
        assertEquals("请选择一家公司", AppRun.lastToast());
        AppRun.clickText(notice.getWindow().getDecorView(), "上海筑安建筑劳务有限公司");
        notice.findViewById(R.id.btn_next_step).performClick();

        SignContractListActivity contracts = AppRun.next(SignContractListActivity.class);
        AppRun.waitFor(() -> AppRun.screenText(contracts).contains("安全生产责任书"));
        AppRun.clickText(contracts.getWindow().getDecorView(), contract);
        contracts.findViewById(R.id.btn_next_step).performClick();
        // The notice goes in first and the contract list second, which is the order the test's
        // answer calls rely on.
        flow.add(notice);
        flow.add(contracts);
        return AppRun.next(SignContractSignActivity.class);
    }

    static void draw(View pad) {
        // One stroke: down, move, up at (20,20), (50,30) and (80,40), enough for the pad to count
        // as signed.
        int[] stroke = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < stroke.length; i++) {
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), stroke[i], 20 + 30 * i, 20 + 10 * i, 0);
            pad.dispatchTouchEvent(e);
            // Each event comes from MotionEvent.obtain and is returned to the pool after dispatch.
            e.recycle();
        }
    }

    @Test
    public void aWorkerSignsOneOfTwoContractsWithADrawnSignature() throws Exception {
        ClerkListZbfActivity screen = members("郑刚");
        assertTrue(row(screen).contains("签订合同"));
        List<Activity> flow = new ArrayList<>();
        SignContractSignActivity sign = toSign(screen, "劳务用工合同", flow);
        sign.findViewById(R.id.btn_sign_submit).performClick();
        // Submitting with an empty pad is refused with a toast.
        assertEquals("请先签名", AppRun.lastToast());
        draw(sign.findViewById(R.id.sv_user_sign_img));
        sign.findViewById(R.id.btn_sign_submit).performClick();
        AppRun.waitFor(() -> sign.findViewById(R.id.rl_sign_success_container).getVisibility() == View.VISIBLE);
        assertEquals("签署成功", AppRun.lastToast());

        JsonObject worker = member("郑刚");
        // Asks the network service directly, blocking on its first reply, for the member's
        // contracts of the chosen company.
        Map<String, Object> query = new HashMap<>();
        query.put("biddingsId", "atB1");
        query.put("userId", worker.get("userId").getAsString());
        query.put("type", 0);
        List<ContractModel> list = RetrofitClient.getNetworkService().getSignContractContractList(query).blockingFirst().data.content;
        // Two contracts come back in no fixed order, so the signed one is found by name.
        ContractModel signed = list.get(0).name.equals("劳务用工合同") ? list.get(0) : list.get(1);
        ContractModel other = list.get(0) == signed ? list.get(1) : list.get(0);
        // Only the chosen contract is marked signed with a stored signature file; the other keeps
        // status 0 and no signUrl.
        assertEquals(1, signed.status);
        assertTrue(StandIn.server().files.containsKey(signed.signUrl));
        assertEquals(0, other.status);
        assertNull(other.signUrl);
        assertTrue(worker.get("signed").getAsBoolean());

        // the signed contract is fetched into the cache for the file reader
        String key = worker.get("contractUrl").getAsString();
        // The file in the cache directory is named by the member's contractUrl and holds the
        // signature line that points at signUrl.
        File doc = new File(StorageUtils.getCacheDirectory(sign), key);
        AppRun.waitFor(doc::exists);
        assertTrue(new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8).contains("乙方签字：" + signed.signUrl));

        // back to the list, each step passing the signed member on
        AppRun.clickText(sign.getWindow().getDecorView(), "返回列表");
        // Each screen is answered by the one it started, in reverse order, so the list finally
        // shows 查看劳动合同.
        answer(flow.get(1), sign);
        answer(flow.get(0), flow.get(1));
        answer(screen, flow.get(0));
        assertTrue(row(screen).contains("查看劳动合同"));
    }
}
