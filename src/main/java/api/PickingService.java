/*
 * Each method pairs an HTTP verb and a path, relative to the Retrofit instance's base URL, with
 * its inputs: @Path fills an id into the path, @Query adds URL parameters, and @Body becomes the
 * serialised request body. Every method but one returns a Call that PickingApi enqueues;
 * updateStockTake returns an Observable instead.
 */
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

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The Bravara API's endpoints, as Retrofit builds them (ServiceInit.api).
 */
public interface PickingService {

    @GET("users/me")
    Call<UserData> getUser();

    @GET("warehouses")
    Call<List<Warehouse>> getWarehouses();

    @GET("tags")
    Call<List<Tag>> getTags();

    @GET("shipping_methods")
    Call<List<ShippingMethod>> getShippingMethods();

    @GET("stock_entry_change_reasons")
    Call<StockEntryChangeReasons> getStockEntryChangeReasons();

    @POST("purchase_orders/{id}/book")
    Call<Void> bookItem(@Path("id") long purchaseOrderId, @Body PurchaseOrderDetailsBooking booking);

    /**
     * The body is a one-entry map keyed "count", and the Observable return type needs an RxJava
     * call adapter on the Retrofit instance.
     */
    @PUT("stock_takes/{id}")
    Observable<StockTake> updateStockTake(@Path("id") long id, @Body Map<String, Integer> count);

    @GET("products")
    Call<List<ProductForChoose>> getProductsForChoose(@Query("offset") int offset, @Query("limit") int limit,
                                                      @Query("q") String query, @Query("available") Boolean available);

    // Creating a product
    @POST("products")
    Call<ProductDetails> createProduct(@Body NewProduct product);

    @POST("products/{id}/images")
    Call<Void> uploadImage(@Path("id") long productId, @Body JsonObject image);

    /**
     * The stock entry body is a JsonObject that PickingApi fills field by field, so its keys are
     * not tied to a model class.
     */
    @POST("stock_entries")
    Call<Void> updateStock(@Body JsonObject stockEntry);

    @PUT("picking_groups/{id}/tote")
    Call<PickingGroup> assignTote(@Path("id") long pickingGroupId, @Body Map<String, Object> tote);

    @PUT("picking_group_line_items/{id}")
    Call<Void> pickLineItem(@Path("id") long lineItemId, @Body Map<String, Integer> pickedQuantity);

    /**
     * Sends every line item in one PUT with no id in the path, the whole list being the body.
     */
    @PUT("picking_group_line_items")
    Call<Void> updateLineItems(@Body List<PickingGroupLineItem> lineItems);

    @POST("picking_groups/{id}/complete")
    Call<Void> completePicking(@Path("id") long pickingGroupId, @Body Map<String, Boolean> allowIncomplete);
    /**
     * warehouseId and barcode are boxed so a null drops the parameter, while perPage and page, as
     * ints, are always sent.
     */
    @GET("stock_takes")
    Call<List<StockTake>> getStockTakes(@Query("warehouse_id") Long warehouseId, @Query("per_page") int perPage,
                                        @Query("page") int page, @Query("barcode") String barcode);

    @PUT("stock_takes/{id}/complete")
    Call<Void> completeStockTake(@Path("id") long id, @Body Map<String, Integer> count);

    // Choosing orders for a picking group
    @GET("orders")
    Call<List<OrderSelectList>> getSelectableOrders(@Query("page") int page, @Query("statuses[]") List<String> statuses,
                                                    @Query("tag_ids[]") List<Long> tagIds,
                                                    @Query("warehouse_ids[]") List<Long> warehouseIds,
                                                    @Query("pick_status") String pickStatus);

    /**
     * PickingApi wraps both picking-group creations so that a non-2xx answer reaches onFailure
     * carrying the error body.
     */
    @POST("picking_groups")
    Call<PickingGroup> createPickingGroup(@Body Map<String, Object> request);

    @POST("picking_groups/by_filter")
    Call<PickingGroup> createPickingGroupByFilter(@Body Map<String, Object> request);
}
