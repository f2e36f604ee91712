/*
 * Robolectric tests of push-based fast login from end to end. A tap asks the test backend for a
 * code, the backend records the push it would send, and deliver feeds that push through
 * FirebaseNotificationService to the login screen. They cover success for new and returning users,
 * pushes for another request or with a wrong code, refusals and a lost connection.
 */
package app.taltavan

import android.os.Looper
import android.provider.Settings
import app.taltavan.common.utils.dialog.LoginProgressDialog
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.login.LoginActivity
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FastLoginTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * The real messaging service, so delivered pushes travel the same RxBus path as on a device.
     */
    private lateinit var service: FirebaseNotificationService

    @Before
    fun device() {
        // Every test starts with a device ID and a push token, the two values a device login
        // needs.
        setDeviceId("device-1")
        service = Robolectric.setupService(FirebaseNotificationService::class.java)
        service.onNewToken("fcm-token")
    }

    /**
     * With null, getDeviceId yields an empty string, which the refusal test relies on.
     */
    private fun setDeviceId(id: String?) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    /** FCM's part: the push that the server printed, delivered to the app's messaging service. */
    private fun deliver(requestId: String, gcmCode: String) =
        service.onMessageReceived(RemoteMessage.Builder("fcm").setData(mapOf("requestId" to requestId, "gcmCode" to gcmCode)).build())

    /** Taps fast login; returns the push (requestId, gcmCode) that the server would send. */
    private fun tapFastLogin(login: LoginActivity, waitForAnswer: Boolean = true): Map<String, String> {
        // Moving the clock on by a second keeps each tap at least a second after the last one, the
        // interval within which OnDelayClickListener drops clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Counting pushes first lets the wait tell this tap's push from an earlier one.
        val sent = backend.server.pushes.size
        login.binding.termsCheckbox.isChecked = true
        login.binding.fastLoginBtn.performClick()
        if (waitForAnswer) waitFor { backend.server.pushes.size > sent && login.requestId.isNotEmpty() }
        // Returns the latest push, which may belong to an earlier tap, or an empty map when none
        // was sent.
        return backend.server.pushes.lastOrNull().orEmpty()
    }

    /**
     * AnalyticsHelper logs each event through Timber, whose debug tree tags each line with the
     * class name.
     */
    private fun newUserEvents() = ShadowLog.getLogsForTag("AnalyticsHelper").count { "new_user" in it.msg }

    @Test
    fun pushedCodeLogsInAndTheSplashOpensHome() {
        // ADJUST_ADID is emptied after a new user's login and kept for a returning one.
        SharedPref.setString(app, "ADJUST_ADID", "adid")
        val login = openLogin("DEVICE_LOGIN")
        val push = tapFastLogin(login)
        val progress = ShadowDialog.getLatestDialog()
        // The progress dialog stays up until the push arrives.
        assertTrue(progress is LoginProgressDialog && progress.isShowing)

        deliver(push.getValue("requestId"), push.getValue("gcmCode"))
        val splash = nextScreen(login)
        // A successful login opens the splash, which then routes by the stored session.
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertFalse(progress.isShowing)
        assertEquals(app.getString(R.string.toast_login_success), ShadowToast.getTextOfLatestToast())
        // The stored session: role USER, a token, the full response containing the account ID, and
        // USER_DETAILS_AVAILABLE false.
        assertEquals("USER", SharedPref.getString(app, "USER_ROLE"))
        assertTrue(SharedPref.getString(app, "AUTH_TOKEN")!!.isNotEmpty())
        assertTrue(SharedPref.getString(app, "LOGIN_RESPONSE")!!.contains(SharedPref.getString(app, "ACCOUNT_ID")!!))
        assertFalse(SharedPref.getBoolean(app, "USER_DETAILS_AVAILABLE", true))
        assertEquals("", SharedPref.getString(app, "ADJUST_ADID"))
        assertEquals(1, newUserEvents())
        // The splash is started with the login's intent and, finding a token and role USER, opens
        // home.
        val home = nextScreen(Robolectric.buildActivity(SplashActivity::class.java, splash).setup().get())
        assertEquals(HomeActivity::class.java.name, home.component!!.className)

        // The same device again is a returning user: no new_user event.
        SharedPref.setString(app, "ADJUST_ADID", "adid")
        val again = openLogin()
        val next = tapFastLogin(again)
        deliver(next.getValue("requestId"), next.getValue("gcmCode"))
        nextScreen(again)
        assertEquals(1, newUserEvents())
        assertEquals("adid", SharedPref.getString(app, "ADJUST_ADID"))
    }

    @Test
    fun pushesWaitForTheirRequestIdAndOthersAreIgnored() {
        val login = openLogin("DEVICE_LOGIN")
        val push = tapFastLogin(login)
        // First the right request with an empty code, then the right code for another request:
        // neither may log in.
        deliver(push.getValue("requestId"), "")
        deliver("another-request", push.getValue("gcmCode"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(login).nextStartedActivity)

        // A second tap clears the id; the first push, arriving before the new answer, waits on
        // requestIdLiveData and is matched against the id it holds.
        tapFastLogin(login, waitForAnswer = false)
        assertEquals("", login.requestId)
        deliver(push.getValue("requestId"), push.getValue("gcmCode"))
        assertEquals(SplashActivity::class.java.name, nextScreen(login).component!!.className)
    }

    @Test
    fun refusalsSignOutOrToastAndAFailedCodeRequestClosesTheScreen() {
        // An old session is stored, so the refusal's effect is visible.
        SharedPref.setString(app, "AUTH_TOKEN", "old-session")
        var login = openLogin("DEVICE_LOGIN")
        var push = tapFastLogin(login)
        // A code that differs from the pushed one is refused: the token is removed and the login
        // screen reopens, as Helper.signOut does.
        deliver(push.getValue("requestId"), "000000")
        assertEquals(LoginActivity::class.java.name, nextScreen(login).component!!.className)
        assertNull(SharedPref.getString(app, "AUTH_TOKEN"))

        // Refused with a reason; the next tap reuses the code that came by push.
        setDeviceId(null)
        login = openLogin()
        push = tapFastLogin(login)
        deliver(push.getValue("requestId"), push.getValue("gcmCode"))
        // The null device ID set above is what the server names in its refusal.
        waitFor { ShadowToast.getTextOfLatestToast() == "Login failed: deviceId is required" }
        setDeviceId("device-1")
        val codeRequests = backend.server.pushes.size
        tapFastLogin(login, waitForAnswer = false)
        assertEquals(SplashActivity::class.java.name, nextScreen(login).component!!.className)
        // The push count is unchanged, so no login/code call went out.
        assertEquals(codeRequests, backend.server.pushes.size)

        // Without a push token, the login fails with a gcmId reason and the screen finishes.
        SharedPref.setString(app, "FCM_TOKEN", null)
        login = openLogin()
        tapFastLogin(login, waitForAnswer = false)
        waitFor { ShadowToast.getTextOfLatestToast() == "Login failed: gcmId is required" }
        assertTrue(login.isFinishing)

        // With the server down, the toast says not connected and the progress dialog is hidden.
        backend.server.stop()
        login = openLogin()
        tapFastLogin(login, waitForAnswer = false)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.not_connected) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
