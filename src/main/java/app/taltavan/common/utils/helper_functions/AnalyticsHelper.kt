/*
 * Logs each analytics event with the sending class's name, and forwards it to TikTok only when
 * sendToTikTok is true.
 */
package app.taltavan.common.utils.helper_functions

import android.content.Context
import timber.log.Timber

object AnalyticsHelper {

    fun sendEvent(eventName: String, context: Context, sendToTikTok: Boolean) {
        Timber.i("Analytics event %s from %s", eventName, context.javaClass.simpleName)
        if (sendToTikTok) TiktokAnalyticsHelper.sendEvent(eventName)
    }
}
