/*
 * Shows one screen for creating or editing a calendar entry, which is a plain note, a birthday or
 * an anniversary depending on the entry's type code. It loads the entry and its reminders from the
 * intent, builds the input rows for that type, and fills them from the entry. Date, repeat and
 * reminder pickers write their choices into the entry or into the activity's repeatType and
 * reminderTypes fields, and each choice re-enables the save button. Saving copies the typed title
 * and description into the entry and queues it with a reminder mask, while deleting removes it
 * through the repository. Lunar entries are kept to yearly or no repeat.
 */
package com.rj.huangli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.event.EventDealService;
import com.rj.huangli.event.EventRepository;
import com.rj.huangli.event.ReminderHelper;
import com.rj.huangli.event.RepeatHelper;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.LengthInputFilter;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.AlertTimePicker;
import com.rj.huangli.view.CommonDialog;
import com.rj.huangli.view.EventTimePicker;
import com.rj.huangli.view.GridPicker;
import com.rj.huangli.view.ReminderPicker;
import com.app.util.ToastUtils;
import com.rj.util.analytics.EventTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Entry types 1 and 1001 are treated alike everywhere (commented as birthday), 2 is the
 * anniversary, and any other value, including 0, takes the plain-note path.
 */
public class EditEventInfoActivity extends CalendarBaseActivity {


    private TextView titleDateView;
    private EditText normalNameEdit;

    /**
     * 动态切换的提示
     */
    private TextView nameTitleView;

    /**
     * 名字旁边的内容
     */
    private EditText extraNameEdit;

    /**
     * 名字旁边
     */
    private View extraView;

    /**
     * 描述
     */
    private EditText descEdit;

    private TextView solarLunarView;
    private TextView dateView;

    /**
     * Only one of these rows is shown at a time: plain notes use repeatTextView, birthdays and
     * anniversaries use reminderTextView.
     */
    private TextView reminderTextView, repeatTextView;

    private View normalDivider,extraDivider,descDivider;
    private View confirmView;
    /**
     * Never null once readIntent has run, because a blank EventEntry replaces a missing or unknown
     * id.
     */
    private EventEntry event;
    /**
     * Reminder choices are held here rather than on the entry and are only turned into a mask when
     * saving.
     */
    private List<ReminderHelper.ReminderType> reminderTypes;

    /**
     * Kept apart from the entry until saveEvent writes it back, so picker changes are lost if the
     * screen is closed without saving.
     */
    private RepeatHelper.RepeatType repeatType;

    /**
     * 打开窗口后，是否隐藏光标
     */
    private boolean hideCursor = true;


