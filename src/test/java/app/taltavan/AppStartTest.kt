/*
 * Robolectric tests of start-up: the splash stores the config from the test backend and routes by
 * session, a failed load still routes, and parseError reads a reason or falls back.
 */
package app.taltavan

import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.ErrorHandler
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.login.LoginActivity
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * A fresh backend for each test; its server records request headers and can be stopped to cut
     * the connection.
     */
    @get:Rule
    val backend = BackendRule()

    private fun launch(): SplashActivity {
        // Starting from the manifest's launch intent also checks that SplashActivity is the
        // launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    @Test
    fun freshInstallStoresTheConfigAndOpensLogin() {
        val splash = launch()

        assertEquals(LoginActivity::class.java.name, nextScreen(splash).component!!.className)
        assertTrue(splash.isFinishing)
        // OTP_LOGIN and the terms link come from the backend's config; IP_DETAILS holds the
        // ipDetails object as JSON text.
        assertTrue(SharedPref.getBoolean(app, "OTP_LOGIN"))
        assertFalse(SharedPref.getBoolean(app, "IS_LIVE"))
        assertEquals("https://example.com/terms", SharedPref.getString(app, "TERMS_AND_CONDITIONS"))
        assertEquals("""{"countryCode":"IN"}""", SharedPref.getString(app, "IP_DETAILS"))
        val countries = runBlocking { splash.localDB.countryDao().allCountry() }
        // Sorted, because the query sets no order.
        assertEquals(listOf("AE", "GB", "IN"), countries.map { it.code2Digit }.sorted())
        // The config request carried DeviceHeadersInterceptor's headers.
        val headers = backend.server.requestHeaders.single()
        // Exactly one request, the config, reached the server; its headers carry version 1 and the
        // package ID.
        assertEquals("1", headers.getFirst("ADMIN-APP-VERSION"))
        assertEquals("1", headers.getFirst("app-version"))
        assertEquals("app.ch1ty", headers.getFirst("PackageId"))
        // No ANDROID_ID is set in this test, and getDeviceId turns that into an empty header.
        assertEquals("", headers.getFirst("User-Device-Id"))
        assertTrue(headers.getFirst("User-Device-Details").contains("Android"))
    }

    @Test
    fun storedSessionOpensHomeByRoleAndAFailedLoadStillRoutes() {
        // A token without USER_ROLE routes to home.
        SharedPref.setString(app, "AUTH_TOKEN", "token")
        assertEquals(HomeActivity::class.java.name, nextScreen(launch()).component!!.className)

        SharedPref.setString(app, "USER_ROLE", "STREAMER")
        // With the server stopped, the config call fails with an IOException: the not-connected
        // toast shows, and the stored STREAMER role still picks the streamer home.
        backend.server.stop()
        assertEquals(StreamerHomeActivity::class.java.name, nextScreen(launch()).component!!.className)
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun parseErrorReadsTheReasonOrFallsBackToTheHttpMessage() {
        val refused = Response.error<Any>(403, """{"reason":"Device blocked"}""".toResponseBody())
        assertEquals("Device blocked", ErrorHandler.parseError(refused).reason)
        // An HTML body does not parse, so the reason is the HTTP message, which Response.error
        // sets to Response.error().
        val html = Response.error<Any>(500, "<html>oops</html>".toResponseBody())
        assertEquals("Response.error()", ErrorHandler.parseError(html).reason)
    }
}
