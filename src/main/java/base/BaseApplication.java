package base;

import android.app.Application;

/**
 * Registers the application as the listener of every activity's lifecycle, so the subclass's
 * onActivity* methods run.
 */
public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so none of their lifecycle events are missed.
        registerActivityLifecycleCallbacks(this);
    }
}
