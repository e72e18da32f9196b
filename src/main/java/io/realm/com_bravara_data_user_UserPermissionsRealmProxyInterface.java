/*
 * Declares a realmGet$/realmSet$ pair for each permission flag of UserPermissions. Every flag is a
 * boxed Boolean, so any of them can be null as well as true or false. Each accessor name must
 * match its field exactly, because Realm reads and writes the fields through these methods. A
 * caller that tests a flag with if (x.realmGet$rules()) unboxes it, and that throws
 * NullPointerException when the flag is null. Comparing with Boolean.TRUE.equals(...) instead
 * treats null as not granted.
 */
package io.realm;

/**
 * Accessors of UserPermissions that Realm's annotation processor generates; written by hand here
 * because the processor does not run in this build.
 */
public interface com_bravara_data_user_UserPermissionsRealmProxyInterface {
    Boolean realmGet$accounts();
    void realmSet$accounts(Boolean value);

    Boolean realmGet$customers();
    void realmSet$customers(Boolean value);

    Boolean realmGet$deleteProduct();
    void realmSet$deleteProduct(Boolean value);

    Boolean realmGet$editChannels();
    void realmSet$editChannels(Boolean value);

    Boolean realmGet$editDeliveryMethods();
    void realmSet$editDeliveryMethods(Boolean value);

    Boolean realmGet$editUsers();
    void realmSet$editUsers(Boolean value);

    Boolean realmGet$editWarehouses();
    void realmSet$editWarehouses(Boolean value);

    Boolean realmGet$emailTemplates();
    void realmSet$emailTemplates(Boolean value);

    Boolean realmGet$manageCollectionManifests();
    void realmSet$manageCollectionManifests(Boolean value);

    Boolean realmGet$manageListings();
    void realmSet$manageListings(Boolean value);

    Boolean realmGet$managePickingQueues();
    void realmSet$managePickingQueues(Boolean value);

    Boolean realmGet$managePrintingTemplates();
    void realmSet$managePrintingTemplates(Boolean value);

    Boolean realmGet$managePurchaseOrders();
    void realmSet$managePurchaseOrders(Boolean value);

    Boolean realmGet$manageShipping();
    void realmSet$manageShipping(Boolean value);

    Boolean realmGet$manageSuppliers();
    void realmSet$manageSuppliers(Boolean value);

    /**
     * The editing and management flags above and the view-report flags below share the same boxed
     * type, so the null rule applies to all of them.
     */
    Boolean realmGet$manualStockAdjustments();
    void realmSet$manualStockAdjustments(Boolean value);

    Boolean realmGet$pickingConfiguration();
    void realmSet$pickingConfiguration(Boolean value);

    Boolean realmGet$rules();
    void realmSet$rules(Boolean value);

    Boolean realmGet$viewDashboardReport();
    void realmSet$viewDashboardReport(Boolean value);

    Boolean realmGet$viewProductReport();
    void realmSet$viewProductReport(Boolean value);

    Boolean realmGet$viewReorderLevelsReport();
    void realmSet$viewReorderLevelsReport(Boolean value);

    Boolean realmGet$viewSalesReport();
    void realmSet$viewSalesReport(Boolean value);

    Boolean realmGet$viewShippingReport();
    void realmSet$viewShippingReport(Boolean value);

    Boolean realmGet$viewStockTakeReport();
    void realmSet$viewStockTakeReport(Boolean value);

    Boolean realmGet$viewTeamReport();
    void realmSet$viewTeamReport(Boolean value);

    Boolean realmGet$viewWarehouseInventoryReport();
    void realmSet$viewWarehouseInventoryReport(Boolean value);
}
