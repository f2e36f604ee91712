/*
 * A blocking progress dialog for fast login. It builds its spinner and message in code, shows
 * itself and cannot be cancelled, so the caller must dismiss it when the login ends.
 */
package app.taltavan.common.utils.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoginProgressDialog(context: Context) : Dialog(context) {

    fun showProgressFastLogin() {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(48, 48, 48, 48)
        layout.addView(ProgressBar(context))
        layout.addView(TextView(context).apply {
            text = "Logging you in, please wait…"
            setPadding(32, 0, 0, 0)
        })
        setContentView(layout)
        setCancelable(false)
        show()
    }
}
