/*
 * Stateless helpers for the login flow: device identity and details for request headers, error
 * toasts, sign-out, keyboard hiding and phone validation.
 */
package app.taltavan.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.taltavan.R
import app.taltavan.common.utils.helper_functions.TiktokAnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import java.io.IOException

object Helper {

    /**
     * Returns ANDROID_ID, or an empty string when the platform has none, so callers always get a
     * non-null string.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Maker, model, Android release and app version on one ASCII line: it travels in a header. */
    fun getUserDeviceDetails(context: Context): String {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val details = "${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}; app $version"
        // Keeps only characters from space to tilde, since OkHttp refuses header values with other
        // characters; a model name with an accented letter simply loses that letter.
        return details.filter { it in ' '..'~' }
    }

    fun noNetworkToast(context: Context, t: Throwable) {
        // Only an IOException, such as a refused connection, is reported as not connected; HTTP
        // errors and parse failures show the unknown-error text.
        val message = if (t is IOException) R.string.not_connected else R.string.error_unknown
        Toast.makeText(context, context.getString(message), Toast.LENGTH_SHORT).show()
    }

    /** Removes the session that a login stored and opens [cls] as a new task. */
    fun signOut(activity: Activity, cls: Class<*>) {
        // Removing each key, rather than writing empty values, makes a later getString return
        // null, which the splash reads as no session.
        for (key in listOf("ACCOUNT_ID", "AUTH_TOKEN", "USER_ROLE", "LOGIN_RESPONSE", "USER_DETAILS_AVAILABLE")) {
            SharedPref.setString(activity, key, null)
        }
        TiktokAnalyticsHelper.tikTokLogout()
        val intent = Intent(activity, cls)
        // NEW_TASK together with CLEAR_TASK drops every activity of the old session from the back
        // stack before cls opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isValidPhoneNumber(number: String): Boolean = Patterns.PHONE.matcher(number).matches()
}
