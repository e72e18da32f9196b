/*
 * Keeps app settings in one private SharedPreferences file. init must run before any other call,
 * since the others use the static preferences it sets. save stores any object as a JSON string
 * under its key, and booleans are stored natively.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * What must outlive the process, in the app's SharedPreferences; objects are kept as Gson JSON.
 */
public class Prefs {

    public static final String FILE_NAME = "bravara";

    private static final Gson gson = new Gson();
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, Object value) {
        // apply writes in the background, so this returns before the write ends.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
