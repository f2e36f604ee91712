package app.taltavan

import org.robolectric.RuntimeEnvironment
import app.taltavan.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun launcherOpensLoginOnFreshInstall() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()

        assertEquals(LoginActivity::class.java.name, nextScreen(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }
}
