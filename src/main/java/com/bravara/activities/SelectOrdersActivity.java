/*
 * Shows a paged list of orders that can be picked, narrowed by status, tags, warehouse and pick
 * status, and turns a chosen set of orders, or the whole filter, into a picking group that opens
 * BatchPickingActivity. onCreate runs restoreState, bindViews, setupToolBar and initData in that
 * order, so the warehouse id and any restored orders are ready before the adapter is built.
 * Refresh, warehouse change, filter change and load-more all go through loadOrders, which shares
 * the orders list, the currentPage/totalPages counters and the in-flight ordersCall. When
 * load-more is switched off after an error, a scroll listener switches it back on once the user
 * scrolls up.
 */
package com.bravara.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.bravara.R;
import com.bravara.app.BravaraApp;
import com.bravara.data.Tag;
import com.bravara.data.Warehouse;
import com.bravara.data.batchPicking.PickingGroup;
import com.bravara.data.order.OrderFilter;
import com.bravara.data.order.OrderSelectList;
import com.bravara.data.user.UserData;
import com.bravara.views.DropdownView;
import com.bravara.views.ErrorDialog.ErrorType;
import com.bravara.views.ToolBar;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import ka.PopupAdapter;
import adapters.SelectOrdersAdapter;

import api.PickingApi;

import qa.OrderStatus;

import helpers.DatabaseInit;
import hb.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import state.StateHolderFragment;

import aa.ResourceHelper;

import widgets.CustomLoadMoreView;

