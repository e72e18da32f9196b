package hb

import helpers.DatabaseInit

/**
 * The features the signed-in account has switched on.
 */
object AppFeatures {

    /** Picking is off when the account's active features (a comma-separated list) leave out "picking". */
    fun isPickingDisabled(): Boolean =
        DatabaseInit.getUserData()?.getActiveFeatures()?.split(",")?.map { it.trim() }?.contains("picking") == false
}
