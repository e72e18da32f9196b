package hb;

import com.bravara.data.product.ProductPickList;

import java.util.Comparator;

/**
 * Orders pick-list lines as ProductPickList.compareTo does: lines with a location first, by
 * location, then by title.
 */
public class PickListComparator implements Comparator<ProductPickList> {

    @Override
    public int compare(ProductPickList first, ProductPickList second) {
        // Delegates, so this order and the natural one can't drift apart.
        return first.compareTo(second);
    }
}
