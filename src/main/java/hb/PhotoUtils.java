package hb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Prepares product photo files for upload.
 */
public class PhotoUtils {

    /**
     * Turns a photo the camera saved sideways (its EXIF orientation says so) upright, rewriting
     * the file; other photos are left as they are.
     */
    public static void prepare(File photo) {
        try {
            int orientation = new ExifInterface(photo.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure turns are handled; mirrored orientations give 0 and the file
            // stays as it is.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // 90 and 270 swap width and height; filtering smooths the turned pixels.
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (OutputStream out = new FileOutputStream(photo)) {
                // The file is written anew from the bitmap, without the EXIF orientation, so the
                // turn is not applied a second time.
                upright.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            Logger.error("PhotoUtils", e);
        }
    }
}
