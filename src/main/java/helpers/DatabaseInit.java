package helpers;

import android.content.Context;

import com.bravara.data.ShippingMethod;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.user.UserData;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of what the splash screen loads: the signed-in user, warehouses, tags and
 * shipping methods. It lives in memory for the process (Realm's native core does not run here),
 * opened by init and emptied by clearLocal.
 */
public class DatabaseInit {

    private static boolean initialized;
    private static UserData userData;
    private static final RealmList<Warehouse> warehouses = new RealmList<>();
    private static final List<Tag> tags = new ArrayList<>();
    private static final List<ShippingMethod> shippingMethods = new ArrayList<>();

    public static void init(Context context) {
        // Only marks the store open. The static lists already exist, so there is nothing else to
        // set up.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void saveUser(UserData user) {
        userData = user;
    }

    public static synchronized UserData getUserData() {
        return userData;
    }

    /**
     * Replaces the stored warehouses; null stores none.
     */
    public static synchronized void saveWarehouses(List<Warehouse> list) {
        replace(warehouses, list);
    }

    public static synchronized RealmList<Warehouse> getWarehouses() {
        // Returns the live stored list, not a copy, so a later save or clearLocal changes what
        // callers already hold.
        return warehouses;
    }

    /**
     * The stored warehouse with that id; null if there is none.
     */
    public static synchronized Warehouse getWarehouseById(long id) {
        // Linear scan; if ids repeat, the first match is returned.
        for (Warehouse warehouse : warehouses) {
            if (warehouse.getId() == id) {
                return warehouse;
            }
        }
        return null;
    }

    public static synchronized void saveTags(List<Tag> list) {
        replace(tags, list);
    }

    public static synchronized List<Tag> getTags() {
        return tags;
    }

    public static synchronized void saveShippingMethods(List<ShippingMethod> list) {
        replace(shippingMethods, list);
    }

    public static synchronized void clearLocal() {
        // initialized stays true, so after clearing the store still counts as open.
        userData = null;
        warehouses.clear();
        tags.clear();
        shippingMethods.clear();
    }

    private static <T> void replace(List<T> stored, List<T> list) {
        // Clearing first makes a null list leave the store empty. Passing the stored list itself
        // also ends up empty, since it is cleared before the copy.
        stored.clear();
        if (list != null) {
            stored.addAll(list);
        }
    }
}
