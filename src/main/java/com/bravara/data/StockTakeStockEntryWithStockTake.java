/*
 * Pairs a StockTake with a StockTakeStockEntry so both can be passed as one value, and either can
 * be swapped through its setter. Unlike the two types it holds, this wrapper does not implement
 * Serializable.
 */
package com.bravara.data;

public class StockTakeStockEntryWithStockTake {

    private StockTake stockTake;
    private StockTakeStockEntry stockTakeStockEntry;

    public StockTakeStockEntryWithStockTake(StockTake stockTake, StockTakeStockEntry stockTakeStockEntry) {
        this.stockTake = stockTake;
        this.stockTakeStockEntry = stockTakeStockEntry;
    }

    public StockTake getStockTake() {
        return stockTake;
    }

    public StockTakeStockEntry getStockTakeStockEntry() {
        return stockTakeStockEntry;
    }

    public void setStockTake(StockTake stockTake) {
        this.stockTake = stockTake;
    }

    public void setStockTakeStockEntry(StockTakeStockEntry stockTakeStockEntry) {
        this.stockTakeStockEntry = stockTakeStockEntry;
    }
}
