/*
 * Lists the product groups handed over as already picked and lets the user unpick them.
 * PickedProductAdapter tracks which groups are still picked and which were unpicked. Leaving by
 * any route goes through finish(), which returns the unpicked groups, and the screen closes on its
 * own once no group remains picked. Both the picked and the unpicked groups are saved across state
 * restores.
 */
package com.bravara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.product.ProductGroup;
import com.bravara.views.ToolBar;

import java.util.ArrayList;

import ka.PickedProductAdapter;

public class PickedProductActivity extends BaseActivity implements PickedProductAdapter.Listener {

    // View Fields
    private ToolBar toolBar;
    private RecyclerView pickedRecycler;

    // Others
    private PickedProductAdapter pickedAdapter;

    private ArrayList<ProductGroup> pickedProducts = new ArrayList<>();

    private void initViews() {
        toolBar = findViewById(R.id.toolbar);
        pickedRecycler = findViewById(R.id.rv_product_pick_list_picked);
    }

    /**
     * Saved state takes priority over the intent. If neither holds the key, the screen shows an
     * empty list.
     */
    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if (savedInstanceState != null) {
            pickedProducts = savedInstanceState.getParcelableArrayList("KEY_PICKED_PRODUCTS");
        } else if (intent != null && intent.hasExtra("KEY_PICKED_PRODUCTS")) {
            pickedProducts = intent.getParcelableArrayListExtra("KEY_PICKED_PRODUCTS");
        }
    }

    private void setupRecycler() {
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, (ViewGroup) pickedRecycler.getParent(), false);
        // The adapter is built from pickedProducts, which readArguments must fill first. The empty
        // view shows when the list has no groups.
        pickedAdapter = new PickedProductAdapter(pickedProducts);
        pickedAdapter.setEmptyView(emptyView);
        pickedAdapter.setListener(this);

        pickedRecycler.setHasFixedSize(true);
        pickedRecycler.setLayoutManager(new LinearLayoutManager(this));
        pickedRecycler.setAdapter(pickedAdapter);
    }

    private void setupToolbar() {
        // Unlike the pick screen, this one sets up no camera or barcode input.
        toolBar.setBackButton(false);
        toolBar.hideMiddleButton(true);
        toolBar.setTitle(R.string.title_pick_list_picked);
    }

    private void setupContent() {
        setupRecycler();
    }

    /**
     * Closing the screen on the last unpick goes through finish(), which sends the unpicked
     * groups back.
     */
    @Override
    public void onProductUnpicked() {
        if (pickedAdapter.getStillPicked().isEmpty()) {
            finish();
        }
    }

    /**
     * Every way of leaving, including back, returns RESULT_OK with the groups unpicked here
     * under KEY_UNPICKED_PRODUCTS, which PickProductActivity reads for request 1004.
     */
    @Override
    public void finish() {
        ArrayList<ProductGroup> unpickedProducts = pickedAdapter.getUnpickedProducts();
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("KEY_UNPICKED_PRODUCTS", unpickedProducts);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pick_list_picked);

        readArguments(savedInstanceState);
        initViews();
        setupToolbar();
        setupContent();
        // The groups unpicked before a restore are handed back too.
        if (savedInstanceState != null) pickedAdapter.getUnpickedProducts().addAll(savedInstanceState.<ProductGroup>getParcelableArrayList("KEY_UNPICKED_PRODUCTS"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // pickedProducts is saved as received, and restored unpicked groups are added back in
        // onCreate, so the adapter is expected to work out which are still picked.
        outState.putParcelableArrayList("KEY_PICKED_PRODUCTS", pickedProducts);
        outState.putParcelableArrayList("KEY_UNPICKED_PRODUCTS", pickedAdapter.getUnpickedProducts());
    }
}
