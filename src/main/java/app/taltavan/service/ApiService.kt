/*
 * Retrofit endpoints of the login flow. Each returns a Call that callers enqueue, with callbacks
 * on the main thread as RetrofitInstance sets up.
 */
package app.taltavan.service

import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /** Login ways, links, the caller's IP details and the countries; SplashActivity stores them. */
    @GET("config")
    fun getConfig(): Call<JsonObject>

    /**
     * Sends the push token as the gcmId query parameter. The answer holds a requestId, and the
     * code itself arrives later by push.
     */
    @POST("login/code")
    fun sendGcmCode(@Query("gcmId") token: String): Call<OtpModelV1>

    @POST("login/truecaller")
    fun validateWithTrueCaller(@Body model: LoginModel): Call<LoginResponse>

    @POST("login/google")
    fun validateWithGoogle(@Body model: LoginModel): Call<LoginResponse>

    @POST("login/device")
    fun validateWithDeviceId(@Body model: LoginDeviceIdModel): Call<LoginResponse>

    @POST("v1/login/device")
    fun validateWithDeviceIdv1(@Body model: LoginDeviceIdModel): Call<LoginResponse>
}
