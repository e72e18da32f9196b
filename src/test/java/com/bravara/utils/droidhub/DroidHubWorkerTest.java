/*
 * Runs DroidHubWorker, the update check, through WorkManager against the stub's /latest and
 * /latest/bravara.apk routes. The first test checks that the unique work scheduled at start waits
 * until the network reports internet, then asks DownloadManager for the newer package. The second
 * runs the worker by hand for a release that is not newer and for a dropped connection, and
 * expects success with no download in both. The stub's release is restored afterwards, since its
 * state outlives each test.
 */
package com.bravara.utils.droidhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bravara.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import base.AppBootstrap;

public class DroidHubWorkerTest extends AppTestBase {

    private static ShadowDownloadManager downloads() {
        return shadowOf(app().getSystemService(DownloadManager.class));
    }

    /** Runs the worker once through WorkManager and returns how it ended. */
    private static WorkInfo.State runOnce() {
        WorkManager workManager = WorkManager.getInstance(app());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(DroidHubWorker.class);
        workManager.enqueue(request);
        // A one-element array so the polling lambda can hand the last WorkInfo back out.
        WorkInfo[] info = new WorkInfo[1];
        waitFor(() -> {
            try {
                // get() blocks on the future, and its checked exceptions become AssertionError so
                // the lambda can fail the test.
                info[0] = workManager.getWorkInfoById(request.getId()).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return info[0].getState().isFinished();
        });
        return info[0].getState();
    }

    @Test
    public void theScheduledCheckDownloadsANewerReleaseOnceTheNetworkIsUp() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app());
        // Scheduled at app start but not yet run, so nothing is downloaded.
        assertEquals(WorkInfo.State.ENQUEUED,
                workManager.getWorkInfosForUniqueWork(AppBootstrap.DROIDHUB_WORK).get().get(0).getState());
        assertEquals(0, downloads().getRequestCount());

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Telling every registered callback that the network has internet and is validated lets
        // WorkManager's constraint tracking run the waiting work.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
        }

        waitFor(() -> downloads().getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest download = shadowOf(downloads().getRequest(0)); // the first id
        assertEquals("http://localhost:" + stub.port() + "/latest/bravara.apk", download.getUri().toString());
        // The file name carries the release's versionName; 1.98 is the release the other test
        // restores in its finally block.
        File saved = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bravara-1.98.apk");
        assertEquals(Uri.fromFile(saved), download.getDestination());
    }

    @Test
    public void noNewerReleaseOrAServerErrorDownloadsNothingAndTheCheckSucceeds() {
        // The request log spans all tests, so only requests made from here on are counted.
        long asked = stub.requests().stream().filter("GET /latest"::equals).count();
        try {
            stub.setLatestVersion(197, "1.97");
            assertEquals(WorkInfo.State.SUCCEEDED, runOnce());
            assertEquals(asked + 1, stub.requests().stream().filter("GET /latest"::equals).count());

            // A broken path gets its connection closed with no reply; the worker still succeeds
            // but logs an error under its tag.
            stub.setBroken("/latest", true);
            assertEquals(WorkInfo.State.SUCCEEDED, runOnce());
            assertTrue(ShadowLog.getLogsForTag("DroidHubWorker").stream().anyMatch(log -> log.type == Log.ERROR));

            assertEquals(0, downloads().getRequestCount());
        } finally {
            // Restores the stub, so later tests see release 198 again and a working /latest.
            stub.setBroken("/latest", false);
            stub.setLatestVersion(198, "1.98");
        }
    }
}
