/*
 * Robolectric tests of the launch screen against the shared stub server: each starts the launcher
 * intent and checks that user, warehouses, tags and stock change reasons are stored locally before
 * the main screen opens. The failure cases stop, break or refuse stub endpoints or remove the
 * network, and expect a dialog whose retry reloads everything. Stub changes are undone in finally
 * blocks because the stub is shared by later tests.
 */
package com.bravara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.bravara.AppTestBase;
import com.bravara.R;
import com.bravara.stub.BravaraStubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import helpers.DatabaseInit;
import storage.Prefs;

public class SplashActivityTest extends AppTestBase {

    private static AlertDialog shownDialog() {
        // The dialog appears asynchronously after a load or a check, so the test waits until one
        // is showing before casting it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // AlertDialog titles live in the appcompat alertTitle view, which the assertions read as
        // text.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void launchStoresUserAndLookupsAndOpensMain() {
        // The launcher intent starts the splash screen, which opens the main screen once every
        // lookup is stored.
        Activity splash = start(launcherIntent());
        assertTrue(splash instanceof SplashActivity);

        Intent main = nextStarted(splash);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("Dana Whitfield", DatabaseInit.getUserData().getName());
        assertTrue(DatabaseInit.getUserData().getPermissions().getManualStockAdjustments());
        assertEquals("Main Warehouse", DatabaseInit.getWarehouses().first().getName());
        assertEquals(3, DatabaseInit.getTags().size());
        assertEquals(-1, DatabaseInit.getTags().get(2).getColourInt());
        // Change reasons are kept in shared preferences as a JSON string, so the check looks for
        // the quoted "increase" key.
        String reasons = app().getSharedPreferences(Prefs.FILE_NAME, Context.MODE_PRIVATE)
                .getString("StockEntryChangeReasons", "");
        assertTrue(reasons, reasons.contains("\"increase\""));
    }

    @Test
    public void scannerSettingWarnsAndShowMeHowOpensHelpThenChecksAgain() {
        // The system scanner_type setting is read at start; SCAN1D brings up the warning dialog
        // before anything else.
        Settings.System.putString(app().getContentResolver(), "scanner_type", "SCAN1D");
        Activity splash = start(launcherIntent());
        AlertDialog warning = shownDialog();
        assertEquals("Warning", title(warning));

        // The negative button opens the help screen for the stored scanner type, and the splash
        // screen shows a new warning, checking the setting again rather than continuing.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent help = nextStarted(splash);

        assertEquals("SCAN1D", help.getStringExtra("SCANNER_TYPE"));
        assertNotSame(warning, shownDialog());
        assertEquals("Warning", title(shownDialog()));
        // The help screen plays the raw video for the scanner type, and a recreated help screen
        // must play the same one.
        ActivityController<ShowCloseScannerActivity> helpScreen = Robolectric.buildActivity(ShowCloseScannerActivity.class, help).setup();
        VideoView video = helpScreen.get().findViewById(R.id.videoView);
        assertEquals("android.resource://com.bravara/" + R.raw.help_scan1d, shadowOf(video).getVideoPath());
        assertEquals(2131820547, R.raw.help_scan1d);
        VideoView rotated = helpScreen.recreate().get().findViewById(R.id.videoView);
        assertEquals("android.resource://com.bravara/" + R.raw.help_scan1d, shadowOf(rotated).getVideoPath());
    }

    @Test
    public void stubDownShowsRetryAndRetryReachesMainOnceItIsBack() throws Exception {
        // With the stub stopped the first request fails to connect; nothing is stored and a retry
        // dialog is shown.
        int port = stub.port();
        stub.stop();
        try {
            Activity splash = start(launcherIntent());
            AlertDialog retry = shownDialog();
            assertTrue(title(retry), title(retry).contains("Failed to connect"));
            assertNull(DatabaseInit.getUserData());

            // Restarting on the same port keeps the configured API url valid, so the retry can
            // reach the main screen.
            stub = BravaraStubServer.start(port);
            retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        } finally {
            // The finally block leaves a stub running on the original port for the later tests.
            if (stub.port() != port) {
                stub = BravaraStubServer.start(port);
            }
        }
    }

    @Test
    public void lookupFailingAfterUserShowsRetryWithItsMessageAndClearsLocalData() {
        // With tags broken after the user and warehouses have loaded, the retry dialog must also
        // clear them, so no partial lookups stay stored.
        stub.setBroken("/tags", true);
        try {
            start(launcherIntent());
            AlertDialog retry = shownDialog();

            assertTrue(title(retry).length() > 0);
            assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertNull(DatabaseInit.getUserData());
            assertTrue(DatabaseInit.getWarehouses().isEmpty());
        } finally {
            stub.setBroken("/tags", false);
        }
    }

    @Test
    public void refusedUserOrLookupShowsRetryAndOpensNothing() {
        // The refusal's status code appears in the title; after the retry the user loads but tags
        // fail with 500, so a new dialog shows 500, nothing opens and no user is kept.
        stub.setFailing("/users/me", 401);
        try {
            Activity splash = start(launcherIntent());
            AlertDialog retry = shownDialog();
            assertTrue(title(retry), title(retry).contains("401"));

            stub.setFailing("/users/me", 0);
            stub.setFailing("/tags", 500);
            retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits for a dialog other than the first, since the first could still be the latest
            // one.
            waitFor(() -> ShadowDialog.getLatestDialog() != retry);

            assertTrue(title(shownDialog()), title(shownDialog()).contains("500"));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertNull(DatabaseInit.getUserData());
        } finally {
            stub.setFailing("/users/me", 0);
            stub.setFailing("/tags", 0);
        }
    }

    @Test
    public void reconnectingWhileLoadingStartsNoSecondLoad() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counted before start because the shared stub's request log also holds earlier tests'
        // requests.
        long before = stub.requests().stream().filter(r -> r.equals("GET /users/me")).count();
        Activity splash = start(launcherIntent());
        // Losing and regaining the network while the load runs must not start a second load:
        // exactly one more user request is expected.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(before + 1, stub.requests().stream().filter(r -> r.equals("GET /users/me")).count());
    }

    @Test
    public void noNetworkShowsNoConnectionAndReconnectingRestartsTheLoad() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the splash screen shows "No connection" instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = start(launcherIntent());
        assertEquals("No connection", title(shownDialog()));

        // Restoring the network and signalling it through the registered callbacks restarts the
        // load, which then stores the user and opens main.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("Dana Whitfield", DatabaseInit.getUserData().getName());
    }
}
