/*
 * Holds two lists of stock-change reasons, one for decreases and one for increases, in which each
 * item pairs an integer id with its reason text.
 */
package com.bravara.data;

import java.io.Serializable;
import java.util.List;

public class StockEntryChangeReasons implements Serializable {

    /**
     * Both lists stay null until their setters run; no empty default is created.
     */
    private List<StockEntryChangeItem> decrease;
    private List<StockEntryChangeItem> increase;

    public List<StockEntryChangeItem> getDecrease() {
        return decrease;
    }

    public List<StockEntryChangeItem> getIncrease() {
        return increase;
    }

    public void setDecrease(List<StockEntryChangeItem> decrease) {
        this.decrease = decrease;
    }

    public void setIncrease(List<StockEntryChangeItem> increase) {
        this.increase = increase;
    }

    /**
     * Items have no setters, so their id and reason are fixed at construction.
     */
    public static class StockEntryChangeItem implements Serializable {
        private int id;
        private String reason;

        public StockEntryChangeItem(int id, String reason) {
            this.id = id;
            this.reason = reason;
        }

        public int getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }
    }
}
