/*
 * Key-value storage over one private preferences file, app_prefs, that every screen shares. Each
 * call looks the file up again. Writes use apply, so reads see them at once while the disk write
 * finishes in the background.
 */
package app.taltavan.common.utils.sharedpref

import android.content.Context
import android.content.SharedPreferences

object SharedPref {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, default: Boolean = false) = prefs(context).getBoolean(key, default)

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun setBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    /** A null value removes the key. */
    fun setString(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()
}
