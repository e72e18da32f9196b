package hb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import com.bravara.app.BravaraApp;

/**
 * Device sound and scanner settings.
 */
public class SoundPlayer {

    /**
     * Name of the device setting that holds the built-in scanner's output mode.
     */
    public static final String SCANNER_TYPE_SETTING = "scanner_type";

    /**
     * Returns the built-in scanner's output mode ("NONE", "SCAN1D" or "KEYBOARD_EMULATOR");
     * "NONE" when the device has no such setting.
     */
    public static String getScannerType(Context context) {
        String type = Settings.System.getString(context.getContentResolver(), SCANNER_TYPE_SETTING);
        return type == null ? "NONE" : type;
    }

    /**
     * Plays a short raw sound once, releasing the player when it ends; nothing plays when the
     * sound can't be opened.
     */
    public static void play(Context context, int rawRes) {
        // MediaPlayer.create returns null when the resource can't be opened or prepared. Otherwise
        // the player comes back prepared, so start can follow at once.
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player == null) {
            return;
        }
        // Each call owns a new player and frees it when the sound ends, so overlapping sounds
        // release independently.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * The photo as JPEG bytes of the given quality, scaled down so that its longer side is at
     * most maxSize pixels.
     */
    public static byte[] loadScaledImage(File photo, int maxSize, int quality, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // decode at the largest power-of-two reduction that still covers maxSize
        options.inSampleSize = 1;
        // For a 4000 px side and maxSize 1000 this stops at 4, because 4000/4 = 1000 still covers
        // and 4000/8 = 500 would not.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath(), options);
        // Sampling only halves, so the decoded side can still exceed maxSize. For example, 3000 px
        // with maxSize 1000 decodes at 1500 and is scaled by 0.667 to 1000.
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSize) {
            float scale = (float) maxSize / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        return jpeg.toByteArray();
    }

    /**
     * Whether the app's debug aids are on: true in a debuggable build of the app.
     */
    public static boolean isEnabled() {
        return (BravaraApp.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
