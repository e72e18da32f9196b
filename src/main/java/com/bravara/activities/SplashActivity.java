/*
 * Runs the splash screen: it first checks for a hardware scanner setting, then either opens setup
 * (no local database yet) or logs in and preloads reference data before opening the main screen.
 * Login is two stages: loadUser fetches the user, and only on success fires four parallel requests
 * (warehouses, tags, shipping methods, stock change reasons). The shared pendingCalls counter
 * tracks those four requests, and checkLoadComplete acts once the last one reports back. Any
 * failure clears local data and offers a retry or exit dialog. Reconnection and activity
 * resumption can re-enter the flow through startLogin and onResume.
 */
package com.bravara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.ShippingMethod;
import com.bravara.data.StockEntryChangeReasons;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.user.UserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import helpers.DeepLinkRouter;
import helpers.ImageLoaderInit;
import helpers.DatabaseInit;
import helpers.PickListNavigator;
import helpers.ServiceInit;
import hb.SoundPlayer;

import io.sentry.IScope;
import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import api.PickingApi;

import aa.ResourceHelper;
import storage.Prefs;

/**
 * Flags and counters are reset by startLogin at the start of each round, so a retry starts from a
 * clean state.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Minimum time in milliseconds the splash stays visible, counted from startTime of the current
     * login round.
     */
    private static final long MIN_DELAY = 1500;

    private static final String KEY_LOGIN_RESPONSE_SUCCESSFUL = "KEY_LOGIN_RESPONSE_SUCCESSFUL";

    /**
     * True when all data loaded while the activity was in the background; onResume then navigates.
     * It is saved across recreation.
     */
    private boolean loginSuccessful;

    private long startTime;
    /**
     * Stays null until the user request succeeds, so checkLoadComplete does nothing before the
     * four follow-up requests exist.
     */
    private AtomicInteger pendingCalls;
    /**
     * Stays set for the rest of the round, so one failed request makes the whole round fail even
     * if the others succeed.
     */
    private boolean loadFailed;
    /** Set while a round of requests runs, so a reconnect does not start a second one alongside. */
    private boolean loginRunning;
    /**
     * Reset to "" by startLogin; a non-empty value picks the retry dialog over the generic
     * no-connection dialog.
     */
    private String errorMessage;
    private UserData user;

    private void openMainAndFinish() {
        PickListNavigator.navigateToMain(this);
        finish();
    }

    /**
     * Callbacks arriving after the activity is destroyed are dropped without touching the counter.
     */
    private void onLoadError(Throwable throwable) {
        if (isActivityDestroyed()) return;

        // Only a non-empty message overwrites errorMessage, so with several failures the last
        // non-empty message is shown.
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            errorMessage = throwable.getMessage();
        }
        loadFailed = true;

        // The failure still counts down, so the dialog waits until every request of the round has
        // answered.
        checkLoadComplete();
    }

    // Called once per finished request; acts only when the last pending request is done.
    private void checkLoadComplete() {
        if (pendingCalls == null) return;
        // Example: after the user loads, the counter is 4. If the second reply fails, it drops to
        // 3 then 2 with loadFailed set and returns. The last two replies bring it to 0, and only
        // then is one dialog shown.
        boolean isDone = pendingCalls.decrementAndGet() == 0;
        if (loadFailed) {
            if (!isDone) return;
            loginRunning = false;
            // Local data and the image cache are cleared, so a failed round leaves no partial mix
            // of fresh and old reference data.
            DatabaseInit.clearLocal();
            ImageLoaderInit.clearCache();
            if (BravaraApp.hasSession() && !TextUtils.isEmpty(errorMessage)) {
                showRetryDialog();
            } else {
                showNoConnectionDialog();
            }
        } else {
            if (!isDone) return;
            // The user is saved again here, after all four requests have stored their data.
            DatabaseInit.saveUser(user);
            // Math.max keeps elapsed from going negative if the wall clock moved backwards.
            long elapsed = Math.max(0, System.currentTimeMillis() - startTime);
            if (isInBackground) {
                // Navigation is deferred until onResume.
                loginSuccessful = true;
            } else if (elapsed < MIN_DELAY) {
                // Example: if loading took 600 ms, main opens after another 900 ms, so the splash
                // shows for 1500 ms in total.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMainAndFinish();
                    }
                }, MIN_DELAY - elapsed);
            } else {
                openMainAndFinish();
            }
        }
    }

    /**
     * Without an initialized database the app goes to setup instead of logging in, and the splash
     * finishes either way.
     */
    private void proceedAfterCheck() {
        if (!DatabaseInit.isInitialized()) {
            PickListNavigator.navigateToSetup(this);
            finish();
        } else {
            startLogin();
        }
    }

    private void showRetryDialog() {
        // Shows the server or HTTP error text with exit and retry buttons. One listener finishes
        // the activity, and the other starts a fresh login round.
        getDialogManager().showDialog(
                errorMessage, null,
                ResourceHelper.getString(R.string.title_exit), null,
                ResourceHelper.getString(R.string.title_retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLogin();
                    }
                }, false);
    }

    /**
     * Same exit and retry choices as showRetryDialog, but with fixed no-connection texts. It is
     * used when there is no session or no error message.
     */
    private void showNoConnectionDialog() {
        getDialogManager().showDialog(
                R.string.title_error_no_connection,
                R.string.title_error_no_connection_description,
                R.string.title_exit,
                null,
                R.string.title_retry,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLogin();
                    }
                }, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Deep-link routing happens only when both the guid and serial extras are present.
        String guid = intent.getStringExtra("guid");
        String serial = intent.getStringExtra("serial");
        if (guid != null && serial != null) {
            DeepLinkRouter.route(this, guid, serial);
        }

        // The window features are requested before super.onCreate and setContentView, because
        // Android rejects requestWindowFeature once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // restoreState is called before checkScanner.
        restoreState(savedInstanceState);
        checkScanner();
    }

    /**
     * This is also run again by the help flow after the scanner settings screen has been opened,
     * so the warning reappears until the scanner reports NONE.
     */
    final void checkScanner() {
        String scannerType = SoundPlayer.getScannerType(this);
        // The comparison ignores case, and scannerType must be non-null because equalsIgnoreCase
        // is called on it.
        if (!scannerType.equalsIgnoreCase("NONE")) {
            getDialogManager().showDialog(
                    ResourceHelper.getString(R.string.title_warning),
                    ResourceHelper.getString(R.string.disable_scan1d),
                    ResourceHelper.getString(R.string.title_show_me_how), null, ResourceHelper.getString(R.string.title_close_bravara),
                    new ScanHelpClickListener(this, scannerType),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close button ends the whole process rather than just this
                            // activity; the exit is posted to run after the click handling
                            // returns.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            });
                        }
                    }, false);
        } else {
            proceedAfterCheck();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginSuccessful) {
            openMainAndFinish();
        }
    }

    private void startLogin() {
        // Without a session the method shows the no-connection dialog and leaves loginRunning
        // false, so a later reconnect can start login again.
        loginSuccessful = false;
        loadFailed = false;
        errorMessage = "";

        if (!BravaraApp.hasSession()) {
            showNoConnectionDialog();
            return;
        }
        // startTime is set only for rounds that really send requests; it is the base for the
        // MIN_DELAY calculation.
        startTime = System.currentTimeMillis();
        loginRunning = true;

        // loadUser is posted to the handler, so it runs on a later turn of the main loop rather
        // than inside the caller.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadUser();
            }
        });
    }

    private void loadWarehouses() {
        PickingApi.getWarehouses(new Callback<List<Warehouse>>() {

            @Override
            public void onResponse(Call<List<Warehouse>> call, Response<List<Warehouse>> response) {
                // Each of the four loaders follows the same pattern. A non-2xx reply becomes an
                // HttpException for onLoadError, a success stores the body and counts down, and
                // onFailure also ends in onLoadError.
                if (isActivityDestroyed()) return;
                if (!response.isSuccessful()) {
                    onLoadError(new HttpException(response));
                    return;
                }
                List<Warehouse> warehouses = response.body();
                DatabaseInit.saveWarehouses(warehouses);
                checkLoadComplete();
            }

            @Override
            public void onFailure(Call<List<Warehouse>> call, Throwable throwable) {
                onLoadError(throwable);
            }
        });
    }

    private void loadTags() {
        PickingApi.getTags(new Callback<List<Tag>>() {

            @Override
            public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                if (isActivityDestroyed()) return;
                if (!response.isSuccessful()) {
                    onLoadError(new HttpException(response));
                    return;
                }
                List<Tag> tags = response.body();
                DatabaseInit.saveTags(tags);
                checkLoadComplete();
            }

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable throwable) {
                onLoadError(throwable);
            }
        });
    }

    private void loadShippingMethods() {
        PickingApi.getShippingMethods(new Callback<List<ShippingMethod>>() {
            @Override
            public void onResponse(Call<List<ShippingMethod>> call, Response<List<ShippingMethod>> response) {
                if (isActivityDestroyed()) return;
                if (!response.isSuccessful()) {
                    onLoadError(new HttpException(response));
                    return;
                }
                List<ShippingMethod> shippingMethods = response.body();
                DatabaseInit.saveShippingMethods(shippingMethods);
                checkLoadComplete();
            }

            @Override
            public void onFailure(Call<List<ShippingMethod>> call, Throwable t) {
                onLoadError(t);
            }
        });
    }

    private void loadStockEntryChangeReasons() {
        PickingApi.getStockEntryChangeReasons(new Callback<StockEntryChangeReasons>() {
            @Override
            public void onResponse(Call<StockEntryChangeReasons> call, Response<StockEntryChangeReasons> response) {
                if (isActivityDestroyed()) return;
                if (!response.isSuccessful()) {
                    onLoadError(new HttpException(response));
                    return;
                }
                StockEntryChangeReasons stockEntryChangeReasons = response.body();
                // Unlike the other three loaders, these reasons go to Prefs under a fixed key
                // instead of the database.
                Prefs.save("StockEntryChangeReasons", stockEntryChangeReasons);
                checkLoadComplete();
            }

            @Override
            public void onFailure(Call<StockEntryChangeReasons> call, Throwable t) {
                onLoadError(t);
            }
        });
    }

    private void loadUser() {
        PickingApi.getUser(new Callback<UserData>() {

            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if (isActivityDestroyed()) return;
                if (!response.isSuccessful()) {
                    // A non-2xx user reply is routed to this callback's own onFailure, so HTTP
                    // errors and network errors share one path.
                    onFailure(call, new HttpException(response));
                    return;
                }

                user = response.body();
                DatabaseInit.saveUser(user);
                ServiceInit.analytics.setUser(user.getId(), user.getIdCompany(), user.getBravaraProductName());
                // The crash-reporting scope gets the user id and a company tag, so later reports
                // carry them.
                Sentry.configureScope( scope -> setSentryUser(scope) );

                // The count must equal the number of load calls below; each of them reports back
                // exactly once through checkLoadComplete or onLoadError.
                pendingCalls = new AtomicInteger(4);
                loadWarehouses();
                loadTags();
                loadShippingMethods();
                loadStockEntryChangeReasons();
            }

            private void setSentryUser(IScope scope) {
                User sentryUser = new User();
                sentryUser.setId(Long.toString(user.getId()));
                scope.setTag("company_id", String.valueOf(user.getIdCompany()));
                scope.setUser(sentryUser);
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                // A user failure ends the round at once, because no follow-up requests were
                // started and there is nothing to count down.
                if (isActivityDestroyed()) return;

                loginRunning = false;
                DatabaseInit.clearLocal();
                if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                    errorMessage = t.getMessage();
                }
                if (BravaraApp.hasSession() && !TextUtils.isEmpty(errorMessage)) {
                    showRetryDialog();
                } else {
                    showNoConnectionDialog();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the success flag is saved; restoreState reads it back when the key is present and
        // otherwise leaves it false.
        outState.putBoolean(KEY_LOGIN_RESPONSE_SUCCESSFUL, loginSuccessful);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LOGIN_RESPONSE_SUCCESSFUL)) {
            loginSuccessful = savedInstanceState.getBoolean(KEY_LOGIN_RESPONSE_SUCCESSFUL, false);
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Reconnecting restarts login only while the activity is resumed and no round is running,
        // dismissing any open error dialog first.
        if (isResumedState() && isConnected && !loginRunning) {
            dismissDialog();
            startLogin();
        }
    }
}
