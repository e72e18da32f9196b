/*
 * Holds one shared instance that records the app's package name, the signed-in user's and
 * company's ids, and the simple class name of the resumed activity, and writes a debug log line on
 * each change. init should run first, or the log lines show the app name as null. Nothing is
 * persisted, so all of this is lost with the process.
 */
package utils;

import android.app.Activity;
import android.content.Context;

import hb.Logger;

/**
 * Local analytics: keeps the signed-in user's ids and the screen in front, and logs each change.
 * Nothing is sent anywhere.
 */
public class TrackingManager {

    private static final String TAG = "TrackingManager";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final TrackingManager instance = new TrackingManager();

    private String appName;
    private String currentScreen;
    /**
     * Both ids stay 0 until setUser is called, and resume log lines show that 0.
     */
    private long userId;
    private long companyId;

    public static TrackingManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appName = context.getPackageName();
    }

    public void setUser(long userId, long companyId, String productName) {
        this.userId = userId;
        this.companyId = companyId;
        Logger.debug(TAG, appName + ": user " + userId + " of company " + companyId + " (" + productName + ")");
    }

    public void onActivityResumed(Activity activity) {
        currentScreen = activity.getClass().getSimpleName();
        Logger.debug(TAG, "screen " + currentScreen + " for user " + userId);
    }

    public void onActivityPaused(Activity activity) {
        // A pause from any activity other than the current one leaves currentScreen unchanged.
        if (activity.getClass().getSimpleName().equals(currentScreen)) {
            currentScreen = null;
        }
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    public long getCompanyId() {
        return companyId;
    }
}
