package base;

import android.app.Application;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bravara.utils.droidhub.DroidHubWorker;

import java.util.concurrent.TimeUnit;

/**
 * App start-up work that runs after the libraries are initialised: schedules the DroidHub
 * app-update check (DroidHubWorker) every 12 hours while a network is connected.
 */
public class AppBootstrap {

    /** The unique name of the periodic DroidHub check. */
    public static final String DROIDHUB_WORK = "DroidHubWorker";

    public static void init(Application application) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // 12 hours is well above WorkManager's 15-minute minimum interval for periodic work.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DroidHubWorker.class, 12, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build();
        // KEEP leaves a check already scheduled in place, so calling init at each start does not
        // restart its 12-hour period.
        WorkManager.getInstance(application)
                .enqueueUniquePeriodicWork(DROIDHUB_WORK, ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
