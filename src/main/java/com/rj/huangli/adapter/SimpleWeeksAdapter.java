/*
 * Feeds a list with one SimpleWeekView per week of a displayed month and tracks the selected day.
 * setDate or setDateAndSelection sets the month, the first day of the week and the selection, and
 * computes the start of the first week; getView offsets that start by seven days per row. Taps
 * pass through a gesture detector, become a date via the week view, and go through onDayTapped
 * into selectDay. selectDay notifies the listener only when the shown month equals selectedMonth.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.rj.huangli.R;
import com.rj.huangli.event.EventDayCache;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.view.SimpleWeekView;
import com.rj.util.analytics.EventTracker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 简单 月视图 adapter
 */
public class SimpleWeeksAdapter extends BaseAdapter implements View.OnTouchListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * Height in pixels passed to each week view. It starts at DEFAULT_HEIGHT, but initialize and
     * every date change replace it with DensityUtils.getCellHeight.
     */
    private int cellSize;

    private GestureDetector gestureDetector; // 手势识别器

    /**
     * 每周第一天
     */
    private int firstDayOfWeek;

    /**
     * 选择日回调
     */
    private OnSelectedDayListener selectedDayListener;

    /**
     * Start date of the row at position 0; each later row adds 7 days per position.
     */
    private Calendar firstWeekStart;

    /**
     * 显示是否显示农历
     */
    private boolean showLunar;

    /**
     * 显示的月份
     */
    private Calendar displayMonth;

    public enum ActionType {
        /**
         * 普通用户点改变事件
         */
        NORMAL,
        /**
         * 用户点击事件
         */
        TAPPED,
        FLOAT
    }

    /**
     * 事件提供者
     */
    private EventDayCache eventProvider;

    public void setEventProvider(EventDayCache provider) {
        this.eventProvider = provider;
    }

    /**
     * 构造
     *
     * @param context     上下文句柄
     * @param date        显示的月份(时分秒会被忽略)
     * @param currentDate 当前选择
     */
    public SimpleWeeksAdapter(Context context, Calendar date, Calendar currentDate) {
        this.context = context;
        cellSize = DEFAULT_HEIGHT;
        // initialize must run first: it sets selectedMonth to -1 and builds the gesture detector.
        // setDate runs last and triggers refresh.
        initialize();
        loadIcons(context);
        setDate(date, currentDate, firstDayOfWeek);
    }

    private void initialize() {
        // -1 matches no month, so until setDateAndSelection supplies one, no day is drawn as
        // selected and the listener is not called.
        selectedMonth = -1;
        this.gestureDetector = new GestureDetector(context, new TapGestureListener()); // 创建手势识别器
        Calendar display = Calendar.getInstance(Locale.getDefault());
        this.firstDayOfWeek = CalendarUtil.getFirstDayOfWeek(context);
        this.displayMonth = CalendarUtil.getFirstDayOfMonth(display.getTimeInMillis());
        this.selectedDay = CalendarUtil.copyCalendar(this.displayMonth);
        this.cellSize = DensityUtils.getCellHeight(context);
        this.firstWeekStart = CalendarUtil.getWeekStartOfMonth(this.displayMonth.getTimeInMillis(), firstDayOfWeek);
    }

    private void loadIcons(Context context) {
        if (context == null) {
            return;
        }
        // Icons are decoded once per adapter instance and shared by every week view it creates.
        if (workIcon == null) {
            workIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_work);
        }
        if (workTodayIcon == null) {
            workTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_work_today);
        }
        if (restIcon == null) {
            restIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_rest);
        }
        if (restTodayIcon == null) {
            restTodayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.main_icon_rest_today);
        }
    }

    /**
     * 设置显示数据
     *
     * @param date        显示的月份(时分秒会被忽略)
     * @param currentDate 当前选择
     * @param firstDay    每周的第一天
     */
    public void setDate(Calendar date, Calendar currentDate, int firstDay) {
        if (date == null) {
            return;
        }
        this.firstDayOfWeek = firstDay;
        if (currentDate != null) {
            this.selectedDay = CalendarUtil.copyCalendar(currentDate);
        }
        this.displayMonth = CalendarUtil.getFirstDayOfMonth(date.getTimeInMillis());
        this.cellSize = DensityUtils.getCellHeight(context);

        // 月份第一周的起始日
        this.firstWeekStart = CalendarUtil.getWeekStartOfMonth(this.displayMonth.getTimeInMillis(), firstDayOfWeek);
        refresh();
    }

    public void setShowLunar(boolean show) {
        this.showLunar = show;
    }

    /**
     * 设置选中日期
     *
     * @param selectedTime 选中时间   null 选择月第一天
     */
    public void selectDay(Calendar selectedTime, boolean isTapped) {
        // A non-null time is written into selectedDay in place, so anyone holding the result of
        // getSelectedDay sees the change; the listener receives this same object.
        int currentMonth = displayMonth.get(Calendar.MONTH);
        if (selectedTime == null) {
            selectedDay = CalendarUtil.copyCalendar(displayMonth);
            if (selectedDayListener != null && currentMonth == selectedMonth) {
                selectedDayListener.onSelectedDayChanged(selectedDay, isTapped ? ActionType.TAPPED : ActionType.NORMAL);
            }
        } else {
            selectedDay.setTimeInMillis(selectedTime.getTimeInMillis());
            if (selectedDayListener != null && currentMonth == selectedMonth) {
                selectedDayListener.onSelectedDayChanged(selectedDay, isTapped ? ActionType.TAPPED : ActionType.NORMAL);
            }
        }
    }


    public void selectDay(Calendar calendar) {
        selectDay(calendar, false);
    }

    /**
     * 获取当前选择的时间
     *
     * @return 选择时间
     */
    public Calendar getSelectedDay() {
        // Returns the live field that later selections change in place.
        return selectedDay;
    }

    /**
     * 设置选择监听器
     *
     * @param listener 选择时间监听
     */
    public void setOnSelectedDayListener(OnSelectedDayListener listener) {
        selectedDayListener = listener;
    }


    /**
     * 根据此adapter的date以及传入的选择时间(可能为空)确定选择的日期
     * 如果是当前月，选择当天，否则，默认选择第一天
     * 该方法会调用selectDay
     */
    private void resetSelection() {
        selectInitialDay(null);
    }

    /**
     * afterSelect wins when given. Otherwise today is chosen if the display shows its year and
     * month, else displayMonth itself; showing March while today is in April selects displayMonth.
     */
    private void selectInitialDay(Calendar afterSelect) {
        if (afterSelect != null) {
            selectDay(afterSelect);
            return;
        }
        final int month = displayMonth.get(Calendar.MONTH);
        final int year = displayMonth.get(Calendar.YEAR);
        Calendar today = Calendar.getInstance();

        // 是当月选择当天
        if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month) {
            selectDay(today);
        } else {
            // 选择第一天
            selectDay(this.displayMonth);
        }
    }


    private int selectedMonth;

    private Calendar selectedDay; // 选中的天

    private Bitmap restTodayIcon;
    private Bitmap workIcon;
    private Bitmap workTodayIcon;
    private Bitmap restIcon;

    public void setDateAndSelection(Calendar date, int firstDay, int selectedMonth, Calendar afterSelect) {
        this.selectedMonth = selectedMonth;
        // A carried-over selection outside the new month is dropped, so the month's default day is
        // picked instead.
        if (!CalendarUtil.isSameMonth(date, afterSelect)) {
            afterSelect = null;
        }
        // 日期或每周首日变化时才重新计算
        if (date != null && (!CalendarUtil.isSameDay(date, this.displayMonth) || firstDayOfWeek != firstDay)) {
            // 设置数据
            this.firstDayOfWeek = firstDay;
            this.displayMonth = CalendarUtil.getFirstDayOfMonth(date.getTimeInMillis());
            this.cellSize = DensityUtils.getCellHeight(context);

            // 月份第一周的起始日
            this.firstWeekStart = CalendarUtil.getWeekStartOfMonth(this.displayMonth.getTimeInMillis(), firstDayOfWeek);

            // Both branches pick a selection; only the month data is recomputed conditionally.
            // This method does not call refresh itself.
            selectInitialDay(afterSelect);
        } else {
            selectInitialDay(afterSelect);
        }
    }

    protected void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.displayMonth == null) {
            // Row count used when no month is set.
            return 5;
        }
        // The row count depends on both the month and the first day of the week.
        return CalendarUtil.getWeekCount(this.displayMonth.getTimeInMillis(), firstDayOfWeek);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimpleWeekView weekView;
        if (convertView != null) {
            weekView = (SimpleWeekView) convertView;
        } else {
            weekView = new SimpleWeekView(context);
            weekView.setIcons(workTodayIcon, workIcon, restTodayIcon, restIcon);
            weekView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
            weekView.setClickable(true);
            weekView.setOnTouchListener(this);
        }
        // 第一天
        Calendar weekStart = CalendarUtil.copyCalendar(this.firstWeekStart);
        // Row n starts 7 * n days after firstWeekStart, so row 2 starts 14 days later.
        weekStart.add(Calendar.DAY_OF_MONTH, 7 * position);
        int currentMonth = displayMonth.get(Calendar.MONTH);
        // Weeks get a null selection unless the displayed month is the selected month, so only
        // that page marks a day.
        if (selectedMonth != currentMonth) {
            weekView.setWeekData(eventProvider, weekStart, null, cellSize, currentMonth, showLunar);
        } else {
            weekView.setWeekData(eventProvider, weekStart, selectedDay, cellSize, currentMonth, showLunar);
        }
        weekView.requestLayout();
        return weekView;
    }


    /**
     * Time of the last accepted tap on the already-selected day; 0 means none.
     */
    private long lastTapTime; // 多次点击防误触


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // onTouchEvent reports true when a tap completes, since only onSingleTapUp returns true.
        if (gestureDetector.onTouchEvent(event)) {
            Calendar day = ((SimpleWeekView) v).getDateAtX(event.getX());
            if (CalendarUtil.isSameDay(this.selectedDay, day)) {
                long currentTime = System.currentTimeMillis();
                long interval = currentTime - lastTapTime;
                // A repeat tap on the selected day within 600 ms of the last accepted one is
                // swallowed. With taps at 1000, 1400 and 1700 ms, the 1400 ms tap is dropped and
                // the 1700 ms tap passes, because lastTapTime stayed at 1000. Tapping another day
                // resets lastTapTime to 0, so the first tap back always passes.
                if (interval >= 0 && interval <= 600) {
                    return true;
                } else {
                    lastTapTime = currentTime;
                }
            } else {
                lastTapTime = 0;
            }

            if (day != null) {
                onDayTapped(day);
            }
            return true;
        }

        return false;
    }


    /**
     * 手势识别监听器
     */
    private class TapGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

    }

    /**
     * 天被点击操作
     *
     * @param day 点击的那天
     */
    protected void onDayTapped(Calendar day) {
        if (day == null) {
            return;
        }
        // The tapped day takes the current selection's hour, minute and second, so only the date
        // changes.
        day.set(Calendar.HOUR_OF_DAY, this.selectedDay.get(Calendar.HOUR_OF_DAY));//注意小时
        day.set(Calendar.MINUTE, this.selectedDay.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, this.selectedDay.get(Calendar.SECOND));
        selectDay(day, true);
        // selectDay does not redraw, so the list is refreshed here to show the new selection.
        notifyDataSetChanged();
        EventTracker.track("");
    }


    /**
     * 周高度
     */
    private static int DEFAULT_HEIGHT = 144;


    /**
     * 选择日监听器
     */
    public interface OnSelectedDayListener {

        /**
         * 当选择日改变时触发此事件
         *
         * @param date 选择日期
         * @param type action 类型
         */
        void onSelectedDayChanged(Calendar date, ActionType type);
    }

}
