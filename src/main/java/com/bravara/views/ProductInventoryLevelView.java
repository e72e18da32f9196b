/*
 * Shows one stock entry of a product variant, with its warehouse name, location and physical
 * stock, and opens a StockEditDialog from the edit button. The dialog's callbacks are passed on to
 * the listener set through setOnItemChangeListener, and a changed entry is also rebound into this
 * row. The warehouse list is loaded at construction and searched on each bind. The hosting context
 * must be a ProductDetailsActivity, which is told when the dialog is shown.
 */
package com.bravara.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravara.R;
import com.bravara.activities.ProductDetailsActivity;
import com.bravara.data.Warehouse;
import com.bravara.data.product.ProductDetailsStockEntry;
import com.bravara.data.product.ProductDetailsVariant;

import helpers.DatabaseInit;

import java.util.List;

public class ProductInventoryLevelView extends FrameLayout
        implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    private List<Warehouse> warehouses;
    private TextView warehouseLocationText, locationText, physicalStockText;
    private StockEditDialog stockEditDialog;
    private Context context;
    private ImageButton editButton;
    private ProductDetailsStockEntry stockEntry;
    private StockEditDialog.StockChangeListener stockChangeListener;
    private ProductDetailsVariant variant;


    public ProductInventoryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded once per view; later binds search this list rather than fresh data.
        this.warehouses = DatabaseInit.getWarehouses();
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_product_inventory_level, this);
        findViews();
        setSoundEffectsEnabled(false);
    }

    private void findViews() {
        warehouseLocationText = findViewById(R.id.warehouseLocationTextView);
        locationText = findViewById(R.id.locationTextView);
        physicalStockText = findViewById(R.id.physicalStockTextView);
        editButton = findViewById(R.id.editButton);
    }

    public void bind(final ProductDetailsStockEntry productDetailsStockEntry,
                     final ProductDetailsVariant productDetailsVariant) {
        this.stockEntry = productDetailsStockEntry;
        this.variant = productDetailsVariant;
        String warehouse = "";

        // Linear search by warehouse id; with no match the name stays empty, and if several match,
        // the last one wins.
        for (final Warehouse w : warehouses) {
            if (w.getId() == stockEntry.getWarehouseId()) {
                warehouse = w.getName();
            }
        }

        warehouseLocationText.setText(warehouse);

        locationText.setText(String.valueOf(stockEntry.getLocation()));

        // Infinite stock is shown as the infinity sign instead of a number.
        physicalStockText.setText(stockEntry.isInfinite() ? "\u221e" : String.valueOf(stockEntry.getPhysicalStockLevel()));

        // The same click listener is set on every bind; the click handler reads stockEntry and
        // variant from the latest bind.
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editButton:
                // A new dialog is created on each click and kept in a field so onDismiss can
                // detach its listener.
                this.stockEditDialog = new StockEditDialog(context, stockEntry, this.variant, true);
                stockEditDialog.setOnDismissListener(this);
                stockEditDialog.show();
                // The listener is attached after show; every callback except onEditCancelled is
                // forwarded to stockChangeListener.
                stockEditDialog.setStockChangeListener(new StockEditDialog.StockChangeListener() {
                    @Override
                    public void onStockChanged(Long stockId, int oldStock, boolean isIncrease) {
                        stockChangeListener.onStockChanged(stockId, oldStock, isIncrease);
                    }

                    @Override
                    public void onLevelChanged(Long itemId, int oldLevel, long newStock) {
                        stockChangeListener.onLevelChanged(itemId, oldLevel, newStock);
                    }

                    // The row is rebound to the changed entry before the change is forwarded, so
                    // it already shows the new values.
                    @Override
                    public void onStockEntryChanged(ProductDetailsStockEntry entry, boolean showForceCheckbox) {
                        bind(entry, variant);
                        locationText.setText(entry.getLocation());
                        physicalStockText.setText(entry.isInfinite() ? "\u221e" : String.valueOf(entry.getPhysicalStockLevel()));
                        stockChangeListener.onStockEntryChanged(entry, showForceCheckbox);
                    }

                    @Override
                    public void onEntryRemoved(Long stockEntryId) {
                        stockChangeListener.onEntryRemoved(stockEntryId);
                    }

                    @Override
                    public void onEditAction(final StockEditDialog.EditAction editAction) {
                        stockChangeListener.onEditAction(editAction);
                    }

                    @Override
                    public void onEditCancelled(StockEditDialog.EditAction editAction) {

                    }
                });
                ((ProductDetailsActivity) context).onStockEditDialogShown();
                break;
        }
    }

    /**
     * Detaches this view's listener from the dismissed dialog, so it stops forwarding changes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        stockEditDialog.setStockChangeListener(null);
    }

    /**
     * Must be set before the dialog reports anything, because the forwarding callbacks call it
     * directly.
     */
    public void setOnItemChangeListener(StockEditDialog.StockChangeListener stockChangeListener) {
        this.stockChangeListener = stockChangeListener;
    }
}
