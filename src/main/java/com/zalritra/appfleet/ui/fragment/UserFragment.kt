/*
 * Inflates fragment_user as the user screen, passes its title bar view to the host activity and
 * sets a click listener on the image view.
 */
package com.zalritra.appfleet.ui.fragment

import android.view.View
import android.widget.ImageView
import com.zalritra.appfleet.R
import com.zalritra.appfleet.base.BaseSupportFragment
import com.zalritra.appfleet.mvp.view.CacheClearable

class UserFragment : BaseSupportFragment(),CacheClearable{
    companion object

    override fun getLayoutId(): Int = R.layout.fragment_user

    override fun initView(view: View?) {
        // Returns early when no view is given, so no setup below runs.
        view?:return
        // Throws if the fragment has no host activity at this point.
        val baseActivity = baseActivity!!
        baseActivity.setClipPaddingView(view.findViewById(R.id.activity_title_bar))
        view.findViewById<ImageView>(R.id.imageView).setOnClickListener{

        }
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
