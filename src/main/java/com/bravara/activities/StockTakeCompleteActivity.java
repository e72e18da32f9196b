/*
 * Shows the stock passed under KEY_STOCK in a list and hands it back to the caller with RESULT_OK
 * when the screen finishes. Without an intent or a stock it finishes at once.
 */
package com.bravara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.Stock;
import com.bravara.views.ToolBar;

import ka.StockTakeCompleteAdapter;

public class StockTakeCompleteActivity extends BaseActivity implements View.OnClickListener {

    private ToolBar toolBar;
    private RecyclerView recyclerView;
    private StockTakeCompleteAdapter adapter;
    private Stock stock;

    private void findViews() {
        recyclerView = findViewById(R.id.rv_stock_take_complete);
    }

    /**
     * Returns false when there is no intent or no KEY_STOCK extra, and onCreate then finishes
     * before any view is set up.
     */
    private boolean readStock() {

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("KEY_STOCK")) {
                this.stock = (Stock) intent.getSerializableExtra("KEY_STOCK");
            }
         } else {
            return false;
        }

        return stock != null;

    }

    private void setupToolBar()
    {
        toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle(R.string.title_counted);
        toolBar.setBackButton(false);
        toolBar.hideMiddleButton(false);
        toolBar.hideRightButton(false);
    }


    private void setupList() {
        adapter = new StockTakeCompleteAdapter(stock);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Puts the stock back on the launching intent and returns it as the result, so each call to
     * finish reports the current stock.
     */
    @Override
    public void finish() {
        if (stock != null) {
            // write back to the parent intent
            getIntent().putExtra("KEY_STOCK", stock);
            setResult(RESULT_OK, getIntent());
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_right) {
            // Moves completed stock takes back into the main list before returning, leaving the
            // completed list empty.
            stock.getStockTakes().addAll(stock.getCompleteStockTakes());
            stock.getCompleteStockTakes().clear();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_take_complete);

        if (!readStock()) {
            finish();
            return;
        }
        setupToolBar();
        findViews();
        setupList();
    }
}
