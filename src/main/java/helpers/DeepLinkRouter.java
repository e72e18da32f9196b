package helpers;

import android.app.Activity;

import hb.Logger;

/**
 * Deep links carry a device guid and serial; the app has no screen for them, so they are logged.
 */
public class DeepLinkRouter {

    public static void route(Activity activity, String guid, String serial) {
        // Nothing is opened. A null guid or serial is logged as "null".
        Logger.debug("DeepLinkRouter", activity.getClass().getSimpleName() + " opened for " + guid + " / " + serial);
    }
}
