package na;

/**
 * Receives a barcode a screen is given, to be handled as a scan.
 */
public interface BarcodeListener {

    void onBarcodeInput(String barcode);
}
