package com.bravara.activities;

import android.os.Handler;

import helpers.PickListNavigator;

/**
 * Opens the scanner settings help for the detected scanner type, then checks the scanner again.
 */
class ShowScanHelpRunnable implements Runnable {

    final ScanHelpClickListener listener;

    ShowScanHelpRunnable(ScanHelpClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Opens the scanner settings help for the type found when the warning was shown.
        PickListNavigator
            .openScanSettings(listener.activity, listener.scannerType);

        // The recheck is posted so it runs after the help screen has been opened.
        new Handler().post(new RecheckScannerRunnable(this));
    }

}
