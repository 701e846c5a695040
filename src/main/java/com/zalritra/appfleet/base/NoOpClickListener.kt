/*
 * Click listener whose onClick ignores every tap it receives.
 */
package com.zalritra.appfleet.base

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
