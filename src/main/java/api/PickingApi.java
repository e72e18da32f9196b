package api;

import com.bravara.data.ShippingMethod;
import com.bravara.data.StockEntryChangeReasons;
import com.bravara.data.StockTake;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.product.ProductForChoose;
import com.bravara.data.user.UserData;
import com.bravara.data.purchase_order.PurchaseOrderDetailsBooking;

import java.util.Collections;
import java.util.List;

import helpers.ServiceInit;
import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * The calls the screens make to the Bravara API; each is queued and answers on the main thread.
 */
public class PickingApi {

    public static void getUser(Callback<UserData> callback) {
        ServiceInit.api.getUser().enqueue(callback);
    }

    public static void getWarehouses(Callback<List<Warehouse>> callback) {
        ServiceInit.api.getWarehouses().enqueue(callback);
    }

    public static void getTags(Callback<List<Tag>> callback) {
        ServiceInit.api.getTags().enqueue(callback);
    }

    public static void getShippingMethods(Callback<List<ShippingMethod>> callback) {
        ServiceInit.api.getShippingMethods().enqueue(callback);
    }

    public static void getStockEntryChangeReasons(Callback<StockEntryChangeReasons> callback) {
        ServiceInit.api.getStockEntryChangeReasons().enqueue(callback);
    }

    /**
     * Books the line's quantity into the purchase order: the server adds it to the line's
     * received amount.
     */
    public static void bookItem(long purchaseOrderId, PurchaseOrderDetailsBooking booking, Callback<Void> callback) {
        ServiceInit.api.bookItem(purchaseOrderId, booking).enqueue(callback);
    }

    /**
     * Sends the stock take's count; the request runs on the thread that subscribes, and the
     * Observable gives the stored stock take.
     */
    public static Observable<StockTake> updateStockTake(StockTake stockTake) {
        return ServiceInit.api.updateStockTake(stockTake.getId(), Collections.singletonMap("count", stockTake.getCount()));
    }

    /**
     * One page of 25 products from the offset whose name, SKU or barcode contains the query; a
     * non-null available keeps only products with that availability. The call is returned so it
     * can be cancelled.
     */
    public static Call<List<ProductForChoose>> getProductsForChoose(int offset, String query, Boolean available,
                                                                    Callback<List<ProductForChoose>> callback) {
        Call<List<ProductForChoose>> call = ServiceInit.api.getProductsForChoose(offset, 25, query, available);
        call.enqueue(callback);
        return call;
    }

    /**
     * A page of the warehouse's stock takes not yet complete, only those with the barcode when one
     * is given; the response's headers carry the warehouse's total and complete counts.
     */
    public static void getStockTakes(Long warehouseId, int perPage, int page, String barcode,
                                     Callback<List<StockTake>> callback) {
        ServiceInit.api.getStockTakes(warehouseId, perPage, page, barcode).enqueue(callback);
    }

    /**
     * Completes the stock take with its count: the server sets the product's stock level in the
     * warehouse to the count.
     */
    public static void completeStockTake(StockTake stockTake, Callback<Void> callback) {
        ServiceInit.api.completeStockTake(stockTake.getId(), Collections.singletonMap("count", stockTake.getCount()))
                .enqueue(callback);
    }
}
