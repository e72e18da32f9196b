package api;

import com.bravara.data.ShippingMethod;
import com.bravara.data.StockEntryChangeReasons;
import com.bravara.data.StockTake;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.batchPicking.PickingGroup;
import com.bravara.data.batchPicking.PickingGroupLineItem;
import com.bravara.data.order.OrderSelectList;
import com.bravara.data.product.ProductForChoose;
import com.bravara.data.user.UserData;
import com.bravara.data.purchase_order.PurchaseOrderDetailsBooking;
import com.bravara.data.product.ProductDetails;
import com.bravara.data.product.new_product.NewProduct;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helpers.ServiceInit;
import io.reactivex.Observable;
import qa.OrderStatus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
        // Only {"count": n} is sent; the stock take's other fields are not.
        return ServiceInit.api.updateStockTake(stockTake.getId(), Collections.singletonMap("count", stockTake.getCount()));
    }

    /**
     * One page of 25 products from the offset whose name, SKU or barcode contains the query; a
     * non-null available keeps only products with that availability. The call is returned so it
     * can be cancelled.
     */
    public static Call<List<ProductForChoose>> getProductsForChoose(int offset, String query, Boolean available,
                                                                    Callback<List<ProductForChoose>> callback) {
        // 25 is the page size, so the next page starts at offset + 25. Example: offset 50 gives
        // products 50 to 74.
        Call<List<ProductForChoose>> call = ServiceInit.api.getProductsForChoose(offset, 25, query, available);
        call.enqueue(callback);
        // A newer search can cancel this call; a cancelled call still reaches the callback's
        // onFailure.
        return call;
    }

    // Creating a product

    /**
     * Creates the product with its options and variants; the answer holds the variants' ids.
     */
    public static void createProduct(NewProduct product, Callback<ProductDetails> callback) {
        ServiceInit.api.createProduct(product).enqueue(callback);
    }

    /**
     * Adds a photo (Base64 JPEG) to the product.
     */
    public static void uploadImage(String base64Image, long productId, Callback<Void> callback) {
        JsonObject image = new JsonObject();
        // The body is {"image": "<Base64>"}.
        image.addProperty("image", base64Image);
        ServiceInit.api.uploadImage(productId, image).enqueue(callback);
    }

    /**
     * Sets a variant's stock level and location in a warehouse; the reason and notes may be null.
     */
    public static void updateStock(long sellableId, long warehouseId, int physicalStockLevel, String location,
                                   boolean infinite, String reasonId, String notes, Callback<Void> callback) {
        JsonObject entry = new JsonObject();
        entry.addProperty("sellable_id", sellableId);
        entry.addProperty("warehouse_id", warehouseId);
        entry.addProperty("physical_stock_level", physicalStockLevel);
        entry.addProperty("location", location);
        entry.addProperty("infinite", infinite);
        entry.addProperty("reason_id", reasonId);
        entry.addProperty("notes", notes);
        ServiceInit.api.updateStock(entry).enqueue(callback);
    }

    /**
     * Puts the tote into the picking group: the whole group, or only the given order's line items
     * when orderId is not null. The server answers the group as it is now.
     */
    public static void assignTote(long pickingGroupId, String toteBarcode, Long orderId, Callback<PickingGroup> callback) {
        Map<String, Object> tote = new HashMap<>();
        tote.put("tote_barcode", toteBarcode);
        // A HashMap accepts the null orderId that means the whole group.
        tote.put("order_id", orderId);
        ServiceInit.api.assignTote(pickingGroupId, tote).enqueue(callback);
    }

    /**
     * Stores how many of the line item are picked so far.
     */
    public static void pickLineItem(long lineItemId, int pickedQuantity, Callback<Void> callback) {
        // The body holds the total picked so far, not an amount to add.
        ServiceInit.api.pickLineItem(lineItemId, Collections.singletonMap("picked_quantity", pickedQuantity))
                .enqueue(callback);
    }

    /**
     * Stores the picked quantities of several line items at once.
     */
    public static void updateLineItems(List<PickingGroupLineItem> lineItems, Callback<Void> callback) {
        ServiceInit.api.updateLineItems(lineItems).enqueue(callback);
    }

    /**
     * Completes the picking group; with allowIncomplete false the server refuses a group whose
     * line items are not all picked.
     */
    public static void completePicking(long pickingGroupId, boolean allowIncomplete, Callback<Void> callback) {
        // Sent as {"allow_incomplete": true|false}.
        ServiceInit.api.completePicking(pickingGroupId, Collections.singletonMap("allow_incomplete", allowIncomplete))
                .enqueue(callback);
    }

    /**
     * A page of the warehouse's stock takes not yet complete, only those with the barcode when one
     * is given; the response's headers carry the warehouse's total and complete counts.
     */
    public static void getStockTakes(Long warehouseId, int perPage, int page, String barcode,
                                     Callback<List<StockTake>> callback) {
        // Retrofit leaves out a query parameter whose value is null, so a null warehouseId or
        // barcode filters nothing.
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

    // Choosing orders for a picking group

    /**
     * One page of the orders with one of the statuses, one of the tags and one of the warehouses,
     * in that pick state; a null list or pick state filters nothing. The answer's
     * x-page-index and x-total-pages-count headers give its page and the number of pages. The call
     * is returned so it can be cancelled.
     */
    public static Call<List<OrderSelectList>> getSelectableOrders(int page, List<OrderStatus> statuses, List<Tag> tags,
                                                                  List<Long> warehouseIds, String pickStatus,
                                                                  Callback<List<OrderSelectList>> callback) {
        // A null list stays null so statuses[] is left out. An empty list sends no statuses[]
        // either.
        List<String> statusNames = null;
        if (statuses != null) {
            statusNames = new ArrayList<>();
            for (OrderStatus status : statuses) {
                // apiName is the spelling the server expects.
                statusNames.add(status.apiName);
            }
        }
        Call<List<OrderSelectList>> call = ServiceInit.api.getSelectableOrders(page, statusNames, tagIds(tags),
                warehouseIds, pickStatus);
        call.enqueue(callback);
        return call;
    }

    /**
     * Makes a picking group of the warehouse's orders. A refusal reaches onFailure with the
     * server's error JSON as the message.
     */
    public static void createPickingGroup(long warehouseId, List<Long> orderIds, String groupType,
                                          Callback<PickingGroup> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("warehouse_id", warehouseId);
        request.put("order_ids", orderIds);
        request.put("group_type", groupType);
        // Wrapped, so a non-2xx answer reaches onFailure rather than onResponse with a null body.
        ServiceInit.api.createPickingGroup(request).enqueue(errorBodyAsFailure(callback));
    }

    /**
     * Makes a picking group of the warehouse's unpicked orders with one of the statuses and one of
     * the tags (any tag when there are none). A refusal reaches onFailure with the server's error
     * JSON as the message.
     */
    public static void createPickingGroupByFilter(long warehouseId, List<String> statusNames, List<Tag> tags,
                                                  String groupType, Callback<PickingGroup> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("warehouse_id", warehouseId);
        request.put("statuses", statusNames);
        request.put("tag_ids", tagIds(tags));
        request.put("group_type", groupType);
        ServiceInit.api.createPickingGroupByFilter(request).enqueue(errorBodyAsFailure(callback));
    }

    private static List<Long> tagIds(List<Tag> tags) {
        // Null stays null so the caller can leave the filter out; an empty list stays empty.
        if (tags == null) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (Tag tag : tags) {
            ids.add(tag.getId());
        }
        return ids;
    }

    /**
     * Passes answers on to the callback, but a non-2xx one as onFailure with an exception whose
     * message is the answer's body.
     */
    private static <T> Callback<T> errorBodyAsFailure(final Callback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // isSuccessful means a 2xx status code.
                if (response.isSuccessful()) {
                    callback.onResponse(call, response);
                    return;
                }
                String body;
                try {
                    // errorBody can be null. string() reads the body to the end and closes it, so
                    // it can be read only once.
                    body = response.errorBody() == null ? "" : response.errorBody().string();
                } catch (IOException e) {
                    // A failed read still fails the call, with the read error's message in place
                    // of the body.
                    body = e.getMessage();
                }
                // An IOException, so callers handle a refusal the same way as a network failure.
                // An empty body gives an empty message.
                callback.onFailure(call, new IOException(body));
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // Network failures and cancellations pass through unchanged.
                callback.onFailure(call, throwable);
            }
        };
    }
}
