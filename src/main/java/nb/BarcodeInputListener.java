package nb;

/**
 * Receives a barcode typed into the camera strip's manual-entry field.
 */
public interface BarcodeInputListener {

    /**
     * CameraToolBar calls this with trimmed, non-empty text, after it has cleared the field.
     */
    void onBarcodeScanned(String barcode);
}
