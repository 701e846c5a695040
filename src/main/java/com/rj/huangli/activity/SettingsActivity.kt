package com.rj.huangli.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import com.rj.huangli.R
import com.rj.huangli.app.CalendarBaseActivity
import com.rj.huangli.data.WeekStartSettings
import com.rj.huangli.view.SimpleTitleBar
import java.util.Calendar

/**
 * The calendar tab's settings: the day the weeks start on (Sunday or Monday), kept by
 * WeekStartSettings and read by the calendar when it shows again.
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
        val group = findViewById<RadioGroup>(R.id.settings_week_start)
        group.check(if (WeekStartSettings.getWeekStart(this) == Calendar.MONDAY) R.id.settings_week_start_monday else R.id.settings_week_start_sunday)
        group.setOnCheckedChangeListener { _, checkedId ->
            WeekStartSettings.setWeekStart(this, if (checkedId == R.id.settings_week_start_monday) Calendar.MONDAY else Calendar.SUNDAY)
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, SettingsActivity::class.java))
        }
    }
}
