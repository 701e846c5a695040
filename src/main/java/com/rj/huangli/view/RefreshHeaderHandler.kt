package com.rj.huangli.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.rj.huangli.R

/** The look of a [RefreshLayout]'s pull header. */
class RefreshHeaderHandler(context: Context) {
    /**
     * Read once at construction; a theme change needs a new handler.
     */
    val color: Int = ContextCompat.getColor(context, R.color.refresh_header_color)
}
