/*
 * Application class: starts Timber logging and the TikTok SDK, and keeps in its companion the
 * country list that CountrySelectionBottomSheet shows.
 */
package app.taltavan

import android.app.Application
import app.taltavan.common.utils.helper_functions.TiktokAnalyticsHelper
import app.taltavan.data.model.CountryModel
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    override fun onCreate() {
        super.onCreate()
        // Timber's trees are process-wide, so the check stops a second onCreate in the same
        // process from planting another tree and doubling every log line.
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        TiktokAnalyticsHelper.initTikTokSdk(this)
    }

    companion object {
        // The countries of the server's config, loaded from LocalDB by the login screen.
        val countryList: MutableList<CountryModel> = mutableListOf()
    }
}
