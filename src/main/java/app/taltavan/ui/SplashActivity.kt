/*
 * On launch it fetches the server config, writes the login switches, policy links and IP details
 * to preferences and the countries to LocalDB, then routes by the stored session. A failed or
 * refused request shows an error toast and still routes, using whatever earlier runs stored.
 */
package app.taltavan.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.login.LoginActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/** The launcher: stores the server's config, then opens the login or the home screen. */
@AndroidEntryPoint(AppCompatActivity::class)
class SplashActivity : Hilt_SplashActivity() {

    @Inject
    lateinit var apiService: ApiService

    @Inject
    lateinit var localDB: LocalDB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        apiService.getConfig().enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val config = response.body()
                if (!response.isSuccessful || config == null) {
                    // A refused status or an empty body goes through the same failure path;
                    // HttpException is not an IOException, so the toast reads as an unknown error.
                    onFailure(call, HttpException(response))
                    return
                }
                val context = this@SplashActivity
                // A key absent from the config keeps the value of an earlier run; a key that is
                // present overwrites it.
                for (key in BOOLEAN_KEYS) config.get(key)?.let { SharedPref.setBoolean(context, key, it.asBoolean) }
                for (key in STRING_KEYS) config.get(key)?.let { SharedPref.setString(context, key, it.asString) }
                config.get("ipDetails")?.let { SharedPref.setString(context, "IP_DETAILS", it.toString()) }
                // With no countries key, Gson gets null and returns null, so nothing is inserted.
                val countries = Gson().fromJson(config.get("countries"), Array<CountryModel>::class.java)
                // The insert finishes before routing, so the next screen finds the countries
                // stored; leaving the activity cancels this scope, and the routing with it.
                lifecycleScope.launch {
                    if (countries != null) localDB.countryDao().insertAll(countries.toList())
                    openNextScreen()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Helper.noNetworkToast(this@SplashActivity, t)
                openNextScreen()
            }
        })
    }

    private fun openNextScreen() {
        val next = when {
            // Routing, traced: no AUTH_TOKEN opens login. A token with USER_ROLE STREAMER opens
            // the streamer home. A token with any other role, or none, opens home.
            SharedPref.getString(this, "AUTH_TOKEN").isNullOrEmpty() -> LoginActivity::class.java
            SharedPref.getString(this, "USER_ROLE") == "STREAMER" -> StreamerHomeActivity::class.java
            else -> HomeActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }

    private companion object {
        val BOOLEAN_KEYS = listOf(
            "IS_LIVE", "GOOGLE_LOGIN", "DEVICE_LOGIN", "OTP_LOGIN", "WHATS_APP_OTP", "FIREBASE_OTP",
            "INTERNATIONAL_STREAMERS_ENABLED", "ALLOW_AGENCY_CREATION"
        )
        val STRING_KEYS = listOf("PRIVACY_POLICY", "TERMS_AND_CONDITIONS")
    }
}
