/*
 * Reads install attribution back from preferences, so that login bodies can carry it.
 */
package app.taltavan.data.model

import android.content.Context
import app.taltavan.common.utils.sharedpref.SharedPref
import com.google.gson.Gson
import timber.log.Timber

/** Install attribution, stored as JSON under ATTRIBUTION_DATA by the attribution SDK. */
data class RefererRequest(
    val network: String?,
    val campaign: String?,
    val adgroup: String?,
    val creative: String?
) {
    companion object {
        /**
         * A missing key gives null JSON, which Gson turns into null. Malformed JSON is logged and
         * also gives null, so callers only need a null check.
         */
        fun getAttributionModelFromJson(context: Context): RefererRequest? = try {
            Gson().fromJson(SharedPref.getString(context, "ATTRIBUTION_DATA"), RefererRequest::class.java)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
