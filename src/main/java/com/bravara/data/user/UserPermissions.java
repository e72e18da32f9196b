/*
 * Holds 26 Boolean permission flags for a user as a Realm model that is also Serializable. Both
 * constructors first bind the Realm object context when the instance is a proxy, then set every
 * flag to false. The JsonObject constructor then reads each flag from a snake_case key held in the
 * static String constants. The getX methods read through the realmGet$ methods, and there are no
 * setX methods, so after construction a flag changes only through the public realmSet$ methods.
 * Each flag is therefore tied to four places: its field, its key constant, its default and its key
 * check.
 */
package com.bravara.data.user;

import com.google.gson.JsonObject;

import io.realm.RealmObject;
import io.realm.com_bravara_data_user_UserPermissionsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Permission flags for a user, kept as Realm-backed Boolean fields and built either empty or from
 * a JsonObject. The class is Serializable, so the field set also matters for serialised copies.
 */
public class UserPermissions extends RealmObject implements Serializable, com_bravara_data_user_UserPermissionsRealmProxyInterface {
    /**
     * Boxed Boolean fields, so each can hold null as well as true or false. Both constructors
     * assign false to all of them, so null appears only if a caller later passes null to a
     * realmSet$ method. A caller that unboxes a getter result, as in if (p.getRules()), would then
     * throw NullPointerException.
     */
    private Boolean accounts;

    private Boolean customers;

    private Boolean deleteProduct;

    private Boolean editChannels;

    private Boolean editDeliveryMethods;

    private Boolean editUsers;

    private Boolean editWarehouses;

    private Boolean emailTemplates;

    private Boolean manageCollectionManifests;

    private Boolean manageListings;

    private Boolean managePickingQueues;

    private Boolean managePrintingTemplates;

    private Boolean managePurchaseOrders;

    private Boolean manageShipping;

    private Boolean manageSuppliers;

    private Boolean manualStockAdjustments;

    private Boolean pickingConfiguration;

    private Boolean rules;

    private Boolean viewDashboardReport;

    private Boolean viewProductReport;

    private Boolean viewReorderLevelsReport;

    private Boolean viewSalesReport;

    private Boolean viewShippingReport;

    private Boolean viewStockTakeReport;

    private Boolean viewTeamReport;

    private Boolean viewWarehouseInventoryReport;

    /**
     * These strings are the input keys read by the JsonObject constructor. Renaming a value here changes
     * which key is looked up, and the matching flag then silently stays false.
     */
    public static String CUSTOMERS = "customers";
    /**
     * The keys are static and not final, so every instance shares them and each constructor reads
     * their current values when it runs; assigning a new value changes lookups only for objects
     * built afterwards. JsonObject.has matches keys exactly, case included, so an input key such
     * as "manageShipping" or "Manage_Shipping" is not found and leaves manage shipping false.
     */
    public static String MANAGE_SHIPPING = "manage_shipping";
    public static String VIEW_WAREHOUSE_INVENTORY_REPORT = "view_warehouse_inventory_report";
    public static String VIEW_SALES_REPORT = "view_sales_report";
    public static String VIEW_REORDER_LEVELS_REPORT = "view_reorder_levels_report";
    public static String MANAGE_COLLECTION_MANIFESTS = "manage_collection_manifests";
    public static String VIEW_PRODUCT_REPORT = "view_product_report";
    public static String VIEW_TEAM_REPORT = "view_team_report";
    public static String VIEW_SHIPPING_REPORT = "view_shipping_report";
    public static String VIEW_STOCK_TAKE_REPORT = "view_stock_take_report";
    public static String MANAGE_PICKING_QUEUES = "manage_picking_queues";
    public static String VIEW_DASHBOARD_REPORT = "view_dashboard_report";
    public static String EDIT_CHANNELS = "edit_channels";
    public static String PICKING_CONFIGURATION = "picking_configuration";
    public static String EMAIL_TEMPLATES = "email_templates";
    public static String RULES = "rules";
    public static String EDIT_WAREHOUSES = "edit_warehouses";
    public static String ACCOUNTS = "accounts";
    public static String EDIT_DELIVERY_METHODS = "edit_delivery_methods";
    public static String MANAGE_PRINTING_TEMPLATES = "manage_printing_templates";
    public static String EDIT_USERS = "edit_users";
    public static String DELETE_PRODUCT = "delete_product";
    public static String MANAGE_PURCHASE_ORDERS = "manage_purchase_orders";
    public static String MANAGE_SUPPLIERS = "manage_suppliers";
    public static String MANUAL_STOCK_ADJUSTMENTS = "manual_stock_adjustments";
    /**
     * The list has 26 keys, one per field. Adding a key means adding its field, accessors, default
     * and key check as well.
     */
    public static String MANAGE_LISTINGS = "manage_listings";

