package session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * The connectivity session: whether a network is up, watched while the app is in use. A change
 * is posted on the main thread as a ConnectivityEvent.
 */
public class SessionManager {

    /**
     * Events are posted from here, and connected is read and written only on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ConnectivityManager connectivityManager;
    /**
     * Non-null only between resume and pause.
     */
    private static ConnectivityManager.NetworkCallback callback;
    private static boolean connected;

    /**
     * Takes the ConnectivityManager to watch; nothing is watched until resume.
     */
    public static synchronized void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        callback = null;
    }

    public static boolean hasSession() {
        // init must run first; before that connectivityManager is null.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Starts watching the default network; the state at this moment is the one changes are
     * measured against.
     */
    public static synchronized void resume() {
        // A second resume keeps the one registered callback.
        if (callback != null) {
            return;
        }
        connected = hasSession();
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks do not run on the main thread; update hands the change over to
                // it.
                update(true);
            }

            @Override
            public void onLost(Network network) {
                update(false);
            }
        };
        // registerDefaultNetworkCallback needs API level 24 or higher.
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    public static synchronized void pause() {
        if (callback == null) {
            return;
        }
        connectivityManager.unregisterNetworkCallback(callback);
        callback = null;
    }

    private static void update(final boolean state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A repeated state posts nothing. Example: connected at resume, then onAvailable
                // gives no event.
                if (state != connected) {
                    connected = state;
                    EventBus.getDefault().post(new ConnectivityEvent(state));
                }
            }
        });
    }
}
