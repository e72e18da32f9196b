package com.bravara.activities;

import android.os.Handler;
import android.view.View;

/**
 * Handles the "show me how" button of the scanner warning dialog.
 */
class ScanHelpClickListener implements View.OnClickListener {
    /**
     * Read through the runnable chain to reach the activity and scanner type.
     */
    final SplashActivity activity;
    final String scannerType;

    ScanHelpClickListener(SplashActivity activity, String scannerType) {
        this.activity = activity;
        this.scannerType = scannerType;
    }

    @Override
    public void onClick(View v) {
        // Work is posted rather than run in the click handler, so the dialog click finishes first.
        new Handler().post(new ShowScanHelpRunnable(this));
    }
}
