package qa;

/**
 * A carrier's shipping service as a dropdown item: the name it is shown by.
 */
public class ShippingService {

    /**
     * Null until assigned.
     */
    public String displayName;
}
