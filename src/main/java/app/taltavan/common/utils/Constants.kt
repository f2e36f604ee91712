/*
 * The two OTP delivery media that OtpConfirmationSheet offers.
 */
package app.taltavan.common.utils

object Constants {
    enum class SMS_TYPE { SMS, WHATSAPP }
}
