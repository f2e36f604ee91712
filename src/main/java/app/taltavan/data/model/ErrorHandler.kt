/*
 * Turns a failed Retrofit response into an ErrorModel that holds a reason message.
 */
package app.taltavan.data.model

import com.google.gson.Gson
import retrofit2.Response

data class ErrorModel(val reason: String?)

object ErrorHandler {

    /** The server's {"reason": ...}; the HTTP message when the body is not that. Never throws. */
    fun parseError(response: Response<*>): ErrorModel {
        val model = try {
            Gson().fromJson(response.errorBody()?.string(), ErrorModel::class.java)
        } catch (e: Exception) {
            null
        }
        // A body without a reason, such as HTML or {}, falls back to the HTTP message;
        // {"reason":"Device blocked"} yields Device blocked.
        return if (model?.reason != null) model else ErrorModel(response.message())
    }
}
