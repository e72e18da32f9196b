package api;

import com.bravara.data.ShippingMethod;
import com.bravara.data.StockEntryChangeReasons;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.product.ProductForChoose;
import com.bravara.data.user.UserData;

import java.util.List;

import helpers.ServiceInit;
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
}
