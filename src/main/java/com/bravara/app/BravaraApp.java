/*
 * Application class that runs app-wide startup and tracks which activity classes are visible. It
 * also pauses and resumes the session through SessionManager and forwards connectivity changes to
 * activities that implement ConnectionListener. onCreate stores the application context in a
 * static field, then starts the libraries and creates the notification channel; the static
 * keyboard and permission helpers read that field, so they need onCreate to have run. The
 * lifecycle callbacks write the activityClasses map and the listener list, and connectivity events
 * arrive through EventBus. When MainActivity pauses as the only tracked class, a check is posted
 * for 1000 ms later that can pause the session; a resume within that second cancels it.
 */
package com.bravara.app;

import helpers.AnalyticsInit;
import aa.CrashLogger;
import storage.Prefs;
import aa.ResourceHelper;
import helpers.SyncGate;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.bravara.R;
import com.bravara.activities.MainActivity;

import base.AppBootstrap;
import base.BaseApplication;

import helpers.DatabaseInit;
import helpers.ImageLoaderInit;
import hb.Logger;
import helpers.ServiceInit;
import utils.TrackingManager;

import java.util.HashMap;
import java.util.LinkedList;

import cache.CacheManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import session.ConnectivityEvent;
import session.SessionManager;

public class BravaraApp extends BaseApplication {

    /** Handler for delayed keyboard and idle-check tasks */
    private static final Handler mainHandler = new Handler();
    /**
     * Set in onCreate, and in initLibraries only if still null; stays null until then.
     */
    private static Context appContext;
    private final static Object staticLock = new Object();
    /**
     * createNotificationChannel registers the channel under this id, and notifications must use
     * the same id to go to that channel.
     */
    public static String notificationChannelId = "Bravara Notifications";

    private Object userSession;
    private boolean activityVisible;
    /** Map of all activities and their visibility. True means it visible */
    private final HashMap<Class<? extends Activity>, Boolean> activityClasses = new HashMap<Class<? extends Activity>, Boolean>();
    /**
     * Every read or change of the gate happens inside a synchronized block on the gate itself.
     */
    private final SyncGate pendingGate = new SyncGate();
    /**
     * Always the same Runnable instance, so removeCallbacks in resumeTracking can cancel a pending
     * post. If release() returns true, flushIfReady pauses the session only when the gate is then
     * idle.
     */
    private final Runnable delayedCheck = new Runnable() {
        public void run() {
            synchronized (pendingGate) {
                if (pendingGate.release())
                    flushIfReady();
            }
        }
    };
    /**
     * Starts false, so a first event with connected=false notifies no one, while a first event
     * with true does.
     */
    private boolean networkConnected;
    /**
     * Guarded by its own monitor; addListener keeps each listener in the list at most once.
     */
    private final LinkedList<ConnectionListener> connectionListeners = new LinkedList<ConnectionListener>();

    public static void warmUp() {
    }

