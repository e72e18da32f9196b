package helpers;

import android.app.Activity;
import android.content.Intent;

import com.bravara.activities.MainActivity;
import com.bravara.activities.ShowCloseScannerActivity;
import com.bravara.activities.SplashActivity;
import com.bravara.data.product.ProductGroup;

import java.util.ArrayList;

/**
 * Starts the app's screens.
 */
public class PickListNavigator {

    public static void navigateToMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * The app has no set-up screen: setting up opens the local store and starts the splash screen
     * again, which then logs in.
     */
    public static void navigateToSetup(Activity activity) {
        DatabaseInit.init(activity);
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    public static void openScanSettings(Activity activity, String scannerType) {
        Intent intent = new Intent(activity, ShowCloseScannerActivity.class);
        intent.putExtra("SCANNER_TYPE", scannerType);
        activity.startActivity(intent);
    }

    /**
     * Meant to show the picked products (PickedProductActivity, "KEY_PICKED_PRODUCTS"); that screen
     * is not in the build yet (it comes with list picking), so for now this fails loudly.
     */
    public static void showPickedProducts(Activity activity, ArrayList<ProductGroup> pickedProducts) {
        throw new UnsupportedOperationException("PickedProductActivity is not in the build yet");
    }
}
