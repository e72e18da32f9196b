package base;

import android.app.Application;

/**
 * App start-up work that runs after the libraries are initialised.
 */
public class AppBootstrap {

    public static void init(Application application) {
    }
}
