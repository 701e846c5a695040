/*
 * Inflates the loading layout and wraps it in a LoadingDialogWindow, passing the same context
 * twice; dialog stays null when no context is given, so callers must null-check it.
 */
package ad.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.rj.adsdk.R

class LoadingDialog(context: Context?) {

    var dialog: Dialog? = null

    init {
        if (context != null) {
            val view = LayoutInflater.from(context).inflate(R.layout.rjad_dialog_loading, null)
            dialog =
                LoadingDialogWindow(view, context, context, R.style.RjadTrafficDialogStyle)
        }
    }
}