public class SelectOrdersActivity extends BaseActivity implements View.OnClickListener, SelectOrdersAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Tag passed to every Logger call in this activity.
     */
    private final String logTag = "SelectOrdersActivity";
    /**
     * Attached only by stopLoadMore; built in the constructor so its posted Runnable can remove
     * this same listener from the RecyclerView.
     */
    private final RecyclerView.OnScrollListener scrollListener;

    /**
     * Chosen in restoreState, then possibly replaced by the only warehouse or a dropdown choice;
     * passed to the adapter and to both picking-group requests.
     */
    private long warehouseId;
    /**
     * Index of the last page requested, starting at 1; the server's page header overwrites it
     * after each response.
     */
    private int currentPage = 1;
    private OrderFilter orderFilter;
    /**
     * Every page loaded so far, in order; reloadOrders and restoreState replace the list object,
     * and the adapter receives it through setOrders.
     */
    private ArrayList<OrderSelectList> orders = new ArrayList<>();
    /**
     * The request in flight, or null; loadOrders cancels it before starting a new one so only the
     * latest request updates the list.
     */
    private Call<List<OrderSelectList>> ordersCall;
    /**
     * Sum of the vertical scroll deltas while the listener is attached; negative values mean
     * upward scrolling.
     */
    private int scrollDistance = 0;
    /**
     * Page count from the server's header; loadOrders sets it to 1 until the first response
     * arrives.
     */
    private int totalPages;

    private ToolBar toolBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DropdownView<Warehouse> warehouseDropdown;
    private RecyclerView recyclerView;
    private Button pickButton;
    private HorizontalScrollView filterScrollView;
    private ChipGroup tagChipGroup;
    private LinearLayoutManager layoutManager;
    private SelectOrdersAdapter orderAdapter;
    /**
     * Set only by the toolbar's middle toggle; while true the pick button creates a group from the
     * whole filter instead of from the selected ids.
     */
    private Boolean selectAll = false;

    public SelectOrdersActivity() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: upward moves of -4 and then -7 add up to -11, which passes the -10
                // threshold on the second event.
                scrollDistance += dy;

                // Scrolling back up re-enables loading more pages
                if (scrollDistance <= -10) {
                    // Posted, so the adapter and listener changes run after this scroll callback
                    // has returned.
                    SelectOrdersActivity.this.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reset so the next time stopLoadMore attaches the listener, it starts
                            // counting from zero.
                            scrollDistance = 0;
                            orderAdapter.getLoadMoreModule().setEnableLoadMore(true);
                            orderAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
                            orderAdapter.getLoadMoreModule().setOnLoadMoreListener(SelectOrdersActivity.this);
                            // Removing itself means each stopLoadMore call arms the re-enable step
                            // only once.
                            SelectOrdersActivity.this.recyclerView.removeOnScrollListener(scrollListener);
                        }
                    });
                }
            }
        };
    }

    /**
     * Turns the adapter's load more off and adds the scroll listener; the listener's upward-scroll
     * block later turns it on again and removes itself again.
     */
    private void stopLoadMore() {
        orderAdapter.getLoadMoreModule().setEnableLoadMore(false);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Determines if there are more pages of order data available to load from the server.
     *
     * @return True if there are more pages of data available from the server, false otherwise.
     */
    private boolean hasMorePages() {

        // Example: after page 2 of 5 this is true; after page 5 of 5 it is false, and a next-page
        // request stops early.
        return currentPage < totalPages;
    }

    /**
     * Stops both the pull-to-refresh spinner and the loading dialog, and does nothing for one that
     * isn't showing.
     */
    private void hideLoading() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (isLoadingShown()) hideLoadingDialog();
    }

    /**
     * Asks the server for a "pick_to_pile" picking group built from the filter's status names and
     * tags rather than from order ids. On success it opens BatchPickingActivity with request code
     * 1017, and onActivityResult then closes this screen.
     */
    private void pickAllByFilter() {
        hideLoading();

        // With no session and a live activity, the connection error dialog is shown and no request
        // is sent.
        if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
            showErrorDialog(ErrorType.INTERNET_CONNECTION);
            return;
        }
        showLoadingDialog();

        PickingApi.createPickingGroupByFilter(warehouseId, orderFilter.getOrderStatusNames(), orderFilter.getTags(), "pick_to_pile", new Callback<PickingGroup>() {
            @Override
            public void onResponse(Call<PickingGroup> call, Response<PickingGroup> response) {
                hideLoading();
                // Returns after hiding the loader so nothing is started from an activity that has
                // already gone.
                if (isActivityDestroyed()) return;

                Logger.debug(logTag, String.valueOf(response.body()));
                Intent bpIntent = new Intent(SelectOrdersActivity.this, BatchPickingActivity.class);
                Bundle b = new Bundle();
                // The group goes to the next screen serialized under "EXTRA_PICKING_GROUP".
                b.putSerializable("EXTRA_PICKING_GROUP", response.body());
                bpIntent.putExtras(b);
                startActivityForResult(bpIntent, 1017, null);
            }

            @Override
            public void onFailure(Call<PickingGroup> call, Throwable error) {
                hideLoading();
                if (isActivityDestroyed()) return;

                String errorMessage = ResourceHelper.getString(R.string.dialog_bp_retrieve_error_title);
                try {
                    // The throwable's message is read as JSON of the form
                    // {"error_messages":{"picking_group":["text"]}}; the first entry, such as
                    // "text", replaces the default title. If parsing fails or a key is missing,
                    // the default is kept.
                    JSONObject json = new JSONObject(error.getMessage());
                    if (!json.isNull("error_messages")) {
                        json = json.getJSONObject("error_messages");
                        if (!json.isNull("picking_group") &&
                                json.getJSONArray("picking_group") != null &&
                                json.getJSONArray("picking_group").length() > 0) {

                            errorMessage = json.getJSONArray("picking_group").getString(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(logTag, e);
                }

                // Shown on every failure, with either the server's text or the default message.
                getDialogManager().showDialog(
                        ResourceHelper.getString(R.string.dialog_error),
                        errorMessage,
                        null, null, null, null, null, null, true);
            }
        });
    }

    /**
     * Entry point for the first load and for swipe-to-refresh: it checks the session, swaps in a
     * fresh list and loads page 1.
     */
    public void reloadOrders(boolean showLoading) {

        if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
            showErrorDialog(ErrorType.INTERNET_CONNECTION);
            hideLoading();
            return;
        }

        // Worked out before the list is replaced: true when nothing had been loaded, and passed on
        // as loadOrders' first argument.
        boolean showNotFoundMessage = orders == null || orders.size() < 1;
        orders = new ArrayList<>();
        loadOrders(showNotFoundMessage, showLoading, true);
    }

    /**
     * Builds the group from the ids of the orders ticked in the adapter; with none ticked it
     * returns before touching any dialog. Its success and failure handling matches
     * pickAllByFilter.
     */
    private void pickSelectedOrders() {
        ArrayList<Long> selectedOrders = new ArrayList<>();
        for (OrderSelectList order : orderAdapter.getSelectedOrders()) {
            selectedOrders.add(order.getId());
        }
        if (selectedOrders.size() == 0) return;

        hideLoading();

        if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
            showErrorDialog(ErrorType.INTERNET_CONNECTION);
            return;
        }
        showLoadingDialog();

        PickingApi.createPickingGroup(warehouseId, selectedOrders, "pick_to_pile", new Callback<PickingGroup>() {
            @Override
            public void onResponse(Call<PickingGroup> call, Response<PickingGroup> response) {
                hideLoading();
                if (isActivityDestroyed()) return;

                Logger.debug(logTag, String.valueOf(response.body()));
                Intent bpIntent = new Intent(SelectOrdersActivity.this, BatchPickingActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("EXTRA_PICKING_GROUP", response.body());
                bpIntent.putExtras(b);
                startActivityForResult(bpIntent, 1017, null);
            }

            @Override
            public void onFailure(Call<PickingGroup> call, Throwable error) {
                hideLoading();
                if (isActivityDestroyed()) return;

                String errorMessage = ResourceHelper.getString(R.string.dialog_bp_retrieve_error_title);
                try {
                    JSONObject json = new JSONObject(error.getMessage());
                    if (!json.isNull("error_messages")) {
                        json = json.getJSONObject("error_messages");
                        if (!json.isNull("picking_group") &&
                                json.getJSONArray("picking_group") != null &&
                                json.getJSONArray("picking_group").length() > 0) {

                            errorMessage = json.getJSONArray("picking_group").getString(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(logTag, e);
                }

                getDialogManager().showDialog(
                        ResourceHelper.getString(R.string.dialog_error),
                        errorMessage,
                        null, null, null, null, null, null, true);
            }
        });
    }

    /**
     * Reads the warehouses from the local database and either shows a dropdown of them or hides it
     * and keeps a fixed warehouse id.
     */
    private void setupWarehouseDropdown() {
        List<Warehouse> warehouses = DatabaseInit.getWarehouses();

        // With only one warehouse the dropdown is hidden and that warehouse's id is used; with none
        // it is hidden and the id restoreState chose stays.
        if (warehouses.size() <= 1) {
            warehouseDropdown.setVisibility(View.GONE);
            if (warehouses.size() == 1) warehouseId = warehouses.get(0).getId();
            return;
        }

        warehouseDropdown.setVisibility(View.VISIBLE);
        warehouseDropdown.setPopupWindowAdapter(new PopupAdapter<>(warehouses, PopupAdapter.ItemType.WAREHOUSE_BLUE));

        // Preselects the warehouse chosen in restoreState or taken from saved state.
        warehouseDropdown.selectItem(DatabaseInit.getWarehouseById(warehouseId));

        warehouseDropdown.setOnDropdownItemClickListener(new PopupAdapter.OnItemClickListener<Warehouse>() {
            @Override
            public void onItemSelected(int position, Warehouse dropdownItem, PopupAdapter.ItemType popupItemDecorator) {
                // A new choice updates the adapter, narrows the filter to just that warehouse, and
                // reloads from page 1 with the loading dialog.
                warehouseId = dropdownItem.getId();
                orderAdapter.setWarehouseId(warehouseId);
                orderFilter.setWarehouses(new ArrayList<>(Arrays.asList(warehouseId)));
                loadOrders(false, true, true);
            }
        });
    }

    /**
     * Wires the swipe refresh and the adapter to this activity's callbacks; the adapter wraps the
     * current orders list and warehouse id, so it must run after restoreState and
     * setupWarehouseDropdown.
     */
    private void setupRecyclerView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.main_blue, R.color.main_blue, R.color.main_blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Inflated against the RecyclerView's parent for layout parameters but not attached
        // (false); the adapter shows it when it has no rows.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, (ViewGroup) recyclerView.getParent(), false);

        orderAdapter = new SelectOrdersAdapter(orders, warehouseId);
        orderAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        orderAdapter.setEmptyView(emptyView);
        // Reaching the list end calls onLoadMore, which asks for the next page.
        orderAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        orderAdapter.setListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(orderAdapter);
    }

    /**
     * Both buttons report to onClick on this activity: the right one opens the filter screen and
     * the middle one toggles select-all.
     */
    private void setupToolBar() {
        toolBar.setBackButton(false);
        toolBar.setTitle(R.string.title_select_orders);
        toolBar.setRightButton(this, R.drawable.ic_filter, true);
        toolBar.setMiddleButton(this, R.drawable.ic_checkbox_select, true);
    }

    private void initData() {
        // A filter from the intent keeps its tags and warehouses, but the next two lines always
        // overwrite its pick status and statuses.
        if (orderFilter == null) orderFilter = new OrderFilter();
        orderFilter.setPickStatus("unpicked");
        orderFilter.setOrderStatuses(new ArrayList<>(Collections.singletonList(OrderStatus.READY_TO_SHIP)));

        setupWarehouseDropdown();
        setupRecyclerView();

        // Load data on runloop
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (orders.isEmpty()) {
                    reloadOrders(true);
                }
            }
        });

        // Built last, after the filter defaults above are in place.
        rebuildFilterChips();
    }

    /**
     * Hides the chip row only when all four filter parts are empty; because initData sets a pick
     * status, the row stays visible until a filter without one comes back from the filter screen.
     */
    private void updateFilterVisibility() {
        if (orderFilter.getOrderStatuses().size() == 0 &&
                orderFilter.getTags().size() == 0 &&
                orderFilter.getWarehouses().size() == 0 &&
                orderFilter.getPickStatus() == null) {
            filterScrollView.setVisibility(View.GONE);
        } else {
            filterScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every chip from the filter in this order: one per status, one for the pick status,
     * then one per tag. Only tag chips have a close icon, and each chip carries its OrderStatus or
     * Tag as its view tag.
     */
    private void rebuildFilterChips() {
        tagChipGroup.removeAllViews();
        for (OrderStatus status : orderFilter.getOrderStatuses()) {
            Chip chip = new Chip(SelectOrdersActivity.this, null, R.style.Widget_MaterialComponents_Chip_Action) ;
            chip.setText(ResourceHelper.getString(status.titleResId));
            chip.setCloseIconVisible(false);
            chip.setChipStrokeColorResource(R.color.main_gray);
            chip.setChipStrokeWidth(1);
            chip.setChipBackgroundColorResource(R.color.main_white);
            chip.setTextAppearanceResource(R.style.TextViewSubMain_DarkBlue_Bold);
            chip.setTag(status);

            tagChipGroup.addView(chip);
        }
        if (orderFilter.getPickStatus() != null) {
            Chip chip = new Chip(SelectOrdersActivity.this, null, R.style.Widget_MaterialComponents_Chip_Action);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            chip.setCloseIconVisible(false);
            chip.setChipStrokeColorResource(R.color.main_gray);
            chip.setChipStrokeWidth(1);
            chip.setChipBackgroundColorResource(R.color.main_white);
            // Only "picked", "in_progress" and "unpicked" get a label and icon; any other value
            // adds a chip with neither.
            switch (orderFilter.getPickStatus()) {
                case "picked":
                    chip.setText(ResourceHelper.getString(R.string.picked));
                    chip.setChipIcon(ResourceHelper.getDrawable(R.drawable.ic_picking_success));
                    chip.setChipIconTintResource(R.color.booking_green_dark);
                    break;
                case "in_progress":
                    chip.setText(ResourceHelper.getString(R.string.picking_in_progress));
                    chip.setChipIcon(ResourceHelper.getDrawable(R.drawable.ic_picking_in_progress));
                    chip.setChipIconTintResource(R.color.select_colors_orange);
                    break;
                case "unpicked":
                    chip.setText(ResourceHelper.getString(R.string.not_picked));
                    chip.setChipIcon(ResourceHelper.getDrawable(R.drawable.ic_picking_not_picked));
                    chip.setChipIconTintResource(R.color.select_colors_red);
                    break;
            }
            tagChipGroup.addView(chip);
        }
        for (Tag tag : orderFilter.getTags()) {
            Chip chip = new Chip(SelectOrdersActivity.this, null, R.style.Widget_MaterialComponents_Chip_Action);
            chip.setText(tag.getName());
            chip.setCloseIconVisible(true);
            chip.setCloseIconTintResource(R.color.main_gray);
            chip.setChipStrokeColorResource(R.color.main_gray);
            chip.setChipStrokeWidth(1);
            chip.setChipBackgroundColorResource(R.color.main_white);
            chip.setTextAppearanceResource(R.style.TextViewSubMain_DarkBlue_Bold);

            // mutate() gives this chip its own copy of the drawable's state, so tinting it with
            // the tag's colour leaves other uses of the drawable unchanged.
            Drawable colourDrawable = ContextCompat.getDrawable(SelectOrdersActivity.this, R.drawable.bg_circle_tag).mutate();
            colourDrawable.setColorFilter(tag.getColourInt(), PorterDuff.Mode.SRC_ATOP);
            chip.setChipIcon(colourDrawable);

            chip.setTag(tag);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the Tag stored on the chip from the filter, drops the chip and
                    // reloads from page 1.
                    Chip tagChip = (Chip) view;
                    Tag tag = (Tag) tagChip.getTag();
                    ArrayList<Tag> tags = orderFilter.getTags();
                    tags.remove(tag);
                    orderFilter.setTags(tags);

                    tagChipGroup.removeView(tagChip);
                    // This check looks only at statuses and tags.
                    if (orderFilter.getOrderStatuses().size() == 0 && orderFilter.getTags().size() == 0) {
                        filterScrollView.setVisibility(View.GONE);
                    } else {
                        filterScrollView.setVisibility(View.VISIBLE);
                    }

                    loadOrders(true, true, true);
                }
            });
            tagChipGroup.addView(chip);
        }
        updateFilterVisibility();
    }

    /**
     * Example: with 3 selected, the plural resource is chosen for quantity 3 and also formatted
     * with 3, and the button turns blue; with 0 it returns to the grey "Pick orders" state.
     */
    private void updatePickButton(int numSelected) {
        if (numSelected == 0) {
            pickButton.setText("Pick orders");
            pickButton.setBackgroundColor(ResourceHelper.getColor(R.color.main_gray));
            pickButton.setTextColor(Color.parseColor("#1b2126"));
        } else {
            pickButton.setText(ResourceHelper.getQuantityString(R.plurals.title_selected_items, numSelected, numSelected));
            pickButton.setBackgroundColor(ResourceHelper.getColor(R.color.main_blue));
            pickButton.setTextColor(ResourceHelper.getColor(R.color.main_white));
        }
    }

    /**
     * Must run before setupToolBar and initData, which use these views; only the pick button gets
     * its click listener here.
     */
    private void bindViews() {
        toolBar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.srl_select_orders);
        warehouseDropdown = findViewById(R.id.dv_select_orders);
        recyclerView = findViewById(R.id.rv_select_orders);
        pickButton = findViewById(R.id.nextButton);
        pickButton.setOnClickListener(this);
        filterScrollView = findViewById(R.id.filterScrollView);
        tagChipGroup = findViewById(R.id.tag_chip_group);
    }

    /**
     * Loads order data from an API and adds it to the list of orders.
     *
     * @param isShowNotFoundMessage Currently unused.
     * @param showLoading           A boolean indicating whether to show a loading indicator while the API call is running.
     * @param getFirstPage          A boolean indicating whether to retrieve the first page of orders from the API, or to load the next page if we already have some orders.
     */
    private void loadOrders(final boolean isShowNotFoundMessage, boolean showLoading, boolean getFirstPage) {

        // Without a session, load-more is switched off if it was on, so scrolling up can turn it
        // back on later, and the connection error is shown.
        if (!BravaraApp.hasSession() && !isActivityDestroyed()) {
            hideLoading();
            if (orderAdapter.getLoadMoreModule().isEnableLoadMore()) stopLoadMore();
            showErrorDialog(ErrorType.INTERNET_CONNECTION);
            return;
        }

        // The dialog is shown only when the caller asks for it and it isn't already up; load-more
        // and swipe refresh pass false because they have their own indicators.
        if (showLoading && !isLoadingShown()) showLoadingDialog();
        // Cancelled before the page counters change; the cancelled call's onFailure returns early
        // on isCanceled, so it leaves the counters alone.
        if (ordersCall != null) ordersCall.cancel();

        if (!getFirstPage && !hasMorePages()) return;

        // Example: for page 1, currentPage goes 0 then 1 with totalPages 1; for a next page after
        // page 2 of 5, it goes to 3.
        if (getFirstPage) {
            // Return to and load the first page
            currentPage = 0;
            totalPages = 1;
            orders.clear();
        }
        currentPage++;

        // Empty parts are sent as null, so the request carries no value for that part of the
        // filter.
        ArrayList<OrderStatus> orderStatuses = orderFilter.getOrderStatuses().size() > 0 ? orderFilter.getOrderStatuses() : null;
        ArrayList<Tag> tags = orderFilter.getTags().size() > 0 ? orderFilter.getTags() : null;
        ArrayList<Long> warehouses = orderFilter.getWarehouses().size() > 0 ? orderFilter.getWarehouses() : null;

        ordersCall = PickingApi.getSelectableOrders(currentPage, orderStatuses, tags, warehouses, orderFilter.getPickStatus(), new Callback<List<OrderSelectList>>() {
            @Override
            public void onResponse(Call<List<OrderSelectList>> call, Response<List<OrderSelectList>> response) {
                if (isActivityDestroyed()) return;

                // Cleared only when this response belongs to the latest request.
                if (call.equals(ordersCall)) ordersCall = null;
                hideLoading();

                // An error status or an empty body brings no page: it is handled as a failure.
                if (response.body() == null) {
                    onFailure(call, new IOException(ResourceHelper.getString(R.string.title_error_server)));
                    return;
                }

                // The server's headers set both counters; x-page-index 2 and x-total-pages-count 5
                // leave more pages to load.
                currentPage = Integer.parseInt(response.headers().get("x-page-index"));
                totalPages = Integer.parseInt(response.headers().get("x-total-pages-count"));

                List<OrderSelectList> pageOfOrders = response.body();
                // Appended, so the list grows page by page until reloadOrders or a first-page load
                // clears it.
                orders.addAll(pageOfOrders);

                // loadMoreEnd() is called on the last page and loadMoreComplete() when more pages
                // remain.
                if (pageOfOrders != null) {
                    // The whole accumulated list is handed over again, not just the new page.
                    orderAdapter.setOrders(orders, warehouseId);
                    if (currentPage >= totalPages) {
                        orderAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        orderAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<OrderSelectList>> call, Throwable error) {
                // A cancelled call was replaced by a newer request, so it is ignored without
                // changing the counters or showing an error.
                if (isActivityDestroyed() || call.isCanceled()) return;
                if (call.equals(ordersCall)) ordersCall = null;
                // The page asked for did not come, so a retry asks for it again.
                currentPage--;
                // If more pages remain, this calls stopLoadMore() before the error is
                // handled.
                if (hasMorePages()) stopLoadMore();
                // Passes the refresh layout along with the error to handleRequestError.
                handleRequestError(call, error, swipeRefreshLayout);
            }
        });
    }

    /**
     * Takes the filter from the intent when one is given; otherwise it stays null until initData
     * creates a default. Saved state supplies the warehouse, orders and paging; without it, the
     * warehouse comes from the user's default, then the first stored warehouse, then 0.
     */
    private void restoreState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra("KEY_ORDER_FILTER")) {
            orderFilter = (OrderFilter) intent.getSerializableExtra("KEY_ORDER_FILTER");
        }

        if (savedInstanceState != null) {
            warehouseId = savedInstanceState.getLong("EXTRA_SELECT_ORDERS_WAREHOUSE_ID");
            orders = savedInstanceState.getParcelableArrayList("EXTRA_SELECT_ORDERS_ORDERS_LIST");
            currentPage = savedInstanceState.getInt("EXTRA_SELECT_ORDERS_CURRENT_PAGE");
            totalPages = savedInstanceState.getInt("EXTRA_SELECT_ORDERS_TOTAL_PAGES");

        } else {
            UserData userData = DatabaseInit.getUserData();
            warehouseId = (userData != null && DatabaseInit.getUserData().getDefaultWarehouseId() != null) ? DatabaseInit.getUserData().getDefaultWarehouseId() : 0;
            if (warehouseId == 0)
                warehouseId = DatabaseInit.getWarehouses().size() > 0 ? DatabaseInit.getWarehouses().first().getId() : 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the result code is checked, so coming back from batch picking closes this
        // screen on any result.
        if (requestCode == 1017) {
            // Batch picking screen returned: close this screen as well.
            finish();
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1005:
                // Replace matching orders with their updated copies.
                List<OrderSelectList> recalledOrders = (ArrayList<OrderSelectList>) ((BravaraApp) getApplication()).getUserSession();

                if (recalledOrders != null) {
                    for (OrderSelectList order : orders) {
                        if (recalledOrders.contains(order)) {
                            OrderSelectList recalledOrder = recalledOrders.remove(recalledOrders.indexOf(order));
                            orders.set(orders.indexOf(order), recalledOrder);
                        }
                    }
                    orderAdapter.setOrders(orders, warehouseId);

                } else {
                    // With no updated list available, the screen closes.
                    finish();
                }
                break;
            case 1016:
                // Rebuilds the chips from the returned filter and then posts a first-page reload
                // with the loading dialog.
                orderFilter = (OrderFilter) data.getSerializableExtra("KEY_ORDER_FILTER");
                rebuildFilterChips();

                // Load data on runloop
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadOrders(false, true, true);
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two toolbar buttons and the pick button, told apart by view id.
        switch (v.getId()) {
            case R.id.btn_toolbar_right:
                Intent filterIntent = new Intent(SelectOrdersActivity.this, SelectOrderFilterActivity.class);
                // Sends the current filter along with two option flags read by
                // SelectOrderFilterActivity; its result returns under request code 1016.
                filterIntent.putExtra("KEY_ORDER_FILTER", orderFilter);
                filterIntent.putExtra("KEY_PICK_PRODUCT_SHOULD_SHOW_MAX_CAMERA", true);
                filterIntent.putExtra("KEY_ORDER_FILTER_TAGS_ONLY", true);
                startActivityForResult(filterIntent, 1016, null);
                break;
            case R.id.btn_toolbar_middle:
                // The toggle does nothing while the list is empty.
                if (orderAdapter.getData().size() <= 0) return;

                // Turning it on relabels the pick button and selects every row through the
                // adapter; a later onSelectionChanged call sets the flag back to false.
                selectAll = !selectAll;
                if (selectAll) {
                    pickButton.setText("Pick all items matching the filter");
                    orderAdapter.selectAll();
                } else {
                    orderAdapter.clearSelection();
                }
                break;
            case R.id.nextButton:
                // In select-all mode the server builds the group from the filter's statuses and
                // tags rather than from the rows loaded here.
                if (selectAll) {
                    pickAllByFilter();
                } else if (orderAdapter.getData().size() > 0) {
                    pickSelectedOrders();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate brings back the retained holder from the system bundle, so the holder is
        // looked up after it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_orders);

        // Restores from the holder fragment's bundle rather than from savedInstanceState, because
        // the order list is stored only in the holder.
        restoreState(StateHolderFragment.getInstance(getFragmentManager()).getSavedState());
        bindViews();
        setupToolBar();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Brings the pick button back in line with the adapter's selection, for example after
        // returning from another screen.
        updatePickButton(orderAdapter.getSelectedCount());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones restoreState reads.
        savedInstanceState.putLong("EXTRA_SELECT_ORDERS_WAREHOUSE_ID", warehouseId);
        savedInstanceState.putParcelableArrayList("EXTRA_SELECT_ORDERS_ORDERS_LIST", orders);
        savedInstanceState.putInt("EXTRA_SELECT_ORDERS_CURRENT_PAGE", currentPage);
        savedInstanceState.putInt("EXTRA_SELECT_ORDERS_TOTAL_PAGES", totalPages);
        // A clone of the bundle, holding the warehouse id, the order list and the paging, goes to
        // the StateHolderFragment, and the order list is then taken out of the bundle itself. The
        // list survives through the holder; the system keeps the rest, with which it brings the
        // holder back.
        StateHolderFragment.getInstance(getFragmentManager()).setSavedState((Bundle) savedInstanceState.clone());
        savedInstanceState.remove("EXTRA_SELECT_ORDERS_ORDERS_LIST");
    }

    /**
     * Swipe refresh shows its own spinner, so no loading dialog is requested; hideLoading stops
     * the spinner when the load ends.
     */
    @Override
    public void onRefresh() {
        reloadOrders(false);
    }

    @Override
    public void onSelectAllChanged(boolean allSelected) {

    }

    /**
     * Any manual change to the selection leaves select-all mode, so the pick button goes back to
     * picking the selected ids.
     */
    @Override
    public void onSelectionChanged(int numSelected) {
        if (selectAll) {
            selectAll = false;
        }
        updatePickButton(numSelected);
    }

    @Override
    public void onLoadMore() {
        // Posted to the RecyclerView, so the next-page load, with no loading dialog, starts after
        // the adapter's load-more callback returns.
        recyclerView.post(new Runnable() {
            public void run() {
                loadOrders(false, false, false);
            }
        });
    }

    @Override
    public void finish() {
        // Every exit through finish, including the one after batch picking returns, reports
        // RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
