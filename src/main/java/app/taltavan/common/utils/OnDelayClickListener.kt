/*
 * Debounces clicks by elapsed real time, which wall-clock changes do not affect; subclasses put
 * their action in onSingleClick.
 */
package app.taltavan.common.utils

import android.os.SystemClock
import android.view.View

/** A click listener that drops a click coming less than a second after the last accepted one. */
abstract class OnDelayClickListener : View.OnClickListener {
    /**
     * Starting at minus one second lets the very first click pass: at time 0, 0 - (-1000) = 1000,
     * which is not below the limit.
     */
    private var lastClickTime = -DELAY_MILLIS

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < DELAY_MILLIS) return
        lastClickTime = now
        onSingleClick(v)
    }

    private companion object {
        const val DELAY_MILLIS = 1000L
    }
}
