package hb;

import android.widget.ImageView;

/**
 * Puts images into image views.
 */
public class ImageLoader {

    /**
     * Shows a drawable of the app; the placeholder when there is none (resId 0).
     */
    public static void load(ImageView imageView, int resId, int placeholderResId) {
        imageView.setImageResource(resId != 0 ? resId : placeholderResId);
    }
}
