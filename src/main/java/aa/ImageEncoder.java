package aa;

import android.util.Base64;

/**
 * Encodes image bytes for a JSON request body.
 */
public class ImageEncoder {

    /**
     * The bytes as one line of Base64.
     */
    public static String toBase64(byte[] image) {
        // NO_WRAP leaves out line breaks, so the value stays one JSON string line.
        return Base64.encodeToString(image, Base64.NO_WRAP);
    }
}
