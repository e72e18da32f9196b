/*
 * Groups the stock takes of one warehouse, taking the warehouse id and name at construction, and
 * tracks how many of them are complete out of a total. Each updateWithResponse call overwrites
 * both counts from response headers. Between calls, increment and decrement adjust the complete
 * count locally. Equality is by exact class and id.
 */
package com.bravara.data;

import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stock implements Serializable {

    private int mCompleteCount;
    private List<StockTake> mCompleteStockTakes = new ArrayList<>();
    private long mId;
    private List<StockTake> mStockTakes = new ArrayList<>();
    private String mTitle;
    private int mTotalCount;

    public Stock(Warehouse warehouse) {
        mId = warehouse.getId();
        mTitle = warehouse.getName();
    }

    public void decrementCompleteCount() {
        // Never drops below 0: from 0 it stays 0.
        mCompleteCount = Math.max(mCompleteCount - 1, 0);
    }

    @Override
    public boolean equals(Object o) {
        return this.getClass() == o.getClass() && this.mId == ((Stock) o).getId();
    }

    public int getCompleteCount() {
        return mCompleteCount;
    }

    public List<StockTake> getCompleteStockTakes() {
        return mCompleteStockTakes;
    }

    public long getId() {
        return mId;
    }

    public List<StockTake> getStockTakes() {
        return mStockTakes;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Caps the reported value at the total, because neither setCompleteCount nor the header value
     * is clamped; for example, complete 7 with total 5 gives 5.
     */
    public int getTotalCompleteCount() {
        return Math.min(mCompleteCount, mTotalCount);
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void incrementCompleteCount() {
        // Never rises above the total, so with a total of 0, as before any response, it stays 0.
        mCompleteCount = Math.min(mCompleteCount + 1, mTotalCount);
    }

    /**
     * True whenever the capped count reaches the total, including the starting state where both
     * are 0.
     */
    public boolean isTotallyCompleted() {
        return getTotalCompleteCount() == getTotalCount();
    }

    public void setCompleteCount(int completeCount) {
        mCompleteCount = completeCount;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setStockTakes(List<StockTake> stockTakes) {
        mStockTakes = stockTakes;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    /**
     * Load-more appends unseen stock takes; a refresh replaces the list, copying each old item's
     * count into the matching new item when caching is on. Both totals come from response headers;
     * a missing header throws.
     */
    public void updateWithResponse(boolean isLoadMore, Response<List<StockTake>> response, boolean isCacheEnabled) {
        List<StockTake> stockTakes = response.body();
        if (isLoadMore) {
            for (StockTake stockTake : stockTakes) {
                // contains relies on StockTake.equals, so an item already listed by id is skipped
                // and the old copy is kept.
                if (!mStockTakes.contains(stockTake)) {
                    mStockTakes.add(stockTake);
                }
            }
        } else {
            for (StockTake stockTake : mStockTakes) {
                // indexOf also matches by id, and the old local count overwrites the freshly
                // fetched one.
                if (stockTakes.contains(stockTake) && isCacheEnabled) {
                    stockTakes.get(stockTakes.indexOf(stockTake)).setCount(stockTake.getCount());
                }
            }
            // Clearing the old list before it is replaced also empties any reference a caller got
            // earlier from getStockTakes.
            mStockTakes.clear();
            setStockTakes(stockTakes);
        }
        mTotalCount = Integer.valueOf(response.headers().get("X-Stock-Take-Total-Count"));
        mCompleteCount = Integer.valueOf(response.headers().get("X-Stock-Take-Total-Complete-Count"));
    }
}
