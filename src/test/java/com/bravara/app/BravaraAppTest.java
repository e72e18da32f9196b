package com.bravara.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bravara.AppTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import session.ConnectivityEvent;

public class BravaraAppTest extends AppTestBase {

    @Test
    public void connectionListenersAreToldOnlyWhenTheStateFlips() {
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class).setup().get();

        EventBus.getDefault().post(new ConnectivityEvent(false));
        EventBus.getDefault().post(new ConnectivityEvent(true));
        EventBus.getDefault().post(new ConnectivityEvent(true));
        EventBus.getDefault().post(new ConnectivityEvent(false));

        assertEquals(List.of(true, false), activity.told);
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
