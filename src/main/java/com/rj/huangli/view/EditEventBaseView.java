package com.rj.huangli.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.bean.EventEntry;
import com.rj.huangli.event.EventDealService;
import com.rj.huangli.event.ReminderHelper;
import com.rj.huangli.event.RepeatHelper;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.utils.LengthInputFilter;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One page of the add-event screen: a name, a date, a repeat or reminder choice and a save button.
 * Saving refuses an empty name with the page's prompt; otherwise it hands the new event and its
 * reminder mask to EventDealService and tells the host to close.
 */
public abstract class EditEventBaseView extends FrameLayout {

    protected final EventEntry event = new EventEntry();
    protected RepeatHelper.RepeatType repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
    protected List<ReminderHelper.ReminderType> reminderTypes = new ArrayList<>();
    private EditEventViewInterface viewInterface;

    protected final EditText titleEdit;
    private final TextView dateView;
    private final TextView repeatView;
    private final TextView reminderView;

    public EditEventBaseView(Context context, int type, int hintRes, int maxLength, boolean pickRepeat) {
        super(context);
        inflate(context, R.layout.view_edit_event_page, this);
        event.setType(type);
        // New events remind at the time of the event unless the user picks otherwise.
        reminderTypes.add(ReminderHelper.ReminderType.RT_EVENT_HAPPEN);
        titleEdit = findViewById(R.id.edit_event_page_title_edit);
        titleEdit.setHint(hintRes);
        // Caps the name at maxLength chars.
        titleEdit.setFilters(new InputFilter[]{new LengthInputFilter(maxLength)});
        dateView = findViewById(R.id.edit_event_page_date_view);
        repeatView = findViewById(R.id.edit_event_page_repeat_view);
        reminderView = findViewById(R.id.edit_event_page_reminder_view);
        // A page shows either the repeat choice or the reminder choice, never both; the hidden one
        // keeps its default.
        findViewById(R.id.edit_event_page_repeat_layout).setVisibility(pickRepeat ? VISIBLE : GONE);
        findViewById(R.id.edit_event_page_reminder_layout).setVisibility(pickRepeat ? GONE : VISIBLE);
        findViewById(R.id.edit_event_page_date_layout).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        }));
        findViewById(R.id.edit_event_page_repeat_layout).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatPicker();
            }
        }));
        findViewById(R.id.edit_event_page_reminder_layout).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                showReminderPicker();
            }
        }));
        // Throttled so a quick double tap on save does not hand the event over twice.
        findViewById(R.id.edit_event_page_save).setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
    }

    public void setEditEventViewInterface(EditEventViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    /**
     * Refreshes all the labels, not only the date.
     */
    public void setEventTime(long time) {
        event.setDtstart(time);
        refreshViews();
    }

    /** The prompt shown when the name is left empty. */
    protected abstract String getEmptyTitleTip();

    protected abstract void showDatePicker();

    protected void refreshViews() {
        dateView.setText(formatDate());
        repeatView.setText(repeatType.getName());
        StringBuilder sb = new StringBuilder();
        for (ReminderHelper.ReminderType type : reminderTypes) {
            // Reminder names are joined with a full-width comma.
            if (sb.length() > 0) sb.append("，");
            sb.append(type.getName());
        }
        reminderView.setText(sb);
    }

    private String formatDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(event.getDtstart());
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.getTime());
        if (event.isLunar()) {
            int[] lunar = LunarFormatter.solarToLunar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            // lunar[0] is shown as the year, followed by the formatted month and day; two spaces
            // come before the time.
            return getContext().getString(R.string.calendar_lunar) + " " + lunar[0] + "年" + LunarFormatter.format(lunar) + "  " + time;
        }
        return new SimpleDateFormat("yyyy年M月d日 EE", Locale.getDefault()).format(cal.getTime()) + "  " + time;
    }

    private void showRepeatPicker() {
        // Lunar events get only the yearly repeat choices.
        final String[] options = event.isLunar() ? RepeatHelper.getYearlyRepeatNames() : RepeatHelper.getAllRepeatNames();
        GridPicker picker = new GridPicker(getContext());
        picker.setItemsArray(options);
        for (int i = 0; i < options.length; i++) {
            // Nothing is preselected when the current type's name is not among the options.
            if (options[i].equals(repeatType.getName())) picker.setSelectedIndex(i);
        }
        picker.setOnPickerAction(new GridPicker.OnPickerAction() {
            @Override
            public void onConfirm(int position, String name) {
                // The choice is mapped back by name, so repeat names must be unique.
                repeatType = RepeatHelper.fromName(name);
                refreshViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        picker.show();
    }

    private void showReminderPicker() {
        ReminderPicker picker = new ReminderPicker(getContext());
        picker.setOptions(new ReminderHelper.ReminderType[]{
                ReminderHelper.ReminderType.RT_EVENT_HAPPEN,
                ReminderHelper.ReminderType.RT_BEFORE_1_DAY,
                ReminderHelper.ReminderType.RT_BEFORE_3_DAYS,
                ReminderHelper.ReminderType.RT_BEFORE_7_DAYS});
        picker.setSelected(reminderTypes);
        picker.setOnPickerAction(new ReminderPicker.OnPickerAction() {
            @Override
            public void onConfirm(List<ReminderHelper.ReminderType> selected) {
                // null keeps the old choice; an empty list is accepted and leaves the reminder
                // label empty.
                if (selected != null) {
                    // Copied so the picker's list cannot change this page's choice later.
                    reminderTypes = new ArrayList<>(selected);
                    refreshViews();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        picker.show();
    }

    private void save() {
        String title = titleEdit.getText().toString();
        // Names made only of spaces are not empty and pass this check.
        if (TextUtils.isEmpty(title)) {
            if (viewInterface != null) viewInterface.notifyToast(getEmptyTitleTip());
            return;
        }
        event.setTitle(title);
        event.setRepeatType(repeatType);
        // The mask comes from reminderTypes even on repeat pages, where it still holds the
        // default.
        EventDealService.enqueueAddOrUpdateReminder(getContext(), event, ReminderHelper.toMask(reminderTypes));
        // The host is told to close only after the event has been handed over.
        if (viewInterface != null) viewInterface.notifyExit();
    }
}
