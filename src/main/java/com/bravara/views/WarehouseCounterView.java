/*
 * Lays out a warehouse name beside a counter in one horizontal row. It passes the quantity,
 * editability and change listener straight on to that counter.
 */
package com.bravara.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravara.R;

/**
 * A warehouse's name beside a CounterView holding its stock quantity.
 */
public class WarehouseCounterView extends LinearLayout {

    private final TextView nameText;
    private final CounterView counterView;

    public WarehouseCounterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The layout's views are inflated into this view, so both lookups below must come after
        // this call.
        inflate(context, R.layout.layout_warehouse_counter, this);
        nameText = findViewById(R.id.txt_warehouse_counter_name);
        counterView = findViewById(R.id.counter_warehouse_counter);
    }

    public void setWarehouseName(String name) {
        nameText.setText(name);
    }

    public void setStockQuantity(int quantity) {
        counterView.animateToValue(quantity, false);
    }

    /**
     * Without the permission to adjust stock the quantity can't be changed.
     */
    public void setHasUpdatePermissions(Boolean hasPermission) {
        // A null permission counts as none, so the counter stays read-only.
        counterView.setEditable(Boolean.TRUE.equals(hasPermission));
    }

    public void setOnCounterChangeListener(CounterView.CounterChangeListener listener) {
        counterView.setCounterChangeListener(listener);
    }
}
