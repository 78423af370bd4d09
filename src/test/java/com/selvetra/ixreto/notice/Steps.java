package com.selvetra.ixreto.notice;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvetra.ixreto.AppRun;
import com.selvetra.ixreto.R;
import com.selvetra.ixreto.model.BaseStatus;
import com.yancy.gallerypick.config.GalleryPickActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Steps the notice, inspection, complaint and evaluation tests share: pictures, pickers and filter lists. */
public final class Steps {
    private Steps() {
    }

    /** A real PNG of one colour (in NATIVE graphics each colour has its own bytes, so its own stored key). */
    public static File picture(String name, int color) throws Exception {
        // A 16x16 bitmap filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Adds a picture through the screen's add tile, the pick dialog's "from the album" row and the
     * GalleryPick page, answering the picture app's request with the file.
     */
    public static void galleryPick(View addTile, File file) {
        // Granting both permissions up front keeps the add tile from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        addTile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.perfectinfo_dialog_selectfromphotograph).performClick();
        GalleryPickActivity pick = AppRun.next(GalleryPickActivity.class);
        // GalleryPickActivity asked for a picture with ACTION_GET_CONTENT; answering that request
        // with the file's Uri stands for the picture app.
        shadowOf(pick).receiveResult(request(pick, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppRun.waitFor(pick::isFinishing);
        dropUnnamedStarts();
    }

    /** The picture apps' requests (no component) are answered here, so AppRun.next doesn't meet them. */
    private static void dropUnnamedStarts() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stops at the first started intent that names a component, leaving it and all later ones
        // for AppRun.next.
        while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
            app.getNextStartedActivity();
        }
    }

    /**
     * Adds a picture through the screen's add tile, the photo dialog's "from the album" row and the
     * album's pick (the SSOperationDialog path).
     */
    public static void albumPick(Activity activity, View addTile, File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ViewGroup grid = (ViewGroup) addTile.getParent();
        // The child count before the click lets the wait below see the new picture tile arrive.
        int before = grid.getChildCount();
        addTile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wod_tv_get_photo).performClick();
        // Here the activity itself made the ACTION_PICK request, not a GalleryPick page.
        shadowOf(activity).receiveResult(request(activity, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppRun.waitFor(() -> grid.getChildCount() > before);
        dropUnnamedStarts();
    }

    /** In the picker screen the activity started last, finds the row showing that text, taps it and hands its choice back. */
    public static <T extends Activity> void pickRow(Activity caller, Class<T> picker, String text) {
        AppRun.waitForStart();
        T started = AppRun.next(picker);
        View rows = started.findViewById(R.id.rv_main);
        // Waits for layout so the rows exist to be read.
        AppRun.waitFor(() -> rows.getHeight() > 0);
        // The text must be followed by a line break in the list's text, so an entry that only
        // starts with it does not count.
        if (!AppRun.text(rows).contains(text + "\n")) {
            // the picker's own search box narrows a long list to the entry
            ((EditText) started.findViewById(R.id.et_search)).setText(text);
            AppRun.waitFor(() -> AppRun.text(rows).contains(text + "\n"));
        }
        AppRun.clickText(rows, text);
        // The picker's recorded result code and intent go to the caller's request for that class,
        // as Android would deliver them when the picker finishes.
        shadowOf(caller).receiveResult(request(caller, picker.getName()), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        // Lets the caller's handling of the result run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's request that started the screen of that class, as the screen did when it finished. */
    public static void deliverResult(Activity activity, Class<? extends Activity> started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request(activity, started.getName()), resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the earliest pending request for a result whose action or target class is that. */
    private static Intent request(Activity activity, String actionOrClass) {
        // Requests that don't match are taken off the queue and dropped; an empty queue fails the
        // assertion instead of looping forever.
        while (true) {
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("no request for " + actionOrClass, request);
            Intent intent = request.intent;
            // System picks match by action, the app's own screens by component class.
            if (actionOrClass.equals(intent.getAction()) || (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
    }

    /** The text of the list row that shows this text. */
    public static String rowText(View list, String text) {
        View row = findText(list, text);
        assertNotNull("no row \"" + text + "\"", row);
        while (row.getParent() != list) row = (View) row.getParent();
        return AppRun.text(row);
    }

    /** The first row of the list whose text holds all the parts. */
    public static View row(ViewGroup list, String... parts) {
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = AppRun.text(list.getChildAt(i));
            boolean all = true;
            // With no parts, the first row matches.
            for (String part : parts) all &= text.contains(part);
            if (all) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + String.join(", ", parts));
    }

    private static View findText(View view, String text) {
        // Exact match only; contentEquals accepts any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The popup last chosen from; the latest popup stays that one until another shows, so choose
     * waits for a newer one instead of tapping in it again.
     */
    private static PopupWindow used;

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for a popup not chosen from before to show, and taps the entry of that name in it. */
    public static void choose(String name) {
        AppRun.waitFor(() -> {
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return latest != null && latest != used && latest.isShowing();
        });
        used = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooseIn(used.getContentView(), name);
    }

    /** Taps the entry of that name in the first list under root that holds one (filter lists of status models). */
    public static void chooseIn(View root, String name) {
        AdapterView<?> list = find(root, name);
        assertNotNull("no list entry \"" + name + "\"", list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof BaseStatus && name.equals(((BaseStatus) item).getItemName())) {
                // Children exist only for visible rows, so the child index is the position minus
                // the first visible one; for an off-screen entry getChildAt gives null.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static AdapterView<?> find(View view, String name) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // Only BaseStatus items are matched, and only by getItemName.
                if (item instanceof BaseStatus && name.equals(((BaseStatus) item).getItemName())) return list;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
