/*
 * Wraps the TikTok Business SDK behind one on/off flag: each method returns early with a debug log
 * when the flag is false, and otherwise calls the SDK. The other methods call the SDK directly
 * without initializing it, so they rely on initTikTokSdk having run first.
 */
package app.taltavan.common.utils.helper_functions

import android.content.Context
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTBaseEvent
import com.tiktok.appevents.contents.TTContentsEventConstants
import com.tiktok.appevents.contents.TTPurchaseEvent
import timber.log.Timber

object TiktokAnalyticsHelper {
    // Enabled only when the build flavor name contains "kullu"
    var isTikTokSdkEnabled = "chaty".contains("kullu")

    fun initTikTokSdk(applicationContext: Context) {
        // Any exception from configuration or startup is logged and not rethrown, so the caller
        // continues without tracking.
        try {
            if (!isTikTokSdkEnabled) {
                Timber.d("Init: Tiktok sdk is not enabled.")
                return
            }
            Timber.i("Init: Tiktok is initialized.")
            val ttconfig =
                TikTokBusinessSdk.TTConfig(applicationContext)
                    .setTTAppId("YOUR_TIKTOK_APP_ID")
                    .setAppId("app.ch1ty")
            TikTokBusinessSdk.initializeSdk(ttconfig)
            TikTokBusinessSdk.startTrack()
        } catch (error: Exception) {
            Timber.e(error)
        }
    }

    @JvmStatic
    fun setTikTokIdentity(
        externalId: String?, phoneNumber: String?
    ) {
        if (!isTikTokSdkEnabled) {
            Timber.d("Init: Tiktok sdk is not enabled.")
            return
        }
        // Only the external id and phone number are forwarded; the second and fourth arguments are
        // always null here.
        TikTokBusinessSdk.identify(externalId, null, phoneNumber, null)
    }

    fun tikTokLogout() {
        if (!isTikTokSdkEnabled) {
            Timber.d("Init: Tiktok sdk is not enabled.")
            return
        }
        TikTokBusinessSdk.logout()
    }

    fun logPurchase(purchaseAmount: Double, data: String?) {
        if (!isTikTokSdkEnabled) {
            Timber.d("Init: Tiktok sdk is not enabled.")
            return
        }
        // Currency is fixed to INR, so purchaseAmount is taken as a rupee value; data becomes the
        // description property and may be null.
        val purchaseEvent = TTPurchaseEvent.newBuilder()
            .setCurrency(TTContentsEventConstants.Currency.INR)
            .setValue(purchaseAmount)
            .addProperty("description", data)
            .build()
        TikTokBusinessSdk.trackTTEvent(purchaseEvent)
        Timber.d("TikTok purchase event sent.")
    }

    fun sendEvent(eventName: String) {
        if (!isTikTokSdkEnabled) {
            Timber.d("Init: Tiktok sdk is not enabled.")
            return
        }
        // eventName is used as given, and the event carries no properties.
        val baseEvent = TTBaseEvent.newBuilder(eventName).build()
        TikTokBusinessSdk.trackTTEvent(baseEvent)
    }
}
