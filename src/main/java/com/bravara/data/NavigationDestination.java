/*
 * Maps each navigation target to the view id that opens it, the string resource for its title, the
 * fragment class to show, and whether that fragment goes onto the back stack. Callers resolve a
 * destination from a clicked view id or from a fragment class, and they ask for a screen title by
 * fragment class. All three lookups scan values() in declaration order and stop at the first
 * match. Where entries share a key, the earlier one wins.
 */
package com.bravara.data;

import android.text.TextUtils;

import com.bravara.R;

import account.AccountFragment;

import bookingin.BookingInFragment;

import common.BaseFragment;
import common.CustomerDetailsFragment;
import common.HelpFragment;
import common.SelectTagsFragment;

import dashboard.DashboardFragment;

import orders.NewOrderFragment;
import orders.OrderDetailsFragment;
import orders.OrdersFragment;

import picking.PickingFragment;

import pickingintro.PickingIntroFragment;

import products.ProductsFragment;
import products.SelectProductsFragment;

import stocktake.StockTakeFragment;

import aa.ResourceHelper;

public enum NavigationDestination {

    DASHBOARD(R.id.ib_dashboard, R.string.title_dashboard, DashboardFragment.class, false),
    ORDERS(R.id.ib_orders, R.string.title_orders, OrdersFragment.class, false),
    PRODUCTS(R.id.ib_products, R.string.title_inventory, ProductsFragment.class, false),
    NEW_ORDER(R.id.ib_newOrder, R.string.title_new_order,
            NewOrderFragment.class, true),
    NEW_ORDER_MENU(R.id.ib_newOrder, R.string.title_new_order,
            NewOrderFragment.class, true),
    ORDER_DETAILS(R.id.ib_newOrder, R.string.title_new_order,
            OrderDetailsFragment.class, true),
    BOOKING_IN(R.id.ib_booking_in, R.string.title_booking_in, BookingInFragment.class, false),
    STOCK_TAKE(R.id.ib_stock_take, R.string.title_start_stock_take, StockTakeFragment.class, false),
    ACCOUNT(R.id.img_drawer_user, R.string.title_account, AccountFragment.class, false),
    ACCOUNT2(R.id.txt_drawer_name, R.string.title_account, AccountFragment.class, false),
    HELP(R.id.ib_help, R.string.title_help, HelpFragment.class, false),
    /**
     * SIGN_OUT has no title (-1) and no fragment class, so a view-id lookup is the only way to
     * reach it usefully; a class lookup with null matches it.
     */
    SIGN_OUT(R.id.txt_sign_out, -1, null, false),
    PICKING(R.id.ib_picking, R.string.title_select_picking, PickingFragment.class, false),
    PICKING_INTRO(R.id.ib_picking, R.string.title_picking, PickingIntroFragment.class, false),
    SELECT_PRODUCTS(R.id.ib_picking, R.string.title_select_products,
            SelectProductsFragment.class, true),
    SELECT_TAGS(R.id.ib_picking, R.string.title_select_tags,
            SelectTagsFragment.class, true),
    CUSTOMER_DETAILS(R.id.ib_picking, R.string.title_customer_details,
            CustomerDetailsFragment.class, true);

    /**
     * This id is not unique: ib_newOrder is shared by three entries and ib_picking by five.
     */
    public final int resId;
    public final int titleResId;
    public Class clazz;
    public final boolean addToBackStack;

    NavigationDestination(int resId, int titleResId, Class<? extends BaseFragment> clazz,
                          boolean addToBackStack) {
        this.resId = resId;
        this.titleResId = titleResId;
        this.clazz = clazz;
        this.addToBackStack = addToBackStack;
    }

    /**
     * Returns null for an unknown id. For a shared id the first declared entry wins, so
     * R.id.ib_picking always yields PICKING and never the later picking screens.
     */
    public static NavigationDestination findItemByResId(int id) {
        for (NavigationDestination e : NavigationDestination.values()) {
            if (e.resId == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Classes are compared by identity, so a subclass of a listed fragment finds nothing.
     * NewOrderFragment resolves to NEW_ORDER and AccountFragment to ACCOUNT, the earlier entry of
     * each pair.
     */
    public static NavigationDestination findItemByClass(Class<? extends BaseFragment> fragmentClass) {
        for (NavigationDestination e : NavigationDestination.values()) {
            if (e.clazz == fragmentClass) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns the title text itself, never null: an empty string when no title is found.
     */
    public static String findTitleByClass(Class<? extends BaseFragment> fragmentClass) {
        // title stays null when no entry has this class. The two checks below then supply the
        // stock-take and picking-intro titles whenever the lookup left the title empty.
        String title = null;
        for (NavigationDestination e : NavigationDestination.values()) {
            if (e.clazz == fragmentClass) {
                title = ResourceHelper.getString(e.titleResId);
                break;
            }
        }
        if (TextUtils.isEmpty(title) && fragmentClass == StockTakeFragment.class) {
            title = ResourceHelper.getString(R.string.title_start_stock_take);
        }
        if (TextUtils.isEmpty(title) && fragmentClass == PickingIntroFragment.class) {
            title = ResourceHelper.getString(R.string.title_picking);
        }
        return TextUtils.isEmpty(title) ? "" : title;
    }
}
