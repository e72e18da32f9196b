package qa;

/**
 * A shipping carrier as a dropdown item: the name it is shown by.
 */
public class ShippingCarrier {

    /**
     * Null until assigned.
     */
    public String displayName;
}
