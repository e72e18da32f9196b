package com.bravara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravara.app.BravaraApp;
import com.bravara.stub.BravaraStubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import helpers.DatabaseInit;
import helpers.ServiceInit;
import ma.DroidHubUrls;

/**
 * Base of the app's tests: the app runs against the stub server, started once per class, and
 * starts each screen the way Android does, from the Intent it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBravaraApp.class)
public abstract class AppTestBase {

    protected static BravaraStubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the system pick a free port; the URL and port are read back from the started
        // stub.
        stub = BravaraStubServer.start(0);
        // Both settings are system properties, so they must be set before anything reads them, and
        // cannot be set before the stub's port is known.
        System.setProperty(ServiceInit.API_URL_SETTING, stub.url());
        // Scheme, host and port only, built by hand rather than from stub.url().
        System.setProperty(DroidHubUrls.URL_SETTING, "http://localhost:" + stub.port());
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void clearStore() {
        // Every test starts from an empty local store; a test that needs a user or warehouses
        // saves them itself.
        DatabaseInit.clearLocal();
    }

    /** Each test has its own app; the EventBus is the process's. */
    @After
    public void unregisterApp() {
        // Without this the process-wide bus would still hold, and deliver to, the app of every
        // earlier test.
        EventBus.getDefault().unregister(app());
    }

    protected static BravaraApp app() {
        return (BravaraApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline: the looper's clock moving on does not use it up.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Moves the simulated clock 100 ms, so delayed posts and animations on the main thread
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time for background threads, such as calls to the stub, to finish and post
                // their results back.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name a component; one without a component fails here with a
            // NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create and resume, and makes
            // it visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's intent, from the manifest. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** The intent as Android hands it over: written to a parcel and read back. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was just written; without this the read
        // starts at the end.
        parcel.setDataPosition(0);
        // Extras come back as read from the parcel, not as the objects that were put in.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Waits until the activity starts another one, and returns that one's intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // A one-element array holds the result because a lambda cannot assign a local variable;
        // each call takes the intent off the queue.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the activity's shown TextViews, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown() requires this view and all its ancestors to be visible; empty texts are left
        // out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