    /**
     * Yields an instance with all 26 flags false and reads no input. The if guard lets the same
     * body run for a plain instance, where no context is injected, and for a Realm proxy subclass.
     * On a proxy, realm$injectObjectContext runs before the realmSet$ calls below, which Java
     * dispatches to the proxy's overrides.
     */
    public UserPermissions() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The defaults go through realmSet$ rather than through the fields, so on a proxy the
        // false values reach the proxy's setters. Their order differs from the field order and
        // from the key checks, which is harmless because each call writes a separate flag. What
        // matters is that none of the 26 is missing; on a plain instance a missing one would stay
        // null.
        realmSet$editChannels(false);
        realmSet$pickingConfiguration(false);
        realmSet$emailTemplates(false);
        realmSet$rules(false);
        realmSet$editWarehouses(false);
        realmSet$accounts(false);
        realmSet$editDeliveryMethods(false);
        realmSet$managePrintingTemplates(false);
        realmSet$editUsers(false);
        realmSet$customers(false);
        realmSet$manageShipping(false);
        realmSet$viewWarehouseInventoryReport(false);
        realmSet$viewSalesReport(false);
        realmSet$viewReorderLevelsReport(false);
        realmSet$manageCollectionManifests(false);
        realmSet$viewProductReport(false);
        realmSet$viewTeamReport(false);
        realmSet$viewShippingReport(false);
        realmSet$viewStockTakeReport(false);
        realmSet$managePickingQueues(false);
        realmSet$viewDashboardReport(false);
        realmSet$deleteProduct(false);
        realmSet$manageListings(false);
        realmSet$managePurchaseOrders(false);
        realmSet$manageSuppliers(false);
        realmSet$manualStockAdjustments(false);
    }

    /**
     * Every flag is first reset to false, and then overwritten only for keys where
     * jsonObject.has(key) holds. A key that is absent from the input therefore reads back as false,
     * never null.
     */
    public UserPermissions(JsonObject jsonObject) {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Same 26 defaults as the no-argument constructor, repeated because this constructor does
        // not delegate to it. They must run before the key checks below, or a later default would
        // overwrite a value read from the input. A null jsonObject gets past these lines and then
        // throws NullPointerException at the first has call.
        realmSet$editChannels(false);
        realmSet$pickingConfiguration(false);
        realmSet$emailTemplates(false);
        realmSet$rules(false);
        realmSet$editWarehouses(false);
        realmSet$accounts(false);
        realmSet$editDeliveryMethods(false);
        realmSet$managePrintingTemplates(false);
        realmSet$editUsers(false);
        realmSet$customers(false);
        realmSet$manageShipping(false);
        realmSet$viewWarehouseInventoryReport(false);
        realmSet$viewSalesReport(false);
        realmSet$viewReorderLevelsReport(false);
        realmSet$manageCollectionManifests(false);
        realmSet$viewProductReport(false);
        realmSet$viewTeamReport(false);
        realmSet$viewShippingReport(false);
        realmSet$viewStockTakeReport(false);
        realmSet$managePickingQueues(false);
        realmSet$viewDashboardReport(false);
        realmSet$deleteProduct(false);
        realmSet$manageListings(false);
        realmSet$managePurchaseOrders(false);
        realmSet$manageSuppliers(false);
        realmSet$manualStockAdjustments(false);
        // Whatever get(key).getAsBoolean() yields is stored as is. The defaults above only cover keys that fail
        // the has check, so they do not replace a null result here.
        if (jsonObject.has(CUSTOMERS)) {
            // getAsBoolean follows Gson's rules: a JSON true or false is taken directly, and any
            // other primitive goes through Boolean.parseBoolean of its string form. So
            // "customers": true and "customers": "TRUE" both give true, while "customers": 1 or
            // "yes" give false. A JSON null passes has, then getAsBoolean on JsonNull throws
            // UnsupportedOperationException and the constructor returns no object; a nested object
            // value throws the same way.
            realmSet$customers(jsonObject.get(CUSTOMERS).getAsBoolean());
        }
        // Each block checks one key and writes one flag, independent of the others. For input
        // {"customers": true, "rules": false, "extra": 5} the checks set customers to true and
        // rules to false. Every other flag keeps its false default, and "extra" is ignored because
        // no check names it.
        if (jsonObject.has(MANAGE_SHIPPING)) {
            realmSet$manageShipping(jsonObject.get(MANAGE_SHIPPING).getAsBoolean());
        }
        if (jsonObject.has(VIEW_WAREHOUSE_INVENTORY_REPORT)) {
            realmSet$viewWarehouseInventoryReport(jsonObject.get(VIEW_WAREHOUSE_INVENTORY_REPORT).getAsBoolean());
        }
        if (jsonObject.has(VIEW_SALES_REPORT)) {
            realmSet$viewSalesReport(jsonObject.get(VIEW_SALES_REPORT).getAsBoolean());
        }
        if (jsonObject.has(VIEW_REORDER_LEVELS_REPORT)) {
            realmSet$viewReorderLevelsReport(jsonObject.get(VIEW_REORDER_LEVELS_REPORT).getAsBoolean());
        }
        if (jsonObject.has(MANAGE_COLLECTION_MANIFESTS)) {
            realmSet$manageCollectionManifests(jsonObject.get(MANAGE_COLLECTION_MANIFESTS).getAsBoolean());
        }
        if (jsonObject.has(VIEW_PRODUCT_REPORT)) {
            realmSet$viewProductReport(jsonObject.get(VIEW_PRODUCT_REPORT).getAsBoolean());
        }
        if (jsonObject.has(VIEW_TEAM_REPORT)) {
            realmSet$viewTeamReport(jsonObject.get(VIEW_TEAM_REPORT).getAsBoolean());
        }
        if (jsonObject.has(VIEW_SHIPPING_REPORT)) {
            realmSet$viewShippingReport(jsonObject.get(VIEW_SHIPPING_REPORT).getAsBoolean());
        }
        if (jsonObject.has(VIEW_STOCK_TAKE_REPORT)) {
            realmSet$viewStockTakeReport(jsonObject.get(VIEW_STOCK_TAKE_REPORT).getAsBoolean());
        }
        if (jsonObject.has(MANAGE_PICKING_QUEUES)) {
            realmSet$managePickingQueues(jsonObject.get(MANAGE_PICKING_QUEUES).getAsBoolean());
        }
        if (jsonObject.has(VIEW_DASHBOARD_REPORT)) {
            realmSet$viewDashboardReport(jsonObject.get(VIEW_DASHBOARD_REPORT).getAsBoolean());
        }
        // For valid input the order of the checks does not change the result, since no two checks
        // write the same flag. It matters only on failure: the checks run top to bottom, so a bad
        // value under an earlier key throws before later keys are read.
        if (jsonObject.has(EDIT_CHANNELS)) {
            realmSet$editChannels(jsonObject.get(EDIT_CHANNELS).getAsBoolean());
        }
        if (jsonObject.has(PICKING_CONFIGURATION)) {
            realmSet$pickingConfiguration(jsonObject.get(PICKING_CONFIGURATION).getAsBoolean());
        }
        if (jsonObject.has(EMAIL_TEMPLATES)) {
            realmSet$emailTemplates(jsonObject.get(EMAIL_TEMPLATES).getAsBoolean());
        }
        if (jsonObject.has(RULES)) {
            realmSet$rules(jsonObject.get(RULES).getAsBoolean());
        }
        if (jsonObject.has(EDIT_WAREHOUSES)) {
            realmSet$editWarehouses(jsonObject.get(EDIT_WAREHOUSES).getAsBoolean());
        }
        if (jsonObject.has(ACCOUNTS)) {
            realmSet$accounts(jsonObject.get(ACCOUNTS).getAsBoolean());
        }
        if (jsonObject.has(EDIT_DELIVERY_METHODS)) {
            realmSet$editDeliveryMethods(jsonObject.get(EDIT_DELIVERY_METHODS).getAsBoolean());
        }
        if (jsonObject.has(MANAGE_PRINTING_TEMPLATES)) {
            realmSet$managePrintingTemplates(jsonObject.get(MANAGE_PRINTING_TEMPLATES).getAsBoolean());
        }
        if (jsonObject.has(EDIT_USERS)) {
            realmSet$editUsers(jsonObject.get(EDIT_USERS).getAsBoolean());
        }
        if (jsonObject.has(DELETE_PRODUCT)) {
            realmSet$deleteProduct(jsonObject.get(DELETE_PRODUCT).getAsBoolean());
        }
        if (jsonObject.has(MANAGE_LISTINGS)) {
            realmSet$manageListings(jsonObject.get(MANAGE_LISTINGS).getAsBoolean());
        }
        if (jsonObject.has(MANAGE_PURCHASE_ORDERS)) {
            realmSet$managePurchaseOrders(jsonObject.get(MANAGE_PURCHASE_ORDERS).getAsBoolean());
        }
        if (jsonObject.has(MANAGE_SUPPLIERS)) {
            realmSet$manageSuppliers(jsonObject.get(MANAGE_SUPPLIERS).getAsBoolean());
        }
        // After this last check, every flag holds either its false default or the value from the
        // input. A JsonObject keeps one value per key, so no flag is read twice.
        if (jsonObject.has(MANUAL_STOCK_ADJUSTMENTS)) {
            realmSet$manualStockAdjustments(jsonObject.get(MANUAL_STOCK_ADJUSTMENTS).getAsBoolean());
        }
    }

    /**
     * The public getters return the boxed value from realmGet$ rather than the field, so on a
     * Realm proxy they see whatever the proxy's override returns. For an object built by either
     * constructor and not changed afterwards, no getter returns null.
     */
    public Boolean getAccounts() {
        return realmGet$accounts();
    }

    public Boolean getCustomers() {
        return realmGet$customers();
    }

    public Boolean getDeleteProduct() {
        return realmGet$deleteProduct();
    }

    public Boolean getEditChannels() {
        return realmGet$editChannels();
    }

    public Boolean getEditDeliveryMethods() {
        return realmGet$editDeliveryMethods();
    }

    public Boolean getEditUsers() {
        return realmGet$editUsers();
    }

    public Boolean getEditWarehouses() {
        return realmGet$editWarehouses();
    }

    public Boolean getEmailTemplates() {
        return realmGet$emailTemplates();
    }

    public Boolean getManageCollectionManifests() {
        return realmGet$manageCollectionManifests();
    }

    public Boolean getManageListings() {
        return realmGet$manageListings();
    }

    public Boolean getManagePickingQueues() {
        return realmGet$managePickingQueues();
    }

    public Boolean getManagePrintingTemplates() {
        return realmGet$managePrintingTemplates();
    }

    public Boolean getManagePurchaseOrders() {
        return realmGet$managePurchaseOrders();
    }

    public Boolean getManageShipping() {
        return realmGet$manageShipping();
    }

    public Boolean getManageSuppliers() {
        return realmGet$manageSuppliers();
    }

    public Boolean getManualStockAdjustments() {
        return realmGet$manualStockAdjustments();
    }

    public Boolean getPickingConfiguration() {
        return realmGet$pickingConfiguration();
    }

    public Boolean getRules() {
        return realmGet$rules();
    }

    public Boolean getViewDashboardReport() {
        return realmGet$viewDashboardReport();
    }

    public Boolean getViewProductReport() {
        return realmGet$viewProductReport();
    }

    public Boolean getViewReorderLevelsReport() {
        return realmGet$viewReorderLevelsReport();
    }

    public Boolean getViewSalesReport() {
        return realmGet$viewSalesReport();
    }

    public Boolean getViewShippingReport() {
        return realmGet$viewShippingReport();
    }

    public Boolean getViewStockTakeReport() {
        return realmGet$viewStockTakeReport();
    }

    public Boolean getViewTeamReport() {
        return realmGet$viewTeamReport();
    }

    public Boolean getViewWarehouseInventoryReport() {
        return realmGet$viewWarehouseInventoryReport();
    }

    /**
     * The realmGet$ and realmSet$ pairs below implement the accessor interface that Realm
     * proxies override. Keep them as simple field access, and add a matching pair for any new
     * flag.
     */
    @Override
    public Boolean realmGet$accounts() {
        // A plain field read. For a non-proxy instance this field is the only storage for the
        // flag, so the getter, the setter and serialisation all see the same value.
        return this.accounts;
    }

    @Override
    public Boolean realmGet$customers() {
        return this.customers;
    }

    @Override
    public Boolean realmGet$deleteProduct() {
        return this.deleteProduct;
    }

    @Override
    public Boolean realmGet$editChannels() {
        return this.editChannels;
    }

    @Override
    public Boolean realmGet$editDeliveryMethods() {
        return this.editDeliveryMethods;
    }

    @Override
    public Boolean realmGet$editUsers() {
        return this.editUsers;
    }

    @Override
    public Boolean realmGet$editWarehouses() {
        return this.editWarehouses;
    }

    @Override
    public Boolean realmGet$emailTemplates() {
        return this.emailTemplates;
    }

    @Override
    public Boolean realmGet$manageCollectionManifests() {
        return this.manageCollectionManifests;
    }

    @Override
    public Boolean realmGet$manageListings() {
        return this.manageListings;
    }

    @Override
    public Boolean realmGet$managePickingQueues() {
        return this.managePickingQueues;
    }

    @Override
    public Boolean realmGet$managePrintingTemplates() {
        return this.managePrintingTemplates;
    }

    @Override
    public Boolean realmGet$managePurchaseOrders() {
        return this.managePurchaseOrders;
    }

    @Override
    public Boolean realmGet$manageShipping() {
        return this.manageShipping;
    }

    @Override
    public Boolean realmGet$manageSuppliers() {
        return this.manageSuppliers;
    }

    @Override
    public Boolean realmGet$manualStockAdjustments() {
        return this.manualStockAdjustments;
    }

    @Override
    public Boolean realmGet$pickingConfiguration() {
        return this.pickingConfiguration;
    }

    @Override
    public Boolean realmGet$rules() {
        return this.rules;
    }

    @Override
    public Boolean realmGet$viewDashboardReport() {
        return this.viewDashboardReport;
    }

    @Override
    public Boolean realmGet$viewProductReport() {
        return this.viewProductReport;
    }

    @Override
    public Boolean realmGet$viewReorderLevelsReport() {
        return this.viewReorderLevelsReport;
    }

    @Override
    public Boolean realmGet$viewSalesReport() {
        return this.viewSalesReport;
    }

    @Override
    public Boolean realmGet$viewShippingReport() {
        return this.viewShippingReport;
    }

    @Override
    public Boolean realmGet$viewStockTakeReport() {
        return this.viewStockTakeReport;
    }

    @Override
    public Boolean realmGet$viewTeamReport() {
        return this.viewTeamReport;
    }

    @Override
    public Boolean realmGet$viewWarehouseInventoryReport() {
        return this.viewWarehouseInventoryReport;
    }

    /**
     * The realmSet$ methods are public and store any Boolean, including null, without a check.
     * Both constructors also call them, so a check added to one setter applies to that flag's
     * default and to the value read from JSON as well as to later calls.
     */
    @Override
    public void realmSet$accounts(Boolean bool) {
        this.accounts = bool;
    }

    @Override
    public void realmSet$customers(Boolean bool) {
        this.customers = bool;
    }

    @Override
    public void realmSet$deleteProduct(Boolean bool) {
        this.deleteProduct = bool;
    }

    @Override
    public void realmSet$editChannels(Boolean bool) {
        this.editChannels = bool;
    }

    @Override
    public void realmSet$editDeliveryMethods(Boolean bool) {
        this.editDeliveryMethods = bool;
    }

    @Override
    public void realmSet$editUsers(Boolean bool) {
        this.editUsers = bool;
    }

    @Override
    public void realmSet$editWarehouses(Boolean bool) {
        this.editWarehouses = bool;
    }

    @Override
    public void realmSet$emailTemplates(Boolean bool) {
        this.emailTemplates = bool;
    }

    @Override
    public void realmSet$manageCollectionManifests(Boolean bool) {
        this.manageCollectionManifests = bool;
    }

    @Override
    public void realmSet$manageListings(Boolean bool) {
        this.manageListings = bool;
    }

    @Override
    public void realmSet$managePickingQueues(Boolean bool) {
        this.managePickingQueues = bool;
    }

    @Override
    public void realmSet$managePrintingTemplates(Boolean bool) {
        this.managePrintingTemplates = bool;
    }

    @Override
    public void realmSet$managePurchaseOrders(Boolean bool) {
        this.managePurchaseOrders = bool;
    }

    @Override
    public void realmSet$manageShipping(Boolean bool) {
        this.manageShipping = bool;
    }

    @Override
    public void realmSet$manageSuppliers(Boolean bool) {
        this.manageSuppliers = bool;
    }

    @Override
    public void realmSet$manualStockAdjustments(Boolean bool) {
        this.manualStockAdjustments = bool;
    }

    @Override
    public void realmSet$pickingConfiguration(Boolean bool) {
        this.pickingConfiguration = bool;
    }

    @Override
    public void realmSet$rules(Boolean bool) {
        this.rules = bool;
    }

    @Override
    public void realmSet$viewDashboardReport(Boolean bool) {
        this.viewDashboardReport = bool;
    }

    @Override
    public void realmSet$viewProductReport(Boolean bool) {
        this.viewProductReport = bool;
    }

    @Override
    public void realmSet$viewReorderLevelsReport(Boolean bool) {
        this.viewReorderLevelsReport = bool;
    }

    @Override
    public void realmSet$viewSalesReport(Boolean bool) {
        this.viewSalesReport = bool;
    }

    @Override
    public void realmSet$viewShippingReport(Boolean bool) {
        this.viewShippingReport = bool;
    }

    @Override
    public void realmSet$viewStockTakeReport(Boolean bool) {
        this.viewStockTakeReport = bool;
    }

    @Override
    public void realmSet$viewTeamReport(Boolean bool) {
        this.viewTeamReport = bool;
    }

    @Override
    public void realmSet$viewWarehouseInventoryReport(Boolean bool) {
        // Like the other setters, this one stores the reference as given. Boolean values are
        // immutable, so sharing one instance between objects cannot carry a later change from one
        // to the other.
        this.viewWarehouseInventoryReport = bool;
    }
}
