package com.bravara.activities;

/**
 * Runs the scanner check of the splash screen again.
 */
class RecheckScannerRunnable implements Runnable {

    /**
     * Holds the chain back to the listener, which is how the splash activity is reached.
     */
    final ShowScanHelpRunnable runnable;

    RecheckScannerRunnable(ShowScanHelpRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Shows the scanner warning again if the scanner type is still not NONE.
        runnable.listener.activity.checkScanner();
    }
}
