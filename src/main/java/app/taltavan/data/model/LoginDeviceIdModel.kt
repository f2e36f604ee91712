/*
 * Request body of both device login calls in ApiService.
 */
package app.taltavan.data.model

data class LoginDeviceIdModel(
    val deviceId: String,
    val gcmId: String,
    val gcmCode: String,
    val requestId: String,
    val refererRequest: RefererRequest?
)
