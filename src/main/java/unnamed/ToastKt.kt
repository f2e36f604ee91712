/*
 * Extends Toast to show a message inside a custom inflated layout, displayed for the long duration
 * near the bottom of the screen.
 */
@file:JvmName("ToastKt")

package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import app.ch1ty.R

fun Toast.showCustomToast(message: String, activity: Activity) {
    val inflater = activity.layoutInflater
    val layout: View = inflater.inflate(R.layout.custom_toast_layout, activity.findViewById<ViewGroup>(R.id.toast_container))

    val text = layout.findViewById<TextView>(R.id.toast_text)
    text.text = message
    // The y offset lifts the toast 100 pixels above the bottom edge.
    setGravity(Gravity.BOTTOM, 0, 100)
    duration = Toast.LENGTH_LONG
    // The custom layout must be assigned before show() so it replaces the default toast view.
    view = layout
    show()
}
