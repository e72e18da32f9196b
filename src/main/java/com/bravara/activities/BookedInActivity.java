/*
 * Shows a list of booked-in purchase order details that the starting intent passes under
 * "booked_in_items". onCreate sets the content view and reads the list, then binds views and sets
 * up the toolbar and the RecyclerView in that order. The setup steps use the fields that bindViews
 * fills, so bindViews must run first.
 */
package com.bravara.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.purchase_order.PurchaseOrderDetails;
import com.bravara.views.ToolBar;

import java.util.ArrayList;

import ka.PurchaseOrderAdapter;

public class BookedInActivity extends BaseActivity {

    private ToolBar toolbar;
    private RecyclerView recyclerView;
    private PurchaseOrderAdapter adapter;
    private ArrayList<PurchaseOrderDetails> purchaseOrderItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_detail);
        // If the extra is absent, this is null, and that null goes to the adapter as is.
        purchaseOrderItems = getIntent().getParcelableArrayListExtra("booked_in_items");

        bindViews();
        setupToolbar();
        setupRecyclerView();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_booking_in_list);
    }

    private void setupToolbar() {
        toolbar.setBackButton(this);
        toolbar.hideMiddleButton(true);
        toolbar.hideRightButton(true);
        toolbar.setTitle("Booked In");
        // onToolbarAttached runs last so it receives the toolbar after its buttons and title are
        // set.
        toolbar.setInputMethodListener(true);
        onToolbarAttached(toolbar);
    }

    private void setupRecyclerView() {
        adapter = new PurchaseOrderAdapter(purchaseOrderItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // With no item animator, rows change without animation.
        recyclerView.setItemAnimator(null);
    }
}
