/*
 * Adds app version, device id, a fixed package id and device details from Helper to every outgoing
 * OkHttp request before passing it down the chain.
 */
package app.taltavan.common.di

import android.content.Context
import app.taltavan.common.utils.Helper
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class DeviceHeadersInterceptor(
    private val versionCode: Int,
    private val androidId: String,
    private val context: Context
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .addHeader("ADMIN-APP-VERSION", versionCode.toString())
            .addHeader("User-Device-Id", androidId)
            .header("app-version", versionCode.toString())
            .header("PackageId", "app.ch1ty")
            .addHeader("User-Device-Details", Helper.getUserDeviceDetails(context))
            .build()
        return chain.proceed(request)
    }
}
