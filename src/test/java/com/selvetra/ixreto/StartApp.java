package com.selvetra.ixreto;

import android.app.Activity;

import com.selvetra.ixreto.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (README): starts the backend stand-in, launches the app from its launcher
 * activity, and saves what the screen it comes to rest on shows: target/start/screen.txt and
 * target/start/screen.png. Not a test (surefire runs it only when asked for by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.reset();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper two seconds so posted and delayed work runs, and the saved
        // screen is the one the app comes to rest on.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        File dir = new File("target/start");
        // The result is ignored: false also comes back when the directory already exists, and the
        // writes below only need it to be there.
        dir.mkdirs();
        String text = AppRun.screenText(activity);
        Files.write(new File(dir, "screen.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        AppRun.screenshot(activity, new File(dir, "screen.png"));
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + text);
    }
}
