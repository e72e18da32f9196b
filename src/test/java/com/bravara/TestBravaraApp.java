package com.bravara;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bravara.app.BravaraApp;

/**
 * The app as the tests run it: BravaraApp, with a WorkManager of its own set up first. On a
 * device, WorkManager's start-up provider (from the library's manifest, which Robolectric does not
 * merge) does that before Application.onCreate. Here, since WorkManager keeps its instance and its
 * network/battery trackers in statics, each test's app gets fresh ones: an in-memory database
 * (the last test's is closed), tasks run in line, and trackers reading this test's device. This is
 * what androidx.work:work-testing's WorkManagerTestInitHelper does, with WorkManager's own
 * schedulers; that artifact is not served here.
 */
public class TestBravaraApp extends BravaraApp {

    @Override
    public void onCreate() {
        // Running tasks on the calling thread makes WorkManager's work finish inside the call that
        // enqueues it.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run)
                .build();
        // setDelegate below replaces the instance, so the previous test's database is closed
        // before it is lost.
        WorkManagerImpl last = WorkManagerImpl.getInstance();
        if (last != null) {
            last.getWorkDatabase().close(); // the last test's
        }
        // Dropping the static trackers makes the next WorkManager build new ones from this test's
        // context.
        Trackers.setInstance(null);
        // The final true gives WorkManager an in-memory database.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // Last, so BravaraApp.onCreate finds WorkManager already set up.
        super.onCreate();
    }
}
