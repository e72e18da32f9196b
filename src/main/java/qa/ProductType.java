package qa;

/**
 * A product variant's type, as the API names it ("product_type").
 */
public enum ProductType {
    /**
     * The only product type that has a constant here.
     */
    KIT
}
