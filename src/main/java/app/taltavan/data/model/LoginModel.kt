/*
 * Body of the Truecaller and Google logins; every field defaults to null.
 */
package app.taltavan.data.model

data class LoginModel(
    var algorithm: String? = null,
    var payload: String? = null,
    var signature: String? = null,
    var gcmId: String? = null,
    var refererRequest: RefererRequest? = null
)
