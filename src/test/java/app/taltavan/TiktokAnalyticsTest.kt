/*
 * Checks that TiktokAnalyticsHelper passes its calls on to the TikTok SDK only while
 * isTikTokSdkEnabled is true. The SDK's calls are read back from the log tag "TikTokBusinessSdk".
 * The flag is static, so disable turns it off again after each test.
 */
package app.taltavan

import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.helper_functions.TiktokAnalyticsHelper
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TiktokAnalyticsTest {
    @After
    fun disable() {
        TiktokAnalyticsHelper.isTikTokSdkEnabled = false
    }

    /**
     * The order of these calls sets the order of the expected log lines: init, identity, event,
     * purchase, then sign-out.
     */
    private fun useEveryCall() {
        TiktokAnalyticsHelper.initTikTokSdk(app)
        TiktokAnalyticsHelper.setTikTokIdentity("42", null)
        AnalyticsHelper.sendEvent("new_user", app, true)
        TiktokAnalyticsHelper.logPurchase(99.0, "100 coins")
        // Signing out from a HomeActivity is expected to reach the SDK as "logout".
        Helper.signOut(Robolectric.buildActivity(HomeActivity::class.java).setup().get(), LoginActivity::class.java)
    }

    private fun sdkCalls() = ShadowLog.getLogsForTag("TikTokBusinessSdk").map { it.msg }

    @Test
    fun callsReachTheSdkOnlyWhenEnabled() {
        // App.onCreate started it, and this build has it off.
        assertTrue(ShadowLog.getLogsForTag("TiktokAnalyticsHelper").any { it.msg == "Init: Tiktok sdk is not enabled." })
        useEveryCall()
        // While disabled, the same calls leave nothing under the SDK's tag.
        assertEquals(emptyList<String>(), sdkCalls())

        TiktokAnalyticsHelper.isTikTokSdkEnabled = true
        useEveryCall()
        // logPurchase(99.0, "100 coins") must come out as a Purchase event with currency INR,
        // value 99.0 and the description.
        assertEquals(
            listOf(
                "initializeSdk appId=app.ch1ty ttAppId=YOUR_TIKTOK_APP_ID",
                "startTrack",
                "identify externalId=42 userName=null phone=null email=null",
                "trackTTEvent new_user {}",
                "trackTTEvent Purchase {currency=INR, value=99.0, description=100 coins}",
                "logout"
            ),
            sdkCalls()
        )
    }
}
