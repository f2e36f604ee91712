/*
 * Shared test helpers: a per-test backend server rule, polling that keeps the main looper turning,
 * control of the network state and the login screen's setup. openLogin writes the flags into
 * SharedPref and marks the device online before it builds the activity, so setup already sees
 * both.
 */
package app.taltavan

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.login.LoginActivity
import backend.BackendServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** Runs the backend stand-in of stubs/backend on the base_url port for one test. */
class BackendRule : ExternalResource() {
    /**
     * Assigned in before, so it can be read only while a test is running.
     */
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer()
        server.start()
    }

    override fun after() = server.stop()
}

val app get() = RuntimeEnvironment.getApplication()

/** Idles the main looper while the app's background work (HTTP, Room) runs, until [done] holds. */
fun waitFor(done: () -> Boolean) {
    // Polls every 10 ms for at most ten seconds, then throws "timed out"; the sleep gives
    // background threads time, and idle runs whatever they posted to the main thread.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Waits for [activity] to start another screen and returns that intent. */
fun nextScreen(activity: Activity): Intent {
    var next: Intent? = null
    waitFor {
        // Each poll consumes one started intent, so the loop ends at the first screen that was
        // started.
        next = shadowOf(activity).nextStartedActivity
        next != null
    }
    return next!!
}

/** The device's network: with internet, or none. */
fun setOnline(online: Boolean) {
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    // Offline means capabilities without NET_CAPABILITY_INTERNET, not the absence of a network.
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** The login screen, online, with the given config flags stored as SplashActivity stores them. */
fun openLogin(vararg flags: String): LoginActivity {
    flags.forEach { SharedPref.setBoolean(app, it, true) }
    setOnline(true)
    // setup takes the activity through create, start and resume, so the layout and its flags are
    // applied on return.
    return Robolectric.buildActivity(LoginActivity::class.java).setup().get()
}

/** The text of the latest custom toast (unnamed/ToastKt.kt). */
fun customToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()
