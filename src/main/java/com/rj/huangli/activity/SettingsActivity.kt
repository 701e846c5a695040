package com.rj.huangli.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.rj.huangli.R
import com.rj.huangli.app.CalendarBaseActivity
import com.rj.huangli.constant.EventConstants
import com.rj.huangli.data.WeekStartSettings
import com.rj.huangli.view.SimpleTitleBar
import com.rj.util.analytics.EventTracker
import java.util.Calendar

/**
 * The calendar tab's settings: the reminder list (记事提醒), and the day the weeks start on (Sunday
 * or Monday), kept by WeekStartSettings and read by the calendar when it shows again.
 */
class SettingsActivity : CalendarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initTitleBar()
        val titleBar = findViewById<SimpleTitleBar>(R.id.activity_title_bar)
        setClipPaddingView(titleBar)
        titleBar.setTitleText(getString(R.string.settings_title))
        titleBar.setOnBackClickListener { finish() }
        findViewById<View>(R.id.settings_reminder).setOnClickListener {
            AllEventsActivity.start(this)
            EventTracker.onEvent(EventConstants.SETTINGS_REMINDER_CLICK)
        }
        val group = findViewById<RadioGroup>(R.id.settings_week_start)
        // Any stored value other than Calendar.MONDAY shows Sunday checked. The check is made
        // before the listener is set, so it neither writes the setting nor logs an event.
        group.check(if (WeekStartSettings.getWeekStart(this) == Calendar.MONDAY) R.id.settings_week_start_monday else R.id.settings_week_start_sunday)
        group.setOnCheckedChangeListener { _, checkedId ->
            val monday = checkedId == R.id.settings_week_start_monday
            WeekStartSettings.setWeekStart(this, if (monday) Calendar.MONDAY else Calendar.SUNDAY)
            EventTracker.onEvent(if (monday) EventConstants.SETTINGS_WEEK_START_MONDAY else EventConstants.SETTINGS_WEEK_START_SUNDAY)
        }
    }

    companion object {
        fun start(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