    /**
     * Whichever name field setupInputMode made visible; saveEvent and the delayed focus logic rely
     * on it matching the type.
     */
    private EditText currentEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before initViews, because setupInputMode and the row visibility both
        // branch on the loaded entry's type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event_info);
        setupStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        Intent intent = getIntent();
        readIntent(intent);
        initViews();
        refreshViews();
    }

    private void readIntent(Intent intent){
        // A missing or non-positive id leaves the entry unloaded, so a blank new entry is created
        // below.
        long eventId = -1;
        long timeStamp = Long.MIN_VALUE;// 特意设置为最小值
        if(intent!=null){
            eventId = intent.getLongExtra("event_id", -1);
            // Long.MIN_VALUE marks "no time given", so any real timestamp, even a negative one,
            // counts as a start time.
            timeStamp = intent.getLongExtra("event_time", Long.MIN_VALUE);// 特意设置为最小值
            if(eventId>0){
                event = EventRepository.getEvent(this,eventId);
            }
            if(intent.hasExtra("event_hide_cursor")){
                hideCursor = intent.getBooleanExtra("event_hide_cursor", true);
            }
        }
        if(event == null)event = new EventEntry();

        // A stored entry keeps its own repeat and reminders, while a new one starts with no repeat
        // and a single "not remind" reminder.
        if(!event.isNewEvent()){
            repeatType = event.getRepeatType();
            // If a stored lunar entry has, say, a monthly repeat, it is reset to no repeat and the
            // entry is updated to match before anything is shown.
            if(!isYearlyOrNoRepeat() && event.isLunar()){
                // 农历时仅支持按年或不重复
                repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
                event.setRepeatType(repeatType);
            }
            reminderTypes = ReminderHelper.queryByEventId(this,event.getId());
        }else{
            repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
            reminderTypes = new ArrayList<>();
            reminderTypes.add(ReminderHelper.ReminderType.RT_NOT_REMIND);
            // Only new entries take the passed time, so opening an existing entry never moves its
            // start.
            if(timeStamp>Long.MIN_VALUE){
                // 设置初始时间
                event.setDtstart(timeStamp);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same activity instance is reused here, so the fields and views are refreshed without
        // rebuilding the listeners.
        readIntent(intent);
        refreshViews();
    }

    private void setupInputMode(){
        // Every optional row is hidden first so that each case only has to switch on what it
        // needs.
        normalNameEdit.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
        descEdit.setVisibility(View.GONE);
        normalDivider.setVisibility(View.GONE);
        extraDivider.setVisibility(View.GONE);
        descDivider.setVisibility(View.GONE);
        switch (getEventType()){
            case 1001:
            // The name field caps input at 16 through LengthInputFilter, and the cursor appears
            // again on tap because the delayed step in initViews may have hidden it.
            case 1:
                // 生日
                extraView.setVisibility(View.VISIBLE);
                extraDivider.setVisibility(View.VISIBLE);
                extraNameEdit.setHint(R.string.event_birthday_build_remind_tips);
                nameTitleView.setText(R.string.event_birthday);
                currentEdit = extraNameEdit;
                currentEdit.setFilters(new InputFilter[]{new LengthInputFilter(16)});
                extraNameEdit.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                    @Override
                    public void onClick(View view) {
                        extraNameEdit.setCursorVisible(true);
                    }
                }));
                extraNameEdit.addTextChangedListener(textWatcher);
                break;
            // Anniversaries are the only type that also shows the description field, and it shares
            // the 16 cap on the name.
            case 2:
                // 纪念日
                extraView.setVisibility(View.VISIBLE);
                extraDivider.setVisibility(View.VISIBLE);
                descEdit.setVisibility(View.VISIBLE);
                descDivider.setVisibility(View.VISIBLE);
                extraNameEdit.setHint(R.string.event_memorise_build_remind_tips);
                nameTitleView.setText(R.string.event_memorise);
                currentEdit = extraNameEdit;
                currentEdit.setFilters(new InputFilter[]{new LengthInputFilter(16)});
                extraNameEdit.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                    @Override
                    public void onClick(View view) {
                        extraNameEdit.setCursorVisible(true);
                    }
                }));
                extraNameEdit.addTextChangedListener(textWatcher);
                break;
            // Plain notes use a separate name field with a larger cap of 120.
            default:
                normalNameEdit.setVisibility(View.VISIBLE);
                normalDivider.setVisibility(View.VISIBLE);
                normalNameEdit.setHint(R.string.event_normal_build_remind_tips);
                currentEdit = normalNameEdit;
                currentEdit.setFilters(new InputFilter[]{new LengthInputFilter(120)});
                normalNameEdit.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                    @Override
                    public void onClick(View view) {
                        normalNameEdit.setCursorVisible(true);
                    }
                }));
                normalNameEdit.addTextChangedListener(textWatcher);
                break;
        }
    }
    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }));
        View titleDelete = findViewById(R.id.title_delete);
        // Tracking depends on the type, but the confirmation dialog opens for any type;
        // confirmDelete itself does nothing for new entries.
        titleDelete.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View view) {
                if (event != null && !event.isNewEvent()) {
                    switch (event.getType()) {
                        // 普通事件
                        case 0:
                            EventTracker.onEvent("记事提醒-编辑记事-删除-点击");
                            break;
                        // 纪念日
                        case 2:
                            EventTracker.onEvent("纪念日详情-删除-点击");
                            break;
                        // 生日
                        case 1001:
                        case 1:
                            EventTracker.onEvent("生日详情-删除-点击");
                            break;
                    }
                }
                confirmDelete();

            }
        }));
        if (event!=null && !event.isNewEvent()) {
            titleDelete.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE, so the title bar keeps the same layout with or without
            // the delete button.
            titleDelete.setVisibility(View.INVISIBLE);
        }
        titleDateView = (TextView) findViewById(R.id.title_date_text_view);
        normalNameEdit = findViewById(R.id.edit_event_info_name_normal_edit_view);
        nameTitleView = findViewById(R.id.edit_event_info_name_title);
        extraNameEdit = findViewById(R.id.edit_event_info_name_extra_edit_view);
        extraView = findViewById(R.id.edit_event_info_extra_view);
        descEdit = findViewById(R.id.edit_event_info_desc_view);
        // Edits to the description re-enable saving just as name edits do.
        descEdit.addTextChangedListener(textWatcher);

        normalDivider = findViewById(R.id.edit_event_info_divider_normal);
        extraDivider = findViewById(R.id.edit_event_info_divider_extra);
        descDivider = findViewById(R.id.edit_event_info_divider_desc);
        // This has to come after every field and divider above is found, because setupInputMode
        // changes their visibility.
        setupInputMode();
        solarLunarView = findViewById(R.id.edit_event_info_solar_lunar_view);
        dateView = findViewById(R.id.edit_event_info_date_view);

        reminderTextView = (TextView) findViewById(R.id.edit_event_info_reminder_text_view);
        repeatTextView = (TextView) findViewById(R.id.edit_event_info_repeat_text_view);

        confirmView = findViewById(R.id.edit_event_info_confirm_view);

        confirmView.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent("记事提醒-编辑记事-保存-点击");
                // The button is disabled while saving so a second tap cannot queue the entry
                // twice, and it is enabled again only if validation fails.
                confirmView.setEnabled(false);
                if(saveEvent()){
                    EventTracker.onEvent("添加纪念日-保存成功-事件");
                    finish();
                }else {
                    confirmView.setEnabled(true);
                }
            }
        }));
        // Any touch on the scroll area hides the keyboard, and returning false lets the scroll
        // view still handle the gesture.
        findViewById(R.id.event_scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AndroidSystemUtils.hideSoftInput(EditEventInfoActivity.this,getCurrentFocus());
                return false;
            }
        });

        findViewById(R.id.edit_event_info_pick_date_layout).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSystemUtils.hideSoftInput(EditEventInfoActivity.this,getCurrentFocus());
                showDatePicker();
            }
        }));
        // Plain notes get a repeat row, while the other types get a reminder row instead; the
        // hidden one is never wired.
        if(getEventType() == 0){
            // 普通事件
            findViewById(R.id.edit_event_info_reminder_layout).setVisibility(View.GONE);
            View view = findViewById(R.id.edit_event_info_repeat_layout);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidSystemUtils.hideSoftInput(EditEventInfoActivity.this,getCurrentFocus());
                    showRepeatPicker();
                }
            }));
        }else{
            // 生日与纪念日
            findViewById(R.id.edit_event_info_repeat_layout).setVisibility(View.GONE);
            View view = findViewById(R.id.edit_event_info_reminder_layout);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidSystemUtils.hideSoftInput(EditEventInfoActivity.this,getCurrentFocus());
                    showReminderPicker();
                }
            }));
        }
        // The 300 ms delay lets the layout settle before focus changes: a new entry focuses its
        // name field and opens the keyboard, while an existing one drops focus and hides the
        // cursor unless the intent asked otherwise.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.isNewEvent()) {
                    // 自动弹出输入法
                    if (currentEdit != null) {
                        currentEdit.requestFocus();
                        AndroidSystemUtils.showSoftInput(EditEventInfoActivity.this, getCurrentFocus());
                    }
                } else if (hideCursor) {
                    if (currentEdit != null) {
                        currentEdit.clearFocus();
                        currentEdit.setCursorVisible(false);
                    }
                }
            }
        },300);
    }

    private int getEventType(){
        // A null entry is treated as type 0, the plain-note path.
        return event ==null?0:event.getType();
    }

    /**
     * The update order matters because each update helper enables the save button; the last step
     * then disables it for existing entries, so they cannot be saved until something changes.
     */
    private void refreshViews(){
        if(event == null)return;
        updateTitleViews();
        updateDateViews();
        updateReminderView();
        updateRepeatView();
        if(event.isNewEvent())confirmView.setEnabled(true);
        else confirmView.setEnabled(false);
    }

    private void updateTitleViews(){
        switch (getEventType()){
            case 1001:
            case 1:
                titleDateView.setText(R.string.event_birthday);
                setTextWithCursor(extraNameEdit,event.getTitle());

                break;
            case 2:
                titleDateView.setText(R.string.event_memorise);

                setTextWithCursor(extraNameEdit,event.getTitle());
                descEdit.setText(event.getDescription());
                break;
            default:
                titleDateView.setText(R.string.event_normal);

                setTextWithCursor(normalNameEdit,event.getTitle());
                break;
        }
    }

    /**
     * Puts the caret after the text; a null name selects 0, and any exception from the field is
     * printed and ignored.
     */
    private void setTextWithCursor(EditText editText,String name){
        try {
            editText.setText(name);
            editText.setSelection(name == null? 0 : name.length());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateDateViews(){
        // Changing the date or calendar kind counts as an edit, so saving becomes possible.
        solarLunarView.setText(event.isLunar()? R.string.calendar_lunar : R.string.calendar_solar);
        dateView.setText(formatEventDate(event));
        confirmView.setEnabled(true);
    }

    private void updateRepeatView(){
        // Defaults to no repeat, and on lunar entries forces it back to no repeat, so the label
        // never shows a repeat lunar entries cannot keep.
        if(repeatType==null)repeatType= RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        if(!isYearlyOrNoRepeat() && event.isLunar()){
            // 农历时仅支持按年或不重复
            repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        repeatTextView.setText(repeatType.getName());
        confirmView.setEnabled(true);
    }
    /**
     * Joins the reminder names with a full-width comma, so a list of 1-day and 3-day reminders
     * shows both names in one line; an empty or null list shows the "not remind" name.
     */
    private void updateReminderView(){
        if(reminderTypes!=null && reminderTypes.size()>0){
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            for(ReminderHelper.ReminderType rt:reminderTypes){
                if(!first)sb.append("，");
                sb.append(rt.getName());
                first = false;
            }
            reminderTextView.setText(sb);
        }else{
            reminderTextView.setText(ReminderHelper.ReminderType.RT_NOT_REMIND.getName());
        }
        confirmView.setEnabled(true);
    }
    /**
     * The text depends on the calendar kind, the type and the current repeatType, so callers must
     * refresh it after any of those change.
     */
    private String formatEventDate(EventEntry event){
        if (event == null) return "";
        long dtStart = event.getDtstart();
        boolean isLunar = event.isLunar();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dtStart);
        if(isLunar){
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // ld[0] is used as the lunar year; the year is only shown for one-off entries, because
            // a repeating one has no single year.
            int ld[] = LunarCalendar.solarToLunar(cal);
            String lunar = LunarFormatter.formatMonthDay(ld);
            if(repeatType== RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT){
                return ld[0] +"年" + lunar  +"  "+sdf.format(cal.getTime());
            }else{
                return lunar  +"  "+sdf.format(cal.getTime());
            }

        }else{
            // Solar birthdays show month and day only, anniversaries add the year, and plain notes
            // add the weekday and time, dropping the year when they repeat.
            SimpleDateFormat sdf ;
            switch (getEventType()){
                case 1001:
                case 1:
                    // 生日
                    sdf = new SimpleDateFormat("MM月dd日",Locale.getDefault());
                    break;
                case 2:
                    // 纪念日
                    sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
                    break;
                default:
                    if(repeatType== RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT){
                        // 普通日程
                        sdf = new SimpleDateFormat("yyyy年MM月dd日EE HH:mm",Locale.getDefault());
                    }else{
                        // 重复的普通日程
                        sdf = new SimpleDateFormat("MM月dd日EE HH:mm",Locale.getDefault());
                    }

                    break;

            }
            return sdf.format(cal.getTime());
        }
    }
    /**
     * Plain notes pick a date and time and may switch calendar kind; other types pick a date only.
     */
    private void showDatePicker() {
        if(event==null)return;
        if(getEventType() == 0){
            // 普通事件日期选择器
            EventTimePicker datePicker = new EventTimePicker(this);
            datePicker.setOnTimePickerEventListener(new EventTimePicker.OnTimePickerEventListener() {
                @Override
                public void onTimePick(EventTimePicker picker, EventTimePicker.EventTimeResult result) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(result.year,result.month,result.day,result.hour,result.minute);
                    // Seconds and milliseconds are cleared so the stored start is a whole minute
                    // and does not keep the moment the picker opened.
                    cal.set(Calendar.SECOND,0);
                    cal.set(Calendar.MILLISECOND,0);
                    event.setDtstart(cal.getTimeInMillis());
                    event.setLunar(result.isLunar);
                    updateDateViews();
                }
                @Override
                public void onCancel(EventTimePicker picker) {
                }

                @Override
                public void onDismiss(EventTimePicker picker) {

                }
            });
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(event.getDtstart());
            datePicker.setDate(cal);
            datePicker.setCalendarType(event.isLunar()?1:0);
            // Lunar dates are blocked in the picker once a repeat other than yearly or none is
            // chosen, which keeps the lunar rule from the other side.
            if(!isYearlyOrNoRepeat()){
                datePicker.setLunarEnabled(false);
            }
            datePicker.show();
        }else{
            // 其它两个
            AlertTimePicker timePicker = new AlertTimePicker(this, AlertTimePicker.TimePickerTypeEnum.YEAR_MONTH_DAY);
            timePicker.setOnTimePickerEventListener(new AlertTimePicker.OnTimePickerEventListener() {
                @Override
                public void onTimePick(AlertTimePicker picker, AlertTimePicker.DateResult result) {
                    Calendar cal = Calendar.getInstance();
                    // Birthdays and anniversaries have no time of day, so the start is fixed at
                    // 08:00 of the picked day.
                    cal.set(result.getYear(), result.getMonth(), result.getDay(),8,0);
                    cal.set(Calendar.SECOND,0);
                    cal.set(Calendar.MILLISECOND,0);
                    event.setDtstart(cal.getTimeInMillis());
                    event.setLunar(result.getCalendarType() == AlertTimePicker.CalendarTypeEnum.LUNAR);
                    updateDateViews();
                }

                @Override
                public void onCancel(AlertTimePicker picker) {

                }
                @Override
                public void onDismiss(AlertTimePicker picker) {

                }
            });
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(event.getDtstart());
            timePicker.setDateFromCalendar(calendar);
            timePicker.setCalendarType(event.isLunar()? AlertTimePicker.CalendarTypeEnum.LUNAR : AlertTimePicker.CalendarTypeEnum.SOLAR);
            timePicker.show();
        }
    }

    /**
     * 重复是按年或不重复
     */
    public boolean isYearlyOrNoRepeat(){
        // A null repeatType matches neither value, so this returns false.
        return repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR
                || repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;

    }
    /**
     * Offers the four types in reminderOptions with the current list preselected, and a null
     * result on confirm leaves the choice unchanged.
     */
    private void showReminderPicker() {
        ReminderPicker picker = new ReminderPicker(this);
        picker.setOnPickerAction(new ReminderPicker.OnPickerAction() {
            @Override
            public void onConfirm(List<ReminderHelper.ReminderType> reminderTypes) {
                if(reminderTypes!=null){
                    EditEventInfoActivity.this.reminderTypes = reminderTypes;
                    updateReminderView();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        picker.setOptions(reminderOptions);
        picker.setSelected(reminderTypes);
        picker.show();
    }

    /**
     * 是否提前提醒
     */
    private boolean hasAdvanceReminder(){
        // True if any of the 1-, 3- or 7-day early reminders is chosen; used by showRepeatPicker
        // to narrow the repeat choices.
        return reminderTypes != null && (reminderTypes.contains(ReminderHelper.ReminderType.RT_BEFORE_3_DAYS)
                || reminderTypes.contains(ReminderHelper.ReminderType.RT_BEFORE_7_DAYS)
                || reminderTypes.contains(ReminderHelper.ReminderType.RT_BEFORE_1_DAY)
                );
    }

    /**
     * 是否有提前一周提醒
     */
    private boolean hasWeekReminder(){
         return reminderTypes != null && reminderTypes.contains(ReminderHelper.ReminderType.RT_BEFORE_7_DAYS);
    }

    /**
     * Lunar entries get the yearly list; solar ones get the monthly list with a 7-day reminder,
     * the weekly list with a 1- or 3-day reminder, and the full list otherwise.
     */
    private void showRepeatPicker(){
        if(event==null)return;
        String [] options;
        if(event.isLunar()){
            options = RepeatHelper.getYearlyRepeatNames();
        }else{
            if(hasWeekReminder()){
                options = RepeatHelper.getMonthlyRepeatNames();
            }else if(hasAdvanceReminder()){
                options = RepeatHelper.getWeeklyRepeatNames();
            }else{
                options = RepeatHelper.getAllRepeatNames();
            }
        }
        GridPicker picker = new GridPicker(this);
        picker.setItemsArray(options);
        picker.setOnPickerAction(new GridPicker.OnPickerAction() {
            @Override
            public void onConfirm(int position, String text) {
                // The grid only returns a label, so it is mapped back to a RepeatType by name.
                repeatType = RepeatHelper.fromName(text);
                updateRepeatView();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // If the current repeat is not in the narrowed list, the first option is preselected.
        int initIndex = 0;
        if(repeatType!=null){
            for(int i=0;i<options.length;i++){
                if(repeatType.getName().equals(options[i])){
                    initIndex = i;
                    break;
                }
            }
        }

        picker.setSelectedIndex(initIndex);
        picker.show();
    }
    /**
     * Array order sets the order the reminder picker lists them in.
     */
    private final  ReminderHelper.ReminderType[] reminderOptions = new ReminderHelper.ReminderType[]{
            ReminderHelper.ReminderType.RT_EVENT_HAPPEN,
            ReminderHelper.ReminderType.RT_BEFORE_1_DAY,
            ReminderHelper.ReminderType.RT_BEFORE_3_DAYS,
            ReminderHelper.ReminderType.RT_BEFORE_7_DAYS,
    };
    /**
     * Returns false only when the name field for the entry's type is empty, after showing the
     * prompt for that type.
     */
    private boolean saveEvent(){
        String tip = "";
        String title ="";
        switch (getEventType()){
            case 1001:
            case 1:
                // 生日
              tip = "请输入寿星名字";
                title = extraNameEdit.getText().toString();
                break;
            case 2:
                // 纪念日
                tip = "请输入纪念日名字";
                title = extraNameEdit.getText().toString();
                break;
            default:
                tip = "请输入记事内容";
                title = normalNameEdit.getText().toString();
                break;
        }
       
        if(TextUtils.isEmpty(title)){
            ToastUtils.showShort(tip);
            return false;
        }
        event.setTitle(title);
        // The description is read even when its field is hidden, so non-anniversary entries store
        // whatever that field holds.
        event.setDescription(descEdit.getText().toString());
        event.setRepeatType(repeatType);
        // The reminder list goes to the service as one mask, and true is returned once the work is
        // queued, not when it finishes.
        int mask = ReminderHelper.toMask(reminderTypes);
        EventDealService.enqueueAddOrUpdateReminder(this, event,mask);
        return true;
    }
    private void confirmDelete(){
        if (event == null||event.isNewEvent())return;
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setContentHtml("确定要删除该条提醒吗？");
        commonDialog.setContentGravity(Gravity.CENTER);
        commonDialog.setConfirmListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                // The toast only appears when the repository reports success, but the screen
                // closes either way.
                if(EventRepository.deleteEvent(EditEventInfoActivity.this,event.getId())){
                    ToastUtils.showShort("已删除");
                }
                EventTracker.onEvent("提醒-删除-按钮");
                finish();
            }
        });
        commonDialog.show();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Ignore.
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Ignore.
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any text change re-enables the save button that refreshViews disabled for existing
            // entries.
            confirmView.setEnabled(true);
        }
    };



    /**
     * The extra keys here must match those read in readIntent; an id of zero or less opens a blank
     * new entry starting at timeStamp.
     */
    public static void startEditor(Context context, long eventId,long timeStamp,boolean hideCursor){
        Intent intent = new Intent(context, EditEventInfoActivity.class);
        intent.putExtra("event_id",eventId);
        intent.putExtra("event_time" ,timeStamp);
        intent.putExtra("event_hide_cursor" ,hideCursor);
        context.startActivity(intent);
    }
    public static void startEditorAtNow(Context context, long eventId,boolean hideCursor){
        // Uses the current time as the start, which only applies when the id yields a new entry.
        startEditor(context, eventId,System.currentTimeMillis(),hideCursor);
    }
    public static void startEditorForEvent(Context context, long eventId){
        // Opens an entry with the cursor hidden once the screen settles.
        startEditorAtNow(context, eventId,true);
    }
}
