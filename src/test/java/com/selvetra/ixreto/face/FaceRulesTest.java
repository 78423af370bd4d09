/*
 * Checks two refusals in the face and contract flow against the StandIn server: a face photo for a
 * member who is no longer in the projectmembers table, and a signature for a contract the server
 * already holds as signed. Each test first edits a shared StandIn table and undoes that edit in a
 * finally block, so later tests see the seeded rows again. FaceJobTest supplies the screens and
 * the gestures.
 */
package com.selvetra.ixreto.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.face.SignContractSignActivity;
import com.selvetra.ixreto.ui.list.ClerkListZbfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The refusals the face check and the signing rest on, shown as the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {

    @Test
    public void theFaceCheckRefusesAMemberWhoLeftWithItsMessage() throws Exception {
        ClerkListZbfActivity screen = FaceJobTest.members("王磊");
        List<JsonObject> members = StandIn.server().table("projectmembers");
        JsonObject worker = FaceJobTest.member("王磊");
        // The index is kept so the finally block can put the row back at the same place, leaving
        // the table's order as it was.
        int at = members.indexOf(worker);
        members.remove(at);
        try {
            FaceJobTest.shoot(screen, "a face photo".getBytes(StandardCharsets.UTF_8));
            assertEquals("人员信息有误，请重新拍照再试", AppRun.lastToast());
            // The refused photo must not have given the removed row a faceId, and this is the same
            // JsonObject the table held.
            assertNull(worker.get("faceId"));
        } finally {
            members.add(at, worker);
        }
    }

    @Test
    public void aContractAlreadySignedIsRefusedWithTheServersMessage() {
        ClerkListZbfActivity screen = FaceJobTest.members("蒋峰");
        JsonObject earlier = new JsonObject();
        earlier.addProperty("contractId", "fc01");
        earlier.addProperty("userId", FaceJobTest.member("蒋峰").get("userId").getAsString());
        earlier.addProperty("signUrl", "fcEarlierSign");
        // This row pairs contract fc01 with this member's userId, so the server treats the
        // contract as signed before the submit.
        StandIn.server().table("laborContractSigns").add(earlier);
        try {
            SignContractSignActivity sign = FaceJobTest.toSign(screen, "劳务用工合同", new ArrayList<Activity>());
            FaceJobTest.draw(sign.findViewById(R.id.sv_user_sign_img));
            sign.findViewById(R.id.btn_sign_submit).performClick();
            // Submitting answers asynchronously, so the test waits for the server's refusal toast
            // before checking the screen.
            AppRun.waitFor(() -> "该合同已签署".equals(AppRun.lastToast()));
            // After the refusal the success panel stays hidden and the signing area stays visible.
            assertEquals(View.GONE, sign.findViewById(R.id.rl_sign_success_container).getVisibility());
            assertTrue(sign.findViewById(R.id.ll_sign_container).getVisibility() == View.VISIBLE);
        } finally {
            StandIn.server().table("laborContractSigns").remove(earlier);
        }
    }
}
