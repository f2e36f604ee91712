/*
 * A dialog of one or two buttons; the tapped one passes its medium to onMediumSelected and then
 * closes the dialog.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.taltavan.common.utils.Constants

/** Asks where the OTP goes: SMS, or WhatsApp when WhatsApp OTP is on. */
class OtpConfirmationSheet(
    private val isWhatsAppLogin: Boolean,
    private val onMediumSelected: (Constants.SMS_TYPE) -> Unit
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(mediumButton("Get OTP by SMS", Constants.SMS_TYPE.SMS))
            // WhatsApp is offered only when isWhatsAppLogin is true; otherwise SMS is the only
            // choice.
            if (isWhatsAppLogin) addView(mediumButton("Get OTP on WhatsApp", Constants.SMS_TYPE.WHATSAPP))
        }

    private fun mediumButton(label: String, medium: Constants.SMS_TYPE) = Button(requireContext()).apply {
        text = label
        setOnClickListener {
            // The choice is handed over before dismiss, and each button sends only its own medium.
            onMediumSelected(medium)
            dismiss()
        }
    }
}
