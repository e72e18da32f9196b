package hb;

import android.app.Activity;
import android.content.Intent;

import com.bravara.activities.NewProductVariantActivity;
import com.bravara.activities.OptionEditorActivity;
import com.bravara.data.product.new_product.Option;
import com.bravara.data.product.new_product.Variant;

import java.util.ArrayList;

/**
 * Opens the editors of the new-product form; each answers the activity's onActivityResult.
 */
public class Navigator {

    /**
     * These must differ from every other request code sent to the same activity; ScannerHelper
     * follows on with 1011 to 1013.
     */
    public static final int REQUEST_OPTION_EDITOR = 1009;
    public static final int REQUEST_VARIANT_EDITOR = 1010;

    /**
     * Edits the option's values; the result carries the edited option as "KEY_OPTION".
     */
    public static void openOptionEditor(Activity activity, Option option, ArrayList<Option> options) {
        Intent intent = new Intent(activity, OptionEditorActivity.class);
        // Extras must be Parcelable or Serializable; the editor reads this one with
        // getParcelableExtra.
        intent.putExtra("KEY_OPTION", option);
        activity.startActivityForResult(intent, REQUEST_OPTION_EDITOR);
    }

    /**
     * Edits one variant against the main one; the result carries it as "KEY_CURRENT_VARIANT".
     */
    public static void openVariantEditor(Activity activity, Variant mainVariant, Variant variant) {
        Intent intent = new Intent(activity, NewProductVariantActivity.class);
        intent.putExtra("KEY_MAIN_VARIANT", mainVariant);
        intent.putExtra("KEY_CURRENT_VARIANT", variant);
        activity.startActivityForResult(intent, REQUEST_VARIANT_EDITOR);
    }
}
