/*
 * Context and Activity extensions: a connectivity check and a shortcut to the custom toast.
 */
package app.taltavan.common.utils.extensions

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast
import unnamed.showCustomToast

val Context.isConnected: Boolean
    get() {
        val connectivityManager = getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Any missing step, whether no service, no active network or no capabilities, yields false
        // rather than throwing.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

fun Activity.toast(message: String) = Toast(this).showCustomToast(message, this)
