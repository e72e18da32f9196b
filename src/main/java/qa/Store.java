package qa;

import java.io.Serializable;

/**
 * The sales channel a product is listed on (ProductDetailsConnectedStore); nothing of it is read
 * here.
 */
public class Store implements Serializable {
}
