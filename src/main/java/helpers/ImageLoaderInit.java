package helpers;

import android.content.Context;

import java.io.File;

/**
 * Owns the folder where downloaded images are cached.
 */
public class ImageLoaderInit {

    private static File cacheDir;

    public static void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        // An existing folder is left as it is.
        cacheDir.mkdirs();
    }

    /**
     * Deletes every cached image.
     */
    public static void clearCache() {
        // Before init, or when the folder can't be listed, there is nothing to delete.
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
