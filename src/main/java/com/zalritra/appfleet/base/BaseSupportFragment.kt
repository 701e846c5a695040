/*
 * Base fragment that inflates the subclass layout in onCreateView, hands it to initView, and
 * routes messages and runnables through a lazily created FragmentHandler to onHandleMessage. The
 * host is recorded in onAttach only when it is a BaseSupportActivity, and that host is the context
 * used for inflation. Subclasses supply getLayoutId, initView and initData, with loadData as an
 * optional hook.
 */
package com.zalritra.appfleet.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.lang.ref.SoftReference
import me.yokeyword.fragmentation.SupportFragment

abstract class BaseSupportFragment : SupportFragment() {
    open var rootView: View? = null
    open var baseActivity: BaseSupportActivity? = null

    /**
     * Created on first use, binding to the looper of the thread that first touches it.
     */
    private val handler: FragmentHandler by lazy {
        getFragmentHandler()
    }

    private fun getFragmentHandler(): FragmentHandler {
        return FragmentHandler(this@BaseSupportFragment)
    }

    /**
     * Holds the fragment by soft reference, so queued messages are dropped once it has been
     * collected.
     */
    class FragmentHandler(baseFragment: BaseSupportFragment) : Handler() {
        private val fragmentRef = SoftReference<BaseSupportFragment>(baseFragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            fragment?.onHandleMessage(msg)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is BaseSupportActivity) {
            baseActivity = context
        }
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initData()

    protected abstract fun initView(rootView: View?)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A view kept from an earlier pass is removed from its old parent before a fresh one is
        // inflated and replaces it.
        if (rootView != null) {
            val parent: ViewGroup? = rootView!!.parent as ViewGroup?
            parent?.removeView(rootView)
        }
        val id = getLayoutId()
        rootView = LayoutInflater.from(baseActivity).inflate(id, container, false)
        initView(rootView)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * loadData always runs first here, since isReady returns true, and initData follows on every
     * call.
     */
    override fun c() {
        super.c()
        if (isReady()) {
            loadData()
        }
        initData()
    }

    open fun loadData() {}

    open fun onHandleMessage(message: Message) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun isReady(): Boolean {
        return true
    }

    protected fun sendMessage(msgId: Int) {
        sendMessageWithData(msgId, null)
    }

    protected fun sendMessageDelayed(msgId: Int, delayMillis: Long) {
        sendMessageWithDataDelayed(msgId, null, delayMillis)
    }

    protected fun sendMessageWithData(msgId: Int, data: Bundle?) {
        sendMessageWithDataDelayed(msgId, data, 0)
    }

    /**
     * A delay of zero or less sends at once; the Bundle may be null.
     */
    protected fun sendMessageWithDataDelayed(msgId: Int, data: Bundle?, delayMillis: Long) {
        val msg = Message()
        msg.what = msgId
        msg.data = data
        if (delayMillis > 0) {
            handler.sendMessageDelayed(msg, delayMillis)
        } else {
            handler?.sendMessage(msg)
        }
    }

    protected fun removeMessages(msgId: Int) {
        handler?.removeMessages(msgId)
    }

    fun post(runnable: Runnable) {
        postDelayed(runnable, 0)
    }

    /**
     * Null runnables are ignored; runnables run on the handler's looper without passing through
     * onHandleMessage.
     */
    fun postDelayed(runnable: Runnable?, delayMillis: Long) {
        if (runnable != null) {
            if (delayMillis > 0) {
                handler?.postDelayed(runnable, delayMillis)
            } else {
                handler?.post(runnable)
            }
        }
    }
}
