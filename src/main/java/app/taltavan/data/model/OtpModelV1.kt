/*
 * Answer to login/code: the requestId that a later push must carry.
 */
package app.taltavan.data.model

data class OtpModelV1(val requestId: String)
