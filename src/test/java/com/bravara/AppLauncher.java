package com.bravara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * README's start command: runs the app as a person would, against the stub server. The launcher
 * activity is started from the manifest's launcher intent, every screen it opens is followed, and
 * the screen it reaches is printed with its visible texts. Not a test: it asserts nothing, and
 * the test command leaves it out.
 */
public class AppLauncher extends AppTestBase {

    /**
     * Screens are followed only while each one starts the next within 5 s; the first screen that
     * starts nothing in that time is the one printed.
     */
    @Test
    public void launch() {
        Activity screen = start(launcherIntent());
        Intent next;
        while ((next = nextStartedWithin(screen, 5_000)) != null) {
            screen = start(next);
        }
        System.out.println("Stub server: " + stub.url());
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // The latest dialog may belong to an earlier screen or be dismissed, so it is printed only
        // while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            // Title and message first, then the buttons in the order negative, neutral, positive.
            for (int id : new int[]{androidx.appcompat.R.id.alertTitle, android.R.id.message,
                    android.R.id.button2, android.R.id.button3, android.R.id.button1}) {
                TextView view = dialog.findViewById(id);
                if (view != null && view.isShown()) {
                    System.out.println("  " + view.getText());
                }
            }
        }
    }

    private static Intent nextStartedWithin(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            // Each step moves the main looper's clock 100 ms, so delayed posts such as a timed
            // hand-off run; the 5 s limit is wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // This takes the intent off the shadow's queue, so each started screen is returned
            // once.
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