    /**
     * When forced is true, SHOW_FORCED is used, which keeps the keyboard up until it is hidden
     * explicitly; otherwise SHOW_IMPLICIT, which the system may dismiss by itself.
     */
    public static void showKeyboardOption(EditText editText, boolean forced) {
        // Uses the stored application context, so this must not run before onCreate.
        final InputMethodManager imm = (InputMethodManager) appContext.getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput because the input method shows the keyboard for
        // the view that has focus.
        editText.requestFocus();
        editText.requestLayout();
        editText.setCursorVisible(true);

        int mode = (forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        imm.showSoftInput(editText, mode);
    }

    public static void showKeyboard(EditText editText) {
        showKeyboardOption(editText, false);
    }

    public static void hideKeyboard(final Activity activity) {
        if (activity == null) {
            return;
        }
        // The hide runs 200 ms later on mainHandler, with the activity captured.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                // If nothing has focus, the decor view's token is used, so the hide still targets
                // this activity's window.
                if (view == null)
                    view = activity.getWindow().getDecorView();
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }, 200);
    }

    public static void hideKeyboardAndClearFocus(EditText editText) {
        // Focus is cleared before the hide, so the field does not keep focus with the keyboard
        // gone.
        editText.clearFocus();
        editText.requestLayout();

        InputMethodManager manager = (InputMethodManager) appContext
                .getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    public static boolean hasPermissions(String... permissions) {
        // Runtime permissions exist only from API 23 (M), so older devices report every permission
        // as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns false at the first permission not granted; an empty argument list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(appContext,
                    permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean hasSession() {
        return SessionManager.hasSession();
    }

    /**
     * When called from onCreate, appContext is already set and the null check skips the
     * assignment. ResourceHelper is started here, before createNotificationChannel reads a string
     * through it, and SessionManager is started before any pause or resume.
     */
    private static void initLibraries(Context appContext) {
        if (BravaraApp.appContext == null)
            BravaraApp.appContext = appContext.getApplicationContext();
        CrashLogger.init(
                BravaraApp.appContext);
        AnalyticsInit.init(
                BravaraApp.appContext);
        ImageLoaderInit.init(
                BravaraApp.appContext);
        Prefs.init(
                BravaraApp.appContext);
        DatabaseInit.init(
                BravaraApp.appContext);
        ResourceHelper.init(BravaraApp.appContext);
        SessionManager.init(
                BravaraApp.appContext);
        ServiceInit.init(
                BravaraApp.appContext);
    }

    public void setUserSession(Object user) {
        userSession = user;
    }

    public Object getUserSession() {
        return userSession;
    }

    /**
     * Called only when MainActivity is destroyed; it pauses the session at once, without the
     * delayed idle check.
     */
    private void updateSessionState() {
        activityVisible = false;
        pauseSession();
    }

    /**
     * Synchronized on the application instance, so calls to SessionManager.pause from different
     * threads run one at a time.
     */
    private synchronized void pauseSession() {
        SessionManager.pause();
    }

    /**
     * Call this method when new activity starts
     *
     * @param activity shown Activity
     */
    private void onActivityShown(Activity activity) {
        activityVisible = true;
        // Called from onActivityCreated, onActivityStarted and onActivityAttached, so one activity
        // can pass through here several times; addListener's duplicate check keeps a single entry.
        if (activity instanceof ConnectionListener)
            addListener((ConnectionListener) activity);
        resumeSession();
    }

    private void resumeSession() {
        SessionManager.resume();
        SessionManager.hasSession();
    }

    private void addListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            if (!connectionListeners.contains(listener))
                connectionListeners.add(listener);
        }
    }

    private void removeListener(ConnectionListener listener) {
        synchronized (connectionListeners) {
            // Removing a listener that is not in the list leaves the list unchanged.
            connectionListeners.remove(listener);
        }
    }

    /**
     * When run from delayedCheck, the gate monitor is already held by that thread and the nested
     * synchronized block re-enters it.
     */
    private void flushIfReady() {
        synchronized (pendingGate) {
            if (!pendingGate.isIdle())
                return;
        }
        pauseSession();
    }

    @Override
    public void onCreate() {
        // The start metric is recorded before super.onCreate and the post-create metric at the
        // end, so the measured span covers all the startup below.
        io.sentry.android.core.performance.AppStartMetrics.onApplicationCreate(this);
        super.onCreate();
        appContext = getApplicationContext();
        Logger.init(appContext);
        // Registration works because this class has an @Subscribe method, onEvent.
        EventBus.getDefault().register(this);
        // Init helpers
        initLibraries(this);

        warmUp();
        AppBootstrap.init(this);

        TrackingManager.getInstance().init(appContext);

        CacheManager.Companion.getInstance(appContext).start();

        createNotificationChannel();
        io.sentry.android.core.performance.AppStartMetrics.onApplicationPostCreate(this);
    }

    private void createNotificationChannel() {

        // Notification channels exist only from API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String channelName = ResourceHelper.getString(R.string.notification_channel_name);

        NotificationChannel channel = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so running this on
        // every start keeps one channel.
        notificationManager.createNotificationChannel(channel);
    }

    @Subscribe
    public void onEvent(ConnectivityEvent event) {
        dispatchConnectivity(event.connected);
    }

    /**
     * Listeners hear only real changes. For example, with the stored value false, an event with
     * true notifies every listener, and a second true in a row notifies none. Listeners are called
     * while the list lock is held.
     */
    private void dispatchConnectivity(boolean connected) {
        boolean was = networkConnected;
        networkConnected = connected;
        if (was != connected) {
            synchronized (connectionListeners) {
                for (ConnectionListener listener : connectionListeners)
                    listener.onConnectionChanged(connected);
            }
        }
    }

    public void onActivityAttached(Activity activity) {
        synchronized (activityClasses) {
            activityClasses.put(activity.getClass(), true);
        }
        onActivityShown(activity);
    }

    public void onActivityDetached(Activity activity) {
        if (activity instanceof ConnectionListener)
            removeListener((ConnectionListener) activity);
        synchronized (activityClasses) {
            // Only classes already in the map are marked hidden, so a detach never adds a new
            // entry.
            if (activityClasses.containsKey(activity.getClass()))
                activityClasses.put(activity.getClass(), false);
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // FLAG_SECURE goes on every created activity: screenshots and screen recordings of it are
        // blocked, and its content is hidden in the recents view.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        synchronized (activityClasses) {
            activityClasses.put(activity.getClass(), true);
        }
        onActivityShown(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        synchronized (activityClasses) {
            // The entry is removed entirely, unlike pause or detach, which only set it to false.
            activityClasses.remove(activity.getClass());
        }
        if (activity instanceof ConnectionListener)
            removeListener((ConnectionListener) activity);
        if (activity instanceof MainActivity)
            updateSessionState();
    }

    public void onActivityPaused(Activity activity) {
        synchronized (activityClasses) {
            if (this.activityClasses.containsKey(activity.getClass()))
                this.activityClasses.put(activity.getClass(), false);
        }

        // The size counts hidden entries too. For example, with only MainActivity in the map, size
        // is 1 and the check is scheduled; if another activity class is still listed as false,
        // size is 2 and nothing is scheduled.
        if (this.activityClasses.size() == 1 && activity instanceof MainActivity)
            scheduleIdleCheck();

        TrackingManager.getInstance().onActivityPaused(activity);
    }

    public void onActivityResumed(Activity activity) {
        // resumeTracking runs before the map is updated, so a pending idle check is cancelled
        // first.
        resumeTracking();
        warmUp();

        synchronized (activityClasses) {
            this.activityClasses.put(activity.getClass(), true);
        }

        TrackingManager.getInstance().onActivityResumed(activity);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        synchronized (activityClasses) {
            activityClasses.put(activity.getClass(), true);
        }
        onActivityShown(activity);
    }

    public void onActivityStopped(Activity activity) {
        // Only the listener is dropped here; visibility is left to the paused and destroyed
        // callbacks.
        if (activity instanceof ConnectionListener)
            removeListener((ConnectionListener) activity);
    }

    /**
     * Acquires the gate once; while it is busy, further resumes skip resumeSession.
     */
    private void resumeTracking() {
        // Cancels any pending idle check. For example, a MainActivity pause at 0 ms posts the
        // check for 1000 ms, and a resume at 500 ms removes it before it runs.
        mainHandler.removeCallbacks(delayedCheck);
        synchronized (pendingGate) {
            if (pendingGate.isBusy())
                return;
            pendingGate.acquire();
        }
        resumeSession();
    }

    private void scheduleIdleCheck() {
        synchronized (pendingGate) {
            // If the gate is already idle, no check is posted.
            if (pendingGate.isIdle())
                return;
        }
        mainHandler.postDelayed(delayedCheck, 1000);
    }

    /**
     * Implemented by activities; called with the new state only when dispatchConnectivity sees the
     * value change.
     */
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

}
