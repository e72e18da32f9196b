package hb;

import android.content.Context;
import android.media.MediaPlayer;
import android.provider.Settings;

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
     * Plays a short raw sound (such as the error beep) once, and lets the player go when it ends.
     * Nothing plays if the device can't open the sound.
     */
    public static void play(Context context, int rawResId) {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();
    }
}
