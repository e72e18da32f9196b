/*
 * Checks two parts of the app's connectivity handling: that shown activities implementing
 * ConnectionListener hear only changes of state, and that pausing and resuming MainActivity
 * removes and restores one network callback.
 */
package com.bravara.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravara.AppTestBase;
import com.bravara.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import session.ConnectivityEvent;

public class BravaraAppTest extends AppTestBase {

    @Test
    public void connectionListenersAreToldOnlyWhenTheStateFlips() {
        // setup() creates, starts and resumes the activity, so it counts as shown.
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class).setup().get();

        EventBus.getDefault().post(new ConnectivityEvent(false));
        EventBus.getDefault().post(new ConnectivityEvent(true));
        EventBus.getDefault().post(new ConnectivityEvent(true));
        EventBus.getDefault().post(new ConnectivityEvent(false));

        // The first false is dropped, so the state was already disconnected; true flips it, the
        // repeated true is dropped, and false flips it back.
        assertEquals(List.of(true, false), activity.told);
    }

    @Test
    public void theSessionPausesASecondAfterTheMainScreenPausesAndStartsAgainWhenItResumes() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int watching = connectivity.getNetworkCallbacks().size(); // the session's, and WorkManager's

        main.pause();
        // The pause takes effect only after a delay, so the main looper is run a second ahead
        // before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(watching - 1, connectivity.getNetworkCallbacks().size());

        main.resume();
        // No idling here: resuming registers the callback again at once.
        assertEquals(watching, connectivity.getNetworkCallbacks().size());
    }

    /** A shown activity that listens, as BaseActivity does. */
    public static class ListeningActivity extends Activity implements BravaraApp.ConnectionListener {
        final List<Boolean> told = new ArrayList<>();

        @Override
        public void onConnectionChanged(boolean connected) {
            told.add(connected);
        }
    }
}
