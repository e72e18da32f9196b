/*
 * Builds the Gson setup and the Retrofit client for the app's API, and holds the resulting
 * PickingService plus the analytics tracker in static fields. The field naming strategy and the
 * date format apply to every model the API reads or writes, except UserPermissions, which its
 * registered deserializer builds straight from the JSON object. init must run before anything uses
 * api, because api stays null until then. analytics is filled separately by AnalyticsInit.
 */
package helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravara.data.user.UserPermissions;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import api.PickingService;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import utils.TrackingManager;

/**
 * Builds the HTTP client of the Bravara API, and holds it and the analytics service.
 */
public class ServiceInit {

    /**
     * The setting (a system property) that names the API server; it defaults to this machine.
     */
    public static final String API_URL_SETTING = "bravara.api.url";
    public static final String DEFAULT_API_URL = "http://localhost:8080/";

    /**
     * Fields without a SerializedName are named by the API in snake case, without the "m" prefix:
     * mIdCompany is "id_company".
     */
    public static final FieldNamingStrategy FIELD_NAMING = new FieldNamingStrategy() {
        // Only the "m" prefix is special; every other name just gets an underscore before each
        // capital. So mDefaultWarehouseId becomes default_warehouse_id, a field such as map stays
        // map, and mURL becomes u_r_l.
        @Override
        public String translateName(Field field) {
            String name = field.getName();
            // The length check keeps charAt(1) in range. A field named just "m" is left as is.
            if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
                name = name.substring(1);
            }
            StringBuilder snake = new StringBuilder();
            for (char c : name.toCharArray()) {
                // Testing the builder's length stops a leading underscore when the name starts
                // with a capital, as it does once the prefix is removed.
                if (Character.isUpperCase(c) && snake.length() > 0) {
                    snake.append('_');
                }
                snake.append(Character.toLowerCase(c));
            }
            return snake.toString();
        }
    };

    /**
     * The X in the date pattern is an ISO 8601 zone offset (for example Z). UserPermissions goes
     * through getAsJsonObject, so a JSON value that is not an object makes deserialisation throw.
     */
    public static final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(FIELD_NAMING)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssX")
            .registerTypeAdapter(UserPermissions.class, (JsonDeserializer<UserPermissions>)
                    (json, type, context) -> new UserPermissions(json.getAsJsonObject()))
            .create();

    /** Set by AnalyticsInit. */
    public static TrackingManager analytics;
    public static PickingService api;

    /**
     * The system property is read only here, so changing it later has no effect until init runs
     * again.
     */
    public static void init(Context context) {
        // Callbacks of enqueued calls are posted through a Handler on the main looper, so they run
        // on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        // Retrofit rejects a base URL whose path does not end in "/", so any value set through
        // API_URL_SETTING needs the trailing slash.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_SETTING, DEFAULT_API_URL))
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(mainThread)
                .build()
                .create(PickingService.class);
    }
}
