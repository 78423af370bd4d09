package com.selvetra.ixreto.labor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BaseStatus;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.WebActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hrstub.StubServer;

/** Steps the labour and work tests share: home tiles, list rows, filter windows, confirm dialogs. */
final class LaborRun {
    /**
     * Holds only static helpers.
     */
    private LaborRun() {
    }

    static void waitForText(Activity activity, String text) {
        AppRun.waitFor(() -> AppRun.screenText(activity).contains(text));
    }

    /**
     * Clicks a home grid or statistics tile once it shows and builds the screen it opens. Looked for
     * in the home only: a tab below may carry the same name (工友圈) before the grid comes in.
     */
    static <T extends Activity> T tile(MainActivity main, String name, Class<T> screen) {
        View home = main.findViewById(R.id.fl_container);
        AppRun.waitFor(() -> AppRun.text(home).contains(name));
        AppRun.clickText(home, name);
        return AppRun.next(screen);
    }

    /** The shown list (of the shown tab), or null. */
    static RecyclerView list(View view) {
        // A hidden subtree is skipped whole, so a hidden tab's list is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // Depth-first in child order: the first visible RecyclerView wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a tab (or another view) and lets the screen change. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted on the main looper, so its effects show before the caller
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the shown list to its end, as a finger would. */
    static void scrollToEnd(Activity activity) {
        // Throws NullPointerException when no list is visible. 100000 px is more than any list
        // here scrolls, and RecyclerView stops at its end.
        list(activity.getWindow().getDecorView()).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown list's row showing this text. */
    static View row(Activity activity, String text) {
        RecyclerView list = list(activity.getWindow().getDecorView());
        // Only attached children are searched, so a row scrolled out of view is not found. A null
        // list falls through to the error.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (AppRun.text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /** Clicks the button of the row showing the text, and OK on the dialog that asks to confirm. */
    static void confirmRowButton(Activity activity, String text, int button) {
        row(activity, text).findViewById(button).performClick();
        confirm();
    }

    /** OK on the dialog showing. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the caller reads the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the option of this name in the filter window showing (it opens once the options are in). */
    static void pick(String name) {
        // Waits until the window is showing, not merely present, since an older dismissed popup
        // may still be the latest one.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = window.getContentView().findViewById(R.id.lv_status);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (name.equals(((BaseStatus) options.getAdapter().getItem(i)).getItemName())) {
                // The view is null and the id is the position; the item click listener gets only
                // those.
                options.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /** The status the stand-in now holds for a row. */
    static long status(String table, String id) {
        return StubServer.num(StandIn.server().find(table, "id", id), "status");
    }

    /** The page the app opened last: WebActivity with this route. */
    static void assertWebOpened(String route) {
        // Takes the next started activity off the queue, so a second call sees the one after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        RedirectInfo info = null;
        // The extra's key is not relied on. Any RedirectInfo extra counts, and the last one found
        // wins if there are several.
        for (String key : intent.getExtras().keySet()) {
            if (intent.getExtras().get(key) instanceof RedirectInfo) {
                info = (RedirectInfo) intent.getExtras().get(key);
            }
        }
        assertNotNull(info);
        assertEquals(route, info.url);
    }
}
