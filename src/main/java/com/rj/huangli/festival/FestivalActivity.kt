package com.rj.huangli.festival

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * The festivals screen (festival, solar-term and holiday tabs). Only its starter is written here,
 * for FestivalManager.navigateToFestival; the screen belongs to the festival issue.
 */
class FestivalActivity : FragmentActivity() {

    companion object {
        private const val EXTRA_TAB = "tab"

        fun start(context: Context, tab: Int) {
            val intent = Intent(context, FestivalActivity::class.java).putExtra(EXTRA_TAB, tab)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
