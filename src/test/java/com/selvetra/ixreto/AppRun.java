package com.selvetra.ixreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetra.ixreto.manager.AppManager;
import com.selvetra.ixreto.manager.SpManage;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.LoginActivity;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.WelcomeActivity;
import com.tordanix.okamilib.utils.DeviceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a phone would, from its launcher activity, against the backend stand-in: the
 * activities each screen starts are followed with next(), and asynchronous replies are waited for
 * with waitFor().
 */
public final class AppRun {
    /**
     * Static helpers only; not instantiated.
     */
    private AppRun() {
    }

    /**
     * A fresh install, signed out; the stand-in is started first (sets hr.server). Robolectric gives
     * each test a new application, but the app's singletons outlive it: SpManage is made anew on
     * this application's preferences, and FileProvider forgets the roots (folders) of the last one.
     */
    public static void reset() {
        StandIn.server();
        try {
            java.lang.reflect.Field instance = SpManage.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // A static field, so the object passed to set is null.
            instance.set(null, null);
            // A private field of the library; should it be renamed, the NoSuchFieldException
            // surfaces below as a RuntimeException.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Runs after the reset, so it acts on the new SpManage.
        AppManager.shared.logout();
    }

    /** An install that has accepted the protocol and seen the first-start guide of this version. */
    public static void returningInstall() {
        reset();
        SpManage.getInstance().put("zr.user.protocol", true);
        // Read through the same DeviceUtil call as the app, so the stored version always equals
        // the current one.
        SpManage.getInstance().put("zr.last.version", DeviceUtil.getVersionCode(RuntimeEnvironment.getApplication()));
    }

    /** Starts the launcher activity and lets its start-up delay pass. */
    public static WelcomeActivity launch() {
        // setup takes the activity through create, start, resume and visible.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances main-looper time by 2 s, running posts delayed by up to 2 s; a longer start-up
        // delay would not have passed.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return welcome;
    }

    /** The activity the app started last, created and resumed, checked to be of the given class. */
    public static <T extends Activity> T next(Class<T> expected) {
        // This removes the intent from the queue, so each call takes the next one. The peek in
        // waitForStart leaves it in place.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so its extras reach the activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (replies arrive on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        // 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted to the main looper so far, including replies posted from
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives background threads time to post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the app has started another activity. */
    public static void waitForStart() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** From the launcher, signs in with the login screen and comes to the main tabs. */
    public static MainActivity login(String phone, String password) {
        LoginActivity login = toLogin();
        fillAndSubmit(login, phone, password);
        waitForStart();
        return next(MainActivity.class);
    }

    /** From the launcher of a returning, signed-out install to the login screen. */
    public static LoginActivity toLogin() {
        returningInstall();
        launch();
        return next(LoginActivity.class);
    }

    public static void fillAndSubmit(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.et_name)).setText(phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        // The fields and agreement box are set before the click that reads them.
        login.findViewById(R.id.tv_login_btn).performClick();
    }

    /**
     * Clicks the visible view showing exactly this text, or its nearest clickable ancestor (a home
     * grid tile, a row, a tab), as a finger would.
     */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no visible \"" + text + "\" on screen", view);
        // Climbs to the first clickable ancestor; if none is clickable, the root is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the work that the click posts run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree, even children that are themselves
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact text match, with no trimming; the search is depth-first and returns the first
        // match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of every visible TextView under the view, one per line. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty texts add no line.
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The visible text of the activity and, on top of it, of the dialog showing, if any. */
    public static String screenText(Activity activity) {
        String text = text(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, hence the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            text += text(dialog.getWindow().getDecorView());
        }
        return text;
    }

    /** Draws the activity's window, and a showing dialog's window centred over it, into a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At least 1×1, because createBitmap throws on a zero size, e.g. before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Alpha 0x66 is 102 of 255, about a 40% black dim under the dialog.
            canvas.drawARGB(0x66, 0, 0, 0);
            // save and restore keep the translate from outliving the dialog drawing.
            canvas.save();
            // Centres the dialog: e.g. a 1080-wide bitmap and an 800-wide dialog give an x offset
            // of 140.
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // png must have a parent directory; getParentFile gives null otherwise.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The result of compress is not checked.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
