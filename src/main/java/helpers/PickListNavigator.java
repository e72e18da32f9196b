package helpers;

import android.app.Activity;
import android.content.Intent;

import com.bravara.activities.ConfirmationActivity;
import com.bravara.activities.MainActivity;
import com.bravara.activities.PickedProductActivity;
import com.bravara.activities.ShowCloseScannerActivity;
import com.bravara.activities.SplashActivity;
import com.bravara.data.product.ProductGroup;

import java.util.ArrayList;

/**
 * Starts the app's screens.
 */
public class PickListNavigator {

    public static void navigateToMain(Activity activity) {
        // No intent flags are set, so the caller stays on the back stack beneath MainActivity.
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * The app has no set-up screen: setting up opens the local store and starts the splash screen
     * again, which then logs in.
     */
    public static void navigateToSetup(Activity activity) {
        // The store is marked open before SplashActivity starts, so the splash screen sees it
        // initialized.
        DatabaseInit.init(activity);
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    public static void openScanSettings(Activity activity, String scannerType) {
        Intent intent = new Intent(activity, ShowCloseScannerActivity.class);
        intent.putExtra("SCANNER_TYPE", scannerType);
        activity.startActivity(intent);
    }

    /**
     * Opens the picked products for unpicking (PickedProductActivity); its result comes back for
     * request 1004 with "KEY_UNPICKED_PRODUCTS".
     */
    public static void openPickList(Activity activity, ArrayList<ProductGroup> pickedProducts) {
        Intent intent = new Intent(activity, PickedProductActivity.class);
        // ProductGroup must be Parcelable to travel as this extra.
        intent.putParcelableArrayListExtra("KEY_PICKED_PRODUCTS", pickedProducts);
        // Both pick screens share request 1004, so the caller handles their results in one branch
        // and must tell them apart by their extras.
        activity.startActivityForResult(intent, 1004);
    }

    /**
     * Opens the "all picked" confirmation (ConfirmationActivity) for request 1004: "done" gives
     * RESULT_OK, its toolbar back RESULT_OK with no unpicked products, and what is unpicked through
     * its preview is passed on as "KEY_UNPICKED_PRODUCTS".
     */
    public static void openPickedList(Activity activity, ArrayList<ProductGroup> pickedProducts) {
        Intent intent = new Intent(activity, ConfirmationActivity.class);
        intent.putParcelableArrayListExtra("KEY_PICKED_PRODUCTS", pickedProducts);
        activity.startActivityForResult(intent, 1004);
    }
}
