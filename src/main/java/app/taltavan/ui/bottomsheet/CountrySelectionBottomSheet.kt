/*
 * A dialog that lists the countries by code and dialing code. The chosen row's CountryModel goes
 * to the listener set with setListener, and then the dialog closes.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import app.taltavan.App
import app.taltavan.data.model.CountryModel

/** Lists the countries of App.countryList; a tap hands the country to the listener. */
class CountrySelectionBottomSheet : DialogFragment() {
    private var listener: BottomSheetDialogListener? = null

    interface BottomSheetDialogListener {
        fun onBottomSheetDismissed(countryListModel: CountryModel)
    }

    fun setListener(listener: BottomSheetDialogListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A copy taken when the view is built keeps positions matching the adapter, even if
        // App.countryList changes later; an empty list shows an empty dialog.
        val countries = App.countryList.toList()
        return ListView(requireContext()).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, countries.map { "${it.code2Digit}  ${it.dialingCode}" })
            // Without a listener, a tap only closes the dialog.
            setOnItemClickListener { _, _, position, _ ->
                listener?.onBottomSheetDismissed(countries[position])
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance() = CountrySelectionBottomSheet()
    }
}
