package com.rj.huangli.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh container: pulling its list down at the top starts [RefreshListener.onRefreshEvent];
 * [finishRefresh] ends the refresh.
 */
class RefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    interface RefreshListener {
        fun onRefreshEvent()
        fun onLoadMoreEvent()
    }

    private var header: RefreshHeaderHandler? = null

    fun setHeader(header: RefreshHeaderHandler) {
        this.header = header
        // Only the spinner colour is taken from the header.
        setColorSchemeColors(header.color)
    }

    fun setRefreshListener(listener: RefreshListener?) {
        // This class calls only onRefreshEvent, never onLoadMoreEvent. With a null listener, a
        // pull starts a refresh that nothing answers.
        setOnRefreshListener { listener?.onRefreshEvent() }
    }

    fun finishRefresh() {
        // Hides the spinner. Call it after every refresh, or the spinner stays.
        isRefreshing = false
    }
}
