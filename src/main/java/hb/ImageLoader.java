package hb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts images into image views: a picture from a URL is shown once it is downloaded (off the
 * main thread), the placeholder until then and if there is no URL or the download fails.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * How the picture is fitted into the view.
     */
    public enum ScaleType {
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER);

        private final ImageView.ScaleType scaleType;

        ScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
        }
    }

    public static void load(final ImageView imageView, final String url, int placeholder, ScaleType scaleType) {
        imageView.setScaleType(scaleType.scaleType);
        // The placeholder is set before any download, so the view never keeps showing a picture it
        // had before.
        imageView.setImageResource(placeholder);
        // Null or empty URL: the placeholder stays and no thread starts.
        if (url == null || url.isEmpty()) {
            return;
        }
        // The network may not be used on the main thread, so each load runs on a thread of its
        // own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // decodeStream gives null for data that is not an image; the placeholder
                        // then stays.
                        if (bitmap != null) {
                            // Views may only be touched on the main thread, so the bitmap is
                            // handed back through post.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } finally {
                        // Disconnects only after the stream has been closed.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Logger.error(TAG, e);
                }
            }
        }).start();
    }

    /**
     * Shows a drawable of the app; the placeholder when there is none (resId 0).
     */
    public static void load(ImageView imageView, int resId, int placeholderResId) {
        imageView.setImageResource(resId != 0 ? resId : placeholderResId);
    }
}
