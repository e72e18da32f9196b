/*
 * Runs a batch-picking session for one picking group in three stages: choosing the first tote,
 * picking items, and a packing-station summary. onCreate takes the group from saved state or the
 * intent and works out the starting stage from its totes and remaining quantities. onResume then
 * has showCurrentStage build that stage's fragment, and it does so again whenever the stage or the
 * list/card view changes. Toolbar scans are routed by stage, either to server tote assignment or
 * to the current picking fragment, while picks and line-item updates go through PickingApi.
 * unpickedLineItems shrinks as items are fully picked and decides whether finishing asks about
 * incomplete products.
 */
package com.bravara.activities

import storage.Prefs
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import com.bravara.R
import com.bravara.app.BravaraApp
import com.bravara.data.batchPicking.PickingGroup
import com.bravara.data.batchPicking.PickingGroupLineItem
import com.bravara.views.ErrorDialog
import com.bravara.views.ToolBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import hb.Logger
import hb.SoundPlayer
import api.PickingApi
import nb.BarcodeInputListener
import picking.PackingStationFragment
import picking.PickingListener
import picking.ViewSelectionDialog
import picklist.PickingListFragment
import picklist.ToteSelectionFragment
import pickscan.PickingScanFragment
import java.util.Locale

class BatchPickingActivity : BaseActivity(), ToteSelectionFragment.Listener,
    PickingListener, PackingStationFragment.Listener, View.OnClickListener, ToolBar.BarcodeScannerListener, BarcodeInputListener {

    /**
     * The session stages in order; a null stage (for example when onCreate found no fragment
     * container) makes showCurrentStage show nothing.
     */
    private enum class Stage {
        SELECTING_INITIAL_TOTE, SCANNING, SUMMARY
    }

    private var toolBar: ToolBar? = null
    /**
     * Replaced by the server's copy after a successful tote assignment, and saved in
     * onSaveInstanceState so a restore uses the latest copy.
     */
    private var pickingGroup: PickingGroup? = null
    private var stage: Stage? = null
    /**
     * Set just before an assignTote request and cleared in both callbacks, so scans arriving while
     * a request is in flight return early.
     */
    private var assigningTote = false
    /**
     * Overlay that is faded in and out; showNotFound and the fade helpers dereference it with !!,
     * so they rely on onCreate having found not_found_layout.
     */
    private var notFoundView: View? = null
    /**
     * While scanning, true shows PickingScanFragment and false shows PickingListFragment; onCreate
     * forces it false for pick_to_order groups, otherwise it comes from the bp_use_list_view
     * preference.
     */
    private var useListView = false
    /**
     * The fragment showCurrentStage last built; barcodes and pick results are forwarded to it
     * according to its type.
     */
    private var currentFragment: Fragment? = null
    /**
     * When false, showCurrentStage removes the old fragment and then adds the new one; when true,
     * it replaces whatever the container holds.
     */
    private var replaceFragments = false
    private val tag = "BatchPickingActivity"
    /**
     * Starts as every line item of the group, whatever its picked quantity, and loses items as
     * they are fully picked; finishBatch asks about incomplete products while it is non-empty.
     */
    private var unpickedLineItems: MutableList<PickingGroupLineItem> = ArrayList()

    /**
     * Hides the dialog only when it is shown, so callbacks can call this without checking first.
     */
    private fun hideProgress() {
        if (isLoadingShown) {
            hideLoadingDialog()
        }
    }

    /**
     * Looks the toolbar up again and creates its camera toolbar, attached to this activity and in
     * camera mode; onRequestPermissionsResult and the summary stage later use the cameraToolBar
     * made here.
     */
    private fun setupToolBar(savedInstanceState: Bundle?) {
        toolBar = findViewById(R.id.toolbar)
        toolBar?.run {
            initCameraToolBar()
            cameraToolBar.attach(this@BatchPickingActivity, null)
            setCameraMode(true, false, this@BatchPickingActivity)
        }

    }

    /**
     * Registers this activity as the scan listener so scanned values reach onBarcodeScanned;
     * setBarcodeListening can detach it later.
     */
    private fun findToolBar() {
        toolBar = findViewById(R.id.toolbar)
        toolBar?.run {
            setOnBarcodeScannerListener(this@BatchPickingActivity)
        }
    }

    /**
     * Sends the completion flag for the given id (finishBatch passes the group id). On success the
     * activity finishes, a non-success response shows the generic server error, and a network
     * failure shows the throwable's message.
     */
    private fun completePicking(lineItemId: Long, complete: Boolean) {
        PickingApi.completePicking(lineItemId, complete, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                hideProgress()
                if (isActivityDestroyed) return
                if (response.isSuccessful) finish() else showErrorMessage(getString(R.string.title_error_server))
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                hideProgress()
                if (isActivityDestroyed) return
                showErrorMessage(t.message)
            }
        })
    }

    /**
     * Reads pickingGroup and useListView, so it must run after onCreate has set both. Only
     * pick_to_pile groups get a white-tinted middle button, whose list or card icon matches the
     * current view; other group types keep the button without an icon being set here.
     */
    private fun setupToolBarButtons() {
        toolBar?.run {
            onToolbarAttached(this)
            setTitle(R.string.title_pick_list)
            setLeftButton(this@BatchPickingActivity, R.drawable.ic_back, false)
            hideMiddleButton(false)
            // A null group or null type gives an empty string, which leaves the middle-button icon
            // unset.
            val groupType = pickingGroup?.groupType ?: ""

            if (groupType == "pick_to_pile") {
                ImageViewCompat.setImageTintList(btnMiddle,
                    ColorStateList.valueOf(ContextCompat.getColor(this@BatchPickingActivity, R.color.main_white)))

                if (useListView) {
                    setMiddleButton(this@BatchPickingActivity, R.drawable.ic_list, false)
                } else {
                    setMiddleButton(this@BatchPickingActivity, R.drawable.ic_card, false)
                }
            }

            // Tapping the toolbar assigns a test tote
            if (SoundPlayer.isEnabled()) {
                // onToteButtonClick sends a fixed barcode through the same assignTote checks and
                // request as a scan.
                setOnClickListener { view -> onToteButtonClick(this@BatchPickingActivity, view) }
            }
        }
    }

    /**
     * Acts only while the overlay is GONE, so repeated requests during the fade-in or hold do not
     * restart it. Alpha is set to 0 before the view is made visible, and the fade-in is posted so
     * it starts from transparent.
     */
    private fun showNotFound() {
        if (notFoundView!!.visibility == View.GONE) {
            notFoundView!!.visibility = View.VISIBLE
            notFoundView!!.alpha = 0f
            Handler().post { fadeInNotFound(this@BatchPickingActivity) }
        }
    }

    /**
     * Removes the previous fragment and builds a fresh one for the current stage, so no fragment
     * state carries over between calls. Called from onResume, after the first tote is assigned,
     * from showSummary and after a view switch.
     */
    private fun showCurrentStage() {
        if (currentFragment != null) {
            supportFragmentManager.beginTransaction().remove(currentFragment!!).commit()
        }
        when (stage) {
            Stage.SELECTING_INITIAL_TOTE -> {
                stage = Stage.SELECTING_INITIAL_TOTE
                // For example, group 42 gives the title "Batch #42".
                toolBar!!.setTitle("Batch #" + pickingGroup!!.id)
                currentFragment = ToteSelectionFragment.newInstance(pickingGroup)
                if (!replaceFragments) {
                    supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment!!).commit()
                } else {
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_container, currentFragment!!).commit()
                }
            }
            Stage.SCANNING -> {
                stage = Stage.SCANNING
                // The scan fragment receives this activity directly along with the group; the list
                // fragment receives only the group.
                if (useListView) {
                    currentFragment = PickingScanFragment.newInstance(pickingGroup!!, this)

                    if (!replaceFragments) {
                        supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment!!).commit()
                    } else {
                        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, currentFragment!!).commit()
                    }
                } else {
                    currentFragment = PickingListFragment.newInstance(pickingGroup)

                    if (!replaceFragments) {
                        supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment!!).commit()
                    } else {
                        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, currentFragment!!).commit()
                    }
                }
            }

            // Closes the camera toolbar and drops its listener, so the camera no longer drives
            // this activity once the summary is shown.
            Stage.SUMMARY -> {
                toolBar!!.hideRightButton(true)
                toolBar!!.cameraToolBar.setOpen(false)
                toolBar!!.cameraToolBar.setCameraListener(null)
                currentFragment = PackingStationFragment.newInstance(pickingGroup)
                toolBar!!.setTitle(R.string.take_to_packing_station)
                toolBar!!.hideMiddleButton(false)

                if (!replaceFragments){
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fragment_container, currentFragment!!)
                        .commit()
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, currentFragment!!).commit()
                }
            }
            // No stage was worked out, so the container stays empty after the old fragment is
            // removed.
            null -> {
            }
        }
    }

    /**
     * Returns early while a request is in flight. The barcode must start with "tote-" ignoring
     * case, so "TOTE-17" passes and "BIN-3" only shows the invalid-tote dialog. A successful
     * response replaces the group, updates a picking list fragment and moves the initial tote
     * stage on to scanning.
     */
    private fun assignTote(toteBarcode: String, orderId: Long?) {
        if (assigningTote) return

        if (!toteBarcode.lowercase(Locale.getDefault()).startsWith("tote-")) {
            dialogManager.showDialog(
                    R.string.dialog_bp_invalid_tote_title,
                    R.string.dialog_bp_tote_error_description_invalid_tote_barcode,
                    null,
                    null,
                    R.string.title_ok,
                    null,
                    null,
                    null,
                    true
            )
            return
        }

        Logger.debug(tag, "Assign Tote: $toteBarcode")

        hideProgress()
        // Without a session an error dialog is shown, no request is made, and assigningTote stays
        // false so a later scan can try again.
        if (!BravaraApp.hasSession() && !isActivityDestroyed) {
            showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION)
            return
        }
        showLoadingDialog()
        // Set before the call so that duplicate scans during the request stop at the first check.
        assigningTote = true
        PickingApi.assignTote(pickingGroup!!.id, toteBarcode, orderId, object : Callback<PickingGroup?> {
            override fun onResponse(call: Call<PickingGroup?>, response: Response<PickingGroup?>) {
                hideProgress()
                assigningTote = false
                if (isActivityDestroyed) return

                // A 2xx response with an empty body takes the else branch, and since its code is
                // neither 400 nor 404 it gets the general error dialog; a 204 with no body, for
                // example, ends there.
                if (response.code() in 200..299 && response.body() != null) {
                    pickingGroup = response.body()

                    // Only a PickingListFragment is given the new group here; a
                    // PickingScanFragment keeps the group it was created with until
                    // showCurrentStage rebuilds it.
                    if (currentFragment != null && currentFragment is PickingListFragment) {
                         val pickingList = currentFragment as PickingListFragment
                        pickingList.updatePickingGroup(pickingGroup)
                    }

                    if (stage == Stage.SELECTING_INITIAL_TOTE) {
                        stage = Stage.SCANNING
                        // Posted, so the fragment swap runs after this callback has returned
                        // rather than inside it.
                        Handler().post { showCurrentStage() }
                    }
                } else {
                    // A 400 shows the already-assigned description, a 404 shows the not-found
                    // description, and any other code shows the general one.
                    if (response.code() == 400) {
                        dialogManager.showDialog(
                                R.string.dialog_bp_tote_error_title,
                                R.string.dialog_bp_tote_error_description_assigned,
                                null,
                                null,
                                R.string.title_ok,
                                null,
                                null,
                                null,
                                true
                        )
                    } else if (response.code() == 404) {
                        dialogManager.showDialog(
                                R.string.dialog_bp_tote_error_title,
                                R.string.dialog_bp_tote_error_description_not_found,
                                null,
                                null,
                                R.string.title_ok,
                                null,
                                null,
                                null,
                                true
                        )
                    } else {
                        dialogManager.showDialog(
                                R.string.dialog_bp_tote_error_title,
                                R.string.dialog_bp_tote_error_description_general,
                                null,
                                null,
                                R.string.title_ok,
                                null,
                                null,
                                null,
                                true
                        )
                    }
                }
            }

            override fun onFailure(call: Call<PickingGroup?>, t: Throwable) {
                hideProgress()
                assigningTote = false
                if (isActivityDestroyed) return

                // Network failures are logged and their message shown; the screen stays where it is.
                Logger.error(tag, t.message ?: "Unknown error assigning tote")
                showErrorMessage(t.message)
            }
        })
    }

    /**
     * Every path ends in completePicking, which finishes the activity on success. While unpicked
     * items remain, the user's Yes or No becomes the complete flag; otherwise true is sent without
     * asking.
     */
    private fun finishBatch(pickingGroupId: Long){
        if (unpickedLineItems.size > 0) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.batch_complete_allow_picking_message)
                .setTitle(R.string.incomplete_products_title)
            builder.setPositiveButton(R.string.yes) { _, _ -> completePicking(pickingGroupId, true) }
            builder.setNegativeButton(R.string.no) { _, _ -> completePicking(pickingGroupId, false) }
            val dialog : AlertDialog = builder.create()
            dialog.show()
        } else {
            completePicking(pickingGroupId, true)
        }
    }

    /**
     * Ignores empty input, and any scan while no group is loaded, without clearing the input.
     * Other scans are trimmed, routed by stage and then cleared, even during the summary stage,
     * where they do nothing.
     */
    override fun onBarcodeScanned(value: String) {
        if (value.isEmpty() || pickingGroup == null) {
            return
        }

        Logger.debug(tag, value)
        val barcode = value.trim()

        when (stage) {
            Stage.SELECTING_INITIAL_TOTE -> {
                // pick_to_pile groups, matched ignoring case, assign a tote with no order. Other
                // types tie the tote to the first line item's order, and a group without line
                // items shows a dialog instead.
                if (pickingGroup!!.groupType.equals("pick_to_pile", ignoreCase = true)) {
                    assignTote(barcode, null)
                } else {
                    if (pickingGroup!!.lineItems.size > 0) {
                        assignTote(barcode, pickingGroup!!.lineItems[0].orderId)
                    } else {
                        dialogManager.showDialog(
                                R.string.dialog_bp_no_line_items_error_title,
                                R.string.dialog_bp_no_line_items_error_description,
                                null,
                                null,
                                R.string.title_ok,
                                null,
                                null,
                                null,
                                true
                        )
                    }
                }
            }

            Stage.SCANNING -> {
                // Forwarded only to the two picking fragment types; any other current fragment
                // drops the scan.
                if (currentFragment != null) {
                    if (currentFragment is PickingListFragment) {
                        (currentFragment as PickingListFragment).onBarcodeScanned(barcode)
                    } else if (currentFragment is PickingScanFragment) {
                        (currentFragment as PickingScanFragment).onBarcodeScanned(barcode)
                    }
                }
            }

            Stage.SUMMARY -> {
            }
            else -> {
            }
        }
        clearInput("")
    }

    /**
     * Reached through PickingListener when picking is done. The back and view-switch buttons are
     * hidden before the packing-station fragment is built.
     */
    override fun showSummary() {
        stage = Stage.SUMMARY
        toolBar!!.hideLeftButton(true)
        toolBar!!.hideMiddleButton(true)
        showCurrentStage()
    }

    /**
     * Passing false detaches the scanner listener, so scans stop reaching onBarcodeScanned until
     * true is passed again.
     */
    fun setBarcodeListening(listening: Boolean) {
        if (listening) {
            toolBar!!.setOnBarcodeScannerListener(this)
        } else {
            toolBar!!.setOnBarcodeScannerListener(null)
        }
    }

    /**
     * Called by the tote selection fragment with the order the tote is for; goes through the same
     * validation and in-flight guard as a scanned tote.
     */
    override fun onToteScanned(orderId: Long, toteBarcode: String) {
        assignTote(toteBarcode, orderId)
    }

    override fun onNotFoundRequested() {
        showNotFound()
    }

    override fun onProductCountChanged(totalProductsCount: Int, notPickedProductsCount: Int) {
        // Total first, then the not-picked count: 12 total with 5 not picked gives "12 / 5
        // Products".
        toolBar?.setTitle(String.format("%d / %d Products", totalProductsCount, notPickedProductsCount))
    }

    override fun onClick(v: View) {
        // The back button finishes the activity with result code 1017 and an intent for
        // StockTakeCompleteVSActivity carrying an empty extras bundle.
        if (v.id == R.id.btn_toolbar_left) {
            val intent = Intent(this, StockTakeCompleteVSActivity::class.java)
            intent.putExtras(Bundle())
            setResult(1017, intent)
            finish()
        } else if (v.id == R.id.btn_toolbar_middle) {
            ViewSelectionDialog(useListView, object : ViewSelectionDialog.Listener {
                override fun onViewSelected(useList: Boolean) {
                    // Stored so that onCreate restores the choice next time for groups other than
                    // pick_to_order.
                    Prefs.putBoolean("bp_use_list_view", useList)
                    val currentUseList = useListView
                    useListView = useList

                    if (toolBar != null) {
                        if (useListView) {
                            toolBar!!.setMiddleButton(this@BatchPickingActivity, R.drawable.ic_list, true)
                        } else {
                            toolBar!!.setMiddleButton(this@BatchPickingActivity, R.drawable.ic_card, true)
                        }
                    }

                    // The stage is rebuilt only when the choice changed; choosing the current view
                    // again just resets the icon.
                    if (currentUseList != useList) {
                        showCurrentStage()
                    }
                }
            }).show(supportFragmentManager, "BPViewSelectionFragment")
        }
    }

    /**
     * Builds the starting state from the intent, or on a restore from the group as saved. A
     * missing group, or one with no line items, throws, but only when the fragment container
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_picking_pile)
        // The group is read only when the intent carries the extra, and a saved group then takes
        // precedence over the intent's.
        if (intent.hasExtra("EXTRA_PICKING_GROUP")) {
            pickingGroup = (savedInstanceState?.getSerializable("EXTRA_PICKING_GROUP")
                ?: intent.getSerializableExtra("EXTRA_PICKING_GROUP")) as PickingGroup?
            unpickedLineItems = pickingGroup?.lineItems?.toMutableList() ?: ArrayList()
        }

        val groupType = pickingGroup?.groupType ?: ""
        // pick_to_order groups always start in the card view; other groups use the stored
        // preference, which defaults to false.
        useListView = if (groupType == "pick_to_order") {
            false
        } else {
            Prefs.getBoolean("bp_use_list_view", false)!!
        }

        // setupToolBarButtons must follow the two toolbar setups and the group and view reads
        // above, since it uses all of them.
        findToolBar()
        setupToolBar(savedInstanceState)
        setupToolBarButtons()

        if (findViewById<View>(R.id.fragment_container) != null) {
            // On restore the fragment the system brought back holds no group, so it is dropped; the
            // stage is worked out from the saved group below, and onResume shows its fragment.
            if (savedInstanceState != null) {
                supportFragmentManager.findFragmentById(R.id.fragment_container)?.let {
                    // commitNow removes the old fragment immediately, so it is gone before
                    // onResume adds the new one.
                    supportFragmentManager.beginTransaction().remove(it).commitNow()
                }
            }
            if (pickingGroup != null) {
                if (pickingGroup!!.lineItems.size > 0) {
                    Logger.debug(tag, "### onCreate, number of line items: " + pickingGroup!!.lineItems.size)
                    // Without picking totes, or when the first line item already has a tote,
                    // picking starts straight away; otherwise the first tote must be chosen. Only
                    // the first line item is checked.
                    stage = if (!pickingGroup!!.usePickingTotes) {
                        Stage.SCANNING
                    } else {
                        if (pickingGroup!!.lineItems[0].pickingTote != null) {
                            Stage.SCANNING
                        } else {
                            Stage.SELECTING_INITIAL_TOTE
                        }
                    }

                    // Sums the quantities still to pick: items (3 of 3 picked) and (2 of 2 picked)
                    // give 0 and go straight to the summary, while (3 of 1 picked) gives 2 and
                    // keeps the stage chosen above.
                    var total = 0
                    for (li in pickingGroup!!.lineItems) {
                        total += li.quantity - li.pickedQuantity
                    }

                    if (total == 0) {
                        stage = Stage.SUMMARY
                    }
                } else {
                    throw RuntimeException("Expecting a picking group")
                }
            } else {
                throw RuntimeException("Expecting a picking group")
            }
        }

        // Hidden at the start so that the first showNotFound passes its GONE check.
        notFoundView = findViewById(R.id.not_found_layout)

        if (notFoundView != null) {
            notFoundView?.setVisibility(View.GONE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("EXTRA_PICKING_GROUP", pickingGroup)
    }

    /**
     * Forwards the result to the camera toolbar that setupToolBar created.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        toolBar!!.cameraToolBar.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Every resume rebuilds the current stage's fragment, so its state is rebuilt from
        // pickingGroup each time.
        showCurrentStage()
    }

    /**
     * Runs when the fade-in ends and fades the overlay out 1000 ms later, provided it is still
     * visible.
     */
    private fun scheduleHideNotFound() {
        if (notFoundView!!.visibility == View.VISIBLE) {
            Handler().postDelayed({ fadeOutNotFound(this@BatchPickingActivity) }, 1000)
        }
    }

    /**
     * Does nothing while there is no current fragment. When finishedEarly is set, the user
     * confirms before the pick is sent and a cancel sends nothing. Once the server accepts the
     * pick, the current picking fragment gets onPicked(complete).
     */
    override fun onProductPicked(lineItemId: Long, pickedQuantity: Int, finishedEarly: Boolean, complete: Boolean) {
        Logger.debug(tag, "onProductPicked called, lineItemId: $lineItemId")
        Logger.debug(tag, "onProductPicked called, pickedQuantity: $pickedQuantity")
        Logger.debug(tag, "onProductPicked called, finishedEarly: $finishedEarly")
        Logger.debug(tag, "onProductPicked called, complete: $complete")
        if (currentFragment != null) {
            Logger.debug(tag, "onProductPicked called, lineItems size before removal: ${pickingGroup?.lineItems?.size}")
            Logger.debug(tag, "onProductPicked called, unpickedLineItems size before removal: ${unpickedLineItems.size}")
            val lineItem = pickingGroup?.lineItems?.firstOrNull {it.id == lineItemId }
            if (lineItem != null) {
                // Removed once the picked quantity reaches the line quantity: quantity 4 with 4
                // picked is removed, with 3 picked it stays. This happens before the request is
                // sent, whatever its outcome.
                if (pickedQuantity >= lineItem.quantity) unpickedLineItems.removeAll { it.id == lineItemId }
            }
            Logger.debug(tag, "onProductPicked called, lineItems size after removal: ${pickingGroup?.lineItems?.size}")
            Logger.debug(tag, "onProductPicked called, unpickedLineItems size after removal: ${unpickedLineItems.size}")

            if (finishedEarly) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.incomplete_product_message).setTitle(R.string.incomplete_product_title)
                // Confirming runs the same session check, request and fragment notification as the
                // branch below.
                builder.setPositiveButton(R.string.title_confirm) { _, _ ->
                    hideProgress()
                    if (!BravaraApp.hasSession() && !isActivityDestroyed) {
                        showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION)
                        return@setPositiveButton
                    }
                    showLoadingDialog()
                    PickingApi.pickLineItem(lineItemId, pickedQuantity, object : Callback<Void> {
                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                            hideProgress()
                            if (isActivityDestroyed) return

                            if (!response.isSuccessful) {
                                showErrorMessage(getString(R.string.title_error_server))
                                return
                            }
                            if (currentFragment is PickingListFragment) {
                                val pickingListFragment = currentFragment as PickingListFragment
                                pickingListFragment.onPicked(complete)
                            } else if (currentFragment is PickingScanFragment) {
                                val pickingScanFragment = currentFragment as PickingScanFragment
                                pickingScanFragment.onPicked(complete)
                            }
                        }

                        override fun onFailure(call: Call<Void>, t: Throwable) {
                            hideProgress()
                            if (isActivityDestroyed) return
                            showErrorMessage(t.message)
                        }
                    })
                }
                builder.setNegativeButton(R.string.title_cancel) { _, _ -> }
                val dialog : AlertDialog = builder.create()
                dialog.show()
            } else {
                // Without a session only an error dialog appears and nothing is sent.
                hideProgress()
                if (!BravaraApp.hasSession() && !isActivityDestroyed) {
                    showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION)
                    return
                }
                showLoadingDialog()
                PickingApi.pickLineItem(lineItemId, pickedQuantity, object : Callback<Void> {
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        hideProgress()
                        if (isActivityDestroyed) return

                        if (!response.isSuccessful) {
                            showErrorMessage(getString(R.string.title_error_server))
                            return
                        }
                        // Only the two picking fragment types are told about the pick; any other
                        // current fragment is not notified.
                        if (currentFragment is PickingListFragment) {
                            val pickingListFragment = currentFragment as PickingListFragment
                            pickingListFragment.onPicked(complete)
                        } else if (currentFragment is PickingScanFragment) {
                            val pickingScanFragment = currentFragment as PickingScanFragment
                            pickingScanFragment.onPicked(complete)
                        }
                    }

                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        hideProgress()
                        if (isActivityDestroyed) return
                        showErrorMessage(t.message)
                    }
                })
            }
        }
    }

    /**
     * Shows the loading dialog before anything else. A non-empty update is sent first and
     * finishBatch runs only after the server accepts it, while an empty list goes straight to
     * finishBatch.
     */
    override fun onLineItemsUpdated(updatedLineItems: ArrayList<PickingGroupLineItem>) {
        // Read before the request, so the callback completes the group that was current at this
        // point.
        val groupId = pickingGroup!!.id
        hideProgress()
        if (!BravaraApp.hasSession() && !isActivityDestroyed) {
            showErrorDialog(ErrorDialog.ErrorType.INTERNET_CONNECTION)
            return
        }
        showLoadingDialog()
        if (updatedLineItems.size > 0) {
            // Line items whose picked quantity now matches their quantity are no longer unpicked
            for (lineItem in updatedLineItems) {
                // For example, an item with quantity 5 updated to 5 picked is removed, while one
                // updated to 4 picked stays.
                unpickedLineItems.removeAll { it.id == lineItem.id &&it.quantity == lineItem.pickedQuantity }
            }
            PickingApi.updateLineItems(updatedLineItems, object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    hideProgress()
                    if (isActivityDestroyed) return

                    if (response.isSuccessful) finishBatch(groupId) else showErrorMessage(getString(R.string.title_error_server))
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    hideProgress()
                    if (isActivityDestroyed) return
                    showErrorMessage(t.message)
                }
            })
        } else {
            finishBatch(groupId)
        }
    }

    /**
     * The helpers take the activity as a parameter and reach its private members through it.
     */
    companion object {

        /**
         * Fades to full opacity over 200 ms and then schedules the hide, so the overlay shows for
         * about 200 ms fading in, 1000 ms fully shown and 200 ms fading out.
         */
        private fun fadeInNotFound(activity: BatchPickingActivity) {
            activity.notFoundView!!.animate().setDuration(200).alpha(1f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    activity.notFoundView!!.visibility = View.VISIBLE
                    activity.scheduleHideNotFound()
                }
            })
        }

        /**
         * Sets GONE only when the fade-out ends, so showNotFound stays a no-op until the overlay
         * has fully disappeared.
         */
        private fun fadeOutNotFound(activity: BatchPickingActivity) {
            activity.notFoundView!!.animate().setDuration(200).alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    activity.notFoundView!!.visibility = View.GONE
                }
            })
        }

        private fun onToteButtonClick(activity: BatchPickingActivity, view: View) {
            Log.d("", "here")
            // Sent with no order id, like a pick_to_pile scan.
            activity.assignTote("TOTE-1", null)
        }
    }
}
