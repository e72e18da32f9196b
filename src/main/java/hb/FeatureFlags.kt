package hb

import helpers.DatabaseInit

/**
 * Switches that depend on the signed-in account.
 */
object FeatureFlags {

    /** Bravara Lite accounts keep no stock levels, so the new-product form hides its stock counters. */
    fun hideStockQuantities(): Boolean = DatabaseInit.getUserData()?.getIsBravaraLite() == true
}
