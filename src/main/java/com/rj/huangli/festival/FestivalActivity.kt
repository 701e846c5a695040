package com.rj.huangli.festival

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.rj.huangli.R
import com.rj.huangli.app.CalendarBaseActivity
import com.rj.huangli.festival.fragment.HotFestivalFragment
import com.rj.huangli.festival.fragment.SolarTermsFragment
import com.rj.huangli.view.SimpleTitleBar
import com.rj.huangli.view.TabSelectorView

/**
 * The whole-year festival lists: the coming festivals (HotFestivalFragment) and the 24 solar terms
 * (SolarTermsFragment), one tab each. Tab 1 opens on the solar terms, any other tab on the
 * festivals (this build has no holiday tab).
 */
class FestivalActivity : CalendarBaseActivity() {

    /**
     * Slot 0 holds the festivals and slot 1 the solar terms. Each is created once and then only
     * shown or hidden.
     */
    private val fragments = arrayOfNulls<Fragment>(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_festival)
        initTitleBar()
        val titleBar = findViewById<SimpleTitleBar>(R.id.activity_title_bar)
        setClipPaddingView(titleBar)
        titleBar.setTitleText(getString(R.string.festival_title))
        titleBar.setOnBackClickListener { finish() }
        val tabs = findViewById<TabSelectorView>(R.id.festival_tab_selector)
        tabs.setTabArray(resources.getStringArray(R.array.festival_tabs).toList())
        tabs.setOnTabSelectedListener { showTab(it) }
        // After re-creation the fragment manager restores both fragments. Picking them up here
        // keeps showTab from adding a second copy.
        supportFragmentManager.fragments.forEach {
            if (it is SolarTermsFragment) fragments[1] = it else if (it is HotFestivalFragment) fragments[0] = it
        }
        // A missing extra defaults to 2, which, like any value but 1, opens the festivals.
        val tab = if (intent.getIntExtra(EXTRA_TAB, 2) == 1) 1 else 0
        tabs.setCurrentPosition(tab)
        showTab(tab)
    }

    private fun showTab(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Every known fragment is hidden first, so only the chosen one is visible.
        fragments.forEach { if (it != null) transaction.hide(it) }
        val fragment = fragments[position]
        if (fragment == null) {
            val created = if (position == 1) SolarTermsFragment() else HotFestivalFragment()
            fragments[position] = created
            transaction.add(R.id.festival_fragment_container, created)
        } else {
            transaction.show(fragment)
        }
        // Allowing state loss lets a tab switch after the state was saved go through without
        // throwing. That change may be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    companion object {
        private const val EXTRA_TAB = "tab"

        fun start(context: Context, tab: Int) {
            val intent = Intent(context, FestivalActivity::class.java).putExtra(EXTRA_TAB, tab)
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
