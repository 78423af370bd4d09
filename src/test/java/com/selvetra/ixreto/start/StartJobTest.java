/*
 * Drives the app's launch path under Robolectric. On a fresh install the protocol dialog must
 * appear before any activity starts. Agreeing to it leads through the first-start guide to login,
 * and closing it finishes the launcher without starting anything. A kept sign-in goes straight to
 * the main tabs. The first two tests start from AppRun.reset(), while the third signs in first and
 * then nulls the shared manager's in-memory user, session and token.
 */
package com.selvetra.ixreto.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.ui.FirstStartActivity;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.WebNativeActivity;
import com.selvetra.ixreto.ui.WelcomeActivity;
import com.selvetra.ixreto.widget.ProtocolDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 1's start: the launcher, the protocol dialog, the first-start guide, a kept sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void freshInstallAgreesToTheProtocolThenSeesTheGuideThenLogin() {
        AppRun.reset();
        WelcomeActivity welcome = AppRun.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog gives the dialog shown most recently, so this checks that the launcher's
        // first dialog is the protocol one and that it is still open.
        assertTrue(dialog instanceof ProtocolDialog && dialog.isShowing());
        // getNextStartedActivity is null when no start intent is queued.
        assertNull("nothing starts before the protocol is accepted",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the protocol link in the text opens the page natively
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The text is expected to hold exactly two links, and the first is taken as the user
        // agreement. The replaceAll strips the 《》 brackets, so a span covering 《用户协议》 still
        // compares equal.
        assertEquals(2, links.length);
        assertEquals("用户协议", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString().replaceAll("[《》]", ""));
        // The TextView is passed as the clicked widget, as a tap on the link would pass it.
        links[0].onClick(content);
        WebNativeActivity page = AppRun.next(WebNativeActivity.class);
        assertTrue(AppRun.text(page.getWindow().getDecorView()).contains("用户协议"));

        dialog.findViewById(R.id.tv_btn_agree).performClick();
        // Advances the main looper's clock two seconds, running tasks posted with delays up to
        // then, before the next started activity is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        FirstStartActivity guide = AppRun.next(FirstStartActivity.class);
        assertTrue(welcome.isFinishing());

        ViewPager pager = guide.findViewById(R.id.vp_loading);
        // getCount() - 1 is the last guide page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Lets the pager lay out, so the last page exists as a child view.
        ShadowLooper.idleMainLooper();
        View last = null;
        // The pager also keeps neighbouring pages as children, so the page is found by its click
        // listener rather than by index. If no child has one, last stays null and the click below
        // fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        AppRun.next(LoginActivity.class);

        // the next start of this version goes to login without the dialog or the guide
        AppRun.launch();
        AppRun.next(LoginActivity.class);
    }

    @Test
    public void closingTheProtocolDialogLeavesTheApp() {
        AppRun.reset();
        WelcomeActivity welcome = AppRun.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // Same two-second idle as above, so a delayed finish can run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserStartsStraightOnTheMainTabs() throws Exception {
        AppRun.login("13800000001", "123456");
        // a new process: the user and session come back from the stored preferences
        java.lang.reflect.Field user = AppManager.class.getDeclaredField("userModel");
        user.setAccessible(true);
        user.set(AppManager.shared, null);
        AppManager.shared.sessionId = null;
        AppManager.shared.tokenId = null;
        AppRun.launch();
        MainActivity main = AppRun.next(MainActivity.class);
        assertEquals("u01", AppManager.shared.getUserModel().user.id);
        // The five tab labels must come first, in this order, each followed by a newline.
        // startsWith allows more text after them.
        assertTrue(AppRun.text(main.findViewById(R.id.home_tab_group)).startsWith("首页\n承包人\n专业公司\n消息\n我的"));
    }
}
