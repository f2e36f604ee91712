/*
 * Builds and caches the single ApiService: an OkHttp client with DeviceHeadersInterceptor, Gson
 * conversion and main-thread callbacks, on the base_url string.
 */
package app.taltavan.service

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import app.taltavan.R
import app.taltavan.common.di.DeviceHeadersInterceptor
import app.taltavan.common.utils.Helper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    private var context: Context? = null
    private var service: ApiService? = null

    /** The one ApiService of the app (Hilt provides this same one), on the base_url setting. */
    @Synchronized
    fun getLoginService(context: Context): ApiService {
        val appContext = context.applicationContext
        // The cache is tied to one application context. A call with a different one, as each
        // Robolectric test has, rebuilds the service.
        service?.let { if (this.context === appContext) return it }
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        // The version code and device ID are read once here, so the interceptor keeps these values
        // until the service is rebuilt.
        val client = OkHttpClient.Builder()
            .addInterceptor(
                DeviceHeadersInterceptor(
                    PackageInfoCompat.getLongVersionCode(packageInfo).toInt(),
                    Helper.getDeviceId(appContext),
                    appContext
                )
            )
            .build()
        return Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.base_url))
            .client(client)
            // Callbacks touch views: on the main thread, as on a device, whatever Retrofit detects
            .callbackExecutor(ContextCompat.getMainExecutor(appContext))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .also {
                // Stored only after a successful build, so a failure leaves the earlier cache
                // untouched.
                this.context = appContext
                service = it
            }
    }
}
