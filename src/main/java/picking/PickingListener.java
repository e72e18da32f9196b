package picking;

/**
 * What the picking views (card and list) tell the batch-picking screen.
 */
public interface PickingListener {

    /**
     * The line item's picked quantity is now pickedQuantity; finishedEarly when the picker stops
     * the item short of its quantity, complete when the item needs no more picking.
     */
    void onProductPicked(long lineItemId, int pickedQuantity, boolean finishedEarly, boolean complete);

    /**
     * Every line item is done: the packing-station summary comes next.
     */
    void showSummary();

    /**
     * A scanned barcode matches no line item left to pick.
     */
    void onNotFoundRequested();

    /**
     * Total number of line items in the group, and how many are neither picked in full nor
     * finished early.
     */
    void onProductCountChanged(int totalProductsCount, int notPickedProductsCount);
}
