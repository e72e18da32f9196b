/*
 * Shows every stock-take entry of the Stock passed in the launching Intent as one flat scrolling
 * list, with a header and a footer whose done button returns result code 1015 and closes the
 * screen. onCreate builds the list only when the "KEY_STOCK" extra is present; without it the
 * layout stays empty. The keyboard is hidden in two ways: by touching the list, and by the adapter
 * calling hideKeyboard.
 */
package com.bravara.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravara.R;
import com.bravara.data.Stock;
import com.bravara.data.StockTake;
import com.bravara.data.StockTakeStockEntry;
import com.bravara.data.StockTakeStockEntryWithStockTake;

import java.util.ArrayList;
import java.util.List;

import adapters.OnHideKeyboardListener;
import adapters.StockTakeCompleteAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class StockTakeCompleteVSActivity extends BaseActivity implements OnHideKeyboardListener {
    /**
     * Set only from the launching Intent; setupRecyclerView reads it without a null check, so it
     * must run only after this is assigned.
     */
    private Stock stock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_take_complete_vs);
        Intent intent = getIntent();
        if (intent.hasExtra("KEY_STOCK")) {
            stock = (Stock) intent.getSerializableExtra("KEY_STOCK");
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.stockTakeCompleteItemsRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Flattens the nested takes, pairing each entry with its parent StockTake, so two takes
        // holding 3 and 2 entries give 5 rows in take order.
        List<StockTakeStockEntryWithStockTake> stockTakeStockEntryWithStockTakes = new ArrayList<>();
        for (StockTake stockTake : stock.getStockTakes()) {
            for (StockTakeStockEntry stockTakeStockEntry : stockTake.getStockTakeStockEntries()) {
                stockTakeStockEntryWithStockTakes.add(new StockTakeStockEntryWithStockTake(stockTake, stockTakeStockEntry));
            }
        }
        // The adapter gets the list and this activity as its OnHideKeyboardListener, so it can
        // call hideKeyboard.
        BaseQuickAdapter<StockTakeStockEntryWithStockTake, BaseViewHolder> adapter = new StockTakeCompleteAdapter(stockTakeStockEntryWithStockTakes, recyclerView, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so scrolling and row input still
                // work after the keyboard is dismissed.
                return false;
            }
        });

        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it there; the adapter places it instead.
        View headerView = getLayoutInflater().inflate(R.layout.item_stock_take_complete_vs_header, (ViewGroup) recyclerView.getParent(), false);
        adapter.addHeaderView(headerView);

        View footerView = getLayoutInflater().inflate(R.layout.item_stock_take_complete_vs_footer, (ViewGroup) recyclerView.getParent(), false);
        adapter.addFooterView(footerView);
        ImageButton doneButton = footerView.findViewById(R.id.fabDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller gets only the code 1015; the Intent carries no extras.
                setResult(1015, intent);
                finish();
            }
        });
    }

    /**
     * Uses the given text view's window token to close the soft keyboard.
     */
    @Override
    public void hideKeyboard(TextView textView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }
}
