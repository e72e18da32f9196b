package xa;

/**
 * A screen's loading helper. PurchaseOrderDetailsActivity creates one and calls nothing on it
 * (the loading dialog is BaseActivity's), so it has no members.
 */
public class LoadingHelper {
}
