package app.taltavan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Runs the backend stand-in of stubs/backend on the base_url port for one test. */
class BackendRule : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer()
        server.start()
    }

    override fun after() = server.stop()
}

/** Idles the main looper while the app's background work (HTTP, Room) runs, until [done] holds. */
fun waitFor(done: () -> Boolean) {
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
        next = shadowOf(activity).nextStartedActivity
        next != null
    }
    return next!!
}
