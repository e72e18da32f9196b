/*
 * Plays a help video for the scanner type named by the SCANNER_TYPE extra, with media controls and
 * a back button in the toolbar. The type is saved in the instance state and read back after
 * recreation, so the same video is picked again.
 */
package com.bravara.activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bravara.R;
import com.bravara.views.ToolBar;

public class ShowCloseScannerActivity extends BaseActivity {
    private ToolBar toolBar;
    private String deviceSelected;

    public void initToolbar() {
        toolBar = findViewById(R.id.toolbar);
        toolBar.setBackButton(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_close_scanner);
        deviceSelected = null;
        // A first launch reads the type from the intent; after recreation it comes from the state
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            if (extras == null) {
                deviceSelected = null;
            } else {
                deviceSelected = extras.getString("SCANNER_TYPE");
            }
        } else {
            deviceSelected = (String) savedInstanceState.getSerializable("SCANNER_TYPE");
        }

        final VideoView videoView = findViewById(R.id.videoView);

        // Types match ignoring case; any other or missing type sets no video path.
        if ("SCAN1D".equalsIgnoreCase(deviceSelected)) {
            // Builds an android.resource URI to the raw video inside this app's package.
            videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.help_scan1d);
        } else if ("KEYBOARD_EMULATOR".equalsIgnoreCase(deviceSelected)) {
            videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.help_keyboard_emulator);
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();

        initToolbar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SCANNER_TYPE", deviceSelected);
    }
}
