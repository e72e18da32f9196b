package qa;

import com.bravara.R;

/**
 * An order's status: its name in the API (apiName) and its title on screen. ALL stands for any status.
 */
public enum OrderStatus {
    ALL("all", R.string.order_status_all),
    AWAITING_STOCK("awaiting_stock", R.string.order_status_awaiting_stock),
    READY_TO_SHIP("ready_to_ship", R.string.order_status_ready_to_ship);

    /** The API's name of the status. */
    public final String apiName;
    /**
     * String resource id of the title shown on screen.
     */
    public final int titleResId;

    OrderStatus(String apiName, int titleResId) {
        this.apiName = apiName;
        this.titleResId = titleResId;
    }
}
