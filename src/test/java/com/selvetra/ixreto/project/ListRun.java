package com.selvetra.ixreto.project;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BaseStatus;
import com.selvetra.ixreto.model.RedirectInfo;
import com.selvetra.ixreto.network.StandIn;
import com.selvetra.ixreto.ui.MainActivity;
import com.selvetra.ixreto.ui.WebActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Steps shared by the tests of projects, contracts and funds: the home tile to a list, the filter
 * popups, a list's rows, the review dialog, and rows of one's own in the stand-in.
 */
public final class ListRun {
    /**
     * JsonObject compares by contents, so rows are kept by identity, each added row being its own
     * entry.
     */
    private static final Map<JsonObject, String> COPIES = new IdentityHashMap<>();

    private ListRun() {
    }

    /**
     * Signs in and waits for the home grid to show the tile. hr.server is one setting for the whole
     * JVM while each Robolectric sandbox starts its own stand-in, so it is pointed back at this
     * sandbox's one first (the Qiniu upload reads it at each call).
     */
    public static MainActivity home(String phone, String tile) {
        System.setProperty("hr.server", "http://127.0.0.1:" + StandIn.server().port());
        MainActivity main = AppRun.login(phone, "123456");
        shows(main, tile);
        return main;
    }

    /** Clicks the text and builds the screen it opens, waiting until that shows the other text. */
    public static <T extends Activity> T open(Activity from, String text, Class<T> screen, String shows) {
        AppRun.clickText(from.getWindow().getDecorView(), text);
        T next = AppRun.next(screen);
        shows(next, shows);
        return next;
    }

    public static void shows(Activity activity, String text) {
        AppRun.waitFor(() -> AppRun.screenText(activity).contains(text));
    }

    public static String text(Activity activity) {
        return AppRun.screenText(activity);
    }

    /** Opens a filter tab and picks the entry of its list with this name; the list reloads. */
    public static void pick(Activity activity, String tab, String name) {
        AppRun.clickText(activity.getWindow().getDecorView(), tab);
        // The wait covers both the popup showing and its list filling.
        AppRun.waitFor(() -> position(R.id.lv_status, name) >= 0);
        ListView list = popup().getContentView().findViewById(R.id.lv_status);
        // With a null view the listener still gets the position; the id passed is 0.
        list.performItemClick(null, position(R.id.lv_status, name), 0);
        // Advances the main looper one second and runs what is due, so delayed work the pick
        // started happens before returning.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The same for a two-level filter: a group on the left, then one of its entries on the right. */
    public static void pick(Activity activity, String tab, String group, String name) {
        AppRun.clickText(activity.getWindow().getDecorView(), tab);
        AppRun.waitFor(() -> position(R.id.lv_parent, group) >= 0);
        ListView parents = popup().getContentView().findViewById(R.id.lv_parent);
        parents.performItemClick(null, position(R.id.lv_parent, group), 0);
        // The child list is read after the group click, which fills it for that group.
        ListView children = popup().getContentView().findViewById(R.id.lv_child);
        children.performItemClick(null, position(R.id.lv_child, name), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int position(int listId, String name) {
        PopupWindow popup = popup();
        // No popup, or a dismissed one, counts as not found, so waits keep polling.
        if (popup == null || !popup.isShowing()) {
            return -1;
        }
        ListView list = popup.getContentView().findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is cast to BaseStatus; a list holding anything else throws here.
            if (name.equals(((BaseStatus) list.getItemAtPosition(i)).getItemName())) {
                return i;
            }
        }
        return -1;
    }

    /** The list row (rv_main's item view) showing the text. */
    public static View row(Activity activity, String text) {
        ViewGroup list = activity.findViewById(R.id.rv_main);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // fail() throws, so the return below is never reached.
        fail("no row showing " + text);
        return null;
    }

    /** Types the comment into the review dialog showing and confirms it. */
    public static void review(String comment) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(comment);
        dialog.findViewById(R.id.tv_login_btn).performClick();
    }

    /** The address of the web page the app opened last. */
    public static String webUrl() {
        // This consumes the next started activity, so it must be the web page's intent; a second
        // call reads the one after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        // The extra's key is "WebActivity.Extra.Redirect.Info".
        RedirectInfo info = intent.getParcelableExtra(WebActivity.class.getSimpleName() + ".Extra.Redirect.Info");
        return info.url;
    }

    /**
     * A copy of a seeded row under a fresh id, newer than every other, added to the stand-in until
     * dropCopies().
     */
    public static JsonObject copy(String table, String id, String name) {
        JsonObject row = StandIn.server().find(table, "id", id).deepCopy();
        // The nanoTime suffix keeps each copy's id unique, e.g. p01 becomes p01 followed by
        // digits.
        row.addProperty("id", id + System.nanoTime());
        row.addProperty("name", name);
        row.addProperty("createTime", System.currentTimeMillis());
        StandIn.server().table(table).add(row);
        COPIES.put(row, table);
        return row;
    }

    public static void dropCopies() {
        for (Map.Entry<JsonObject, String> e : COPIES.entrySet()) {
            // List.remove(Object) goes by equals; the copy's unique id means only the copy itself
            // matches.
            StandIn.server().table(e.getValue()).remove(e.getKey());
        }
        // Clearing the map keeps the next dropCopies from removing rows twice.
        COPIES.clear();
    }
}
