/*
 * Shows a loading animation in a dialog that neither a back press nor a touch outside can close.
 * The gif is loaded through loadingContext, while the Dialog itself is built on context.
 */
package ad.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import app.util.AdUtils
import com.rj.adsdk.R

internal class LoadingDialogWindow(
    private val view: View,
    private val loadingContext: Context,
    context: Context,
    themeResId: Int
) : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(view)
        window?.apply {
            // The dialog width is the screen width minus a 69dp margin on each side.
            attributes?.width = AdUtils.getScreenWidth() - AdUtils.dpToPx(69F) * 2
            // The attributes are assigned back to the window so that the changed width is applied.
            attributes = attributes
        }
        setCanceledOnTouchOutside(false)
        AdUtils.loadGif(
            loadingContext,
            "file:///android_asset/rjad_loading.gif",
            findViewById<ImageView>(R.id.rjad_iv_loading)
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A back press is reported as handled, so the dialog can only be closed by code.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true
        return super.onKeyDown(keyCode, event)
    }
}
