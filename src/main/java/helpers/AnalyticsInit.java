package helpers;

import android.content.Context;

import utils.TrackingManager;

/**
 * Starts analytics, which here is the local TrackingManager that ServiceInit.analytics holds.
 */
public class AnalyticsInit {

    public static void init(Context context) {
        // Stores the shared TrackingManager only; the context is not read.
        ServiceInit.analytics = TrackingManager.getInstance();
    }
}
