/*
 * A scroll view around a calendar that leaves horizontal swipes to its children and takes only
 * vertical drags. It also repositions itself while a watched calendar view changes height.
 * dispatchTouchEvent, which sees each event before onInterceptTouchEvent, adds up the finger's net
 * travel, and the intercept check reads that total. For height watching, callers pass the view
 * with setViews, set the target with setCalendarItemHeight, then call
 * startMonitorWeekViewSizeChange. Each size-change callback then checks the view's height against
 * the target.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalritra.appfleet.m.DensityUtil;
import com.zalritra.appfleet.ui.fragment.CalendarFragment;

public class CalendarTableScrollView extends CustomScrollView implements InfiniteViewPager.CalenderViewOnLayoutListener {

    // 被监听高度的日历View
    private View mWeekView;

    // 是否正在监听日历高度变化的标志
    private boolean mMonitorWeekViewSizeChange = false;

    // scrollView拦截判断依据
    private int mScaledTouchSlop = 8;
    private float mLastMoveXPosition;
    private float mLastMoveYPosition;
    private float mWholeMoveXDistance;
    private float mWholeMoveYDistance;

    // 日历单个高度单位
    private int mCalendarItemHeight;
    // 监听结束时日历应有的总高度
    private int mTodayCalendarViewHeight;

    private Context mContext;

    public CalendarTableScrollView(Context context) {
        super(context);
        mContext = context;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(mContext);
        mScaledTouchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public CalendarTableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(mContext);
        mScaledTouchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public CalendarTableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(mContext);
        mScaledTouchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public void setViews(View view) {
        mWeekView = view;
    }

    // 设置日历单行高度，总高度为行数乘以单行高度
    public void setCalendarItemHeight(int calendarItemHeight, int rowCount) {
        mTodayCalendarViewHeight = rowCount * calendarItemHeight;
        mCalendarItemHeight = calendarItemHeight;
    }

    // 开始监听日历高度变化
    public void startMonitorWeekViewSizeChange() {
        mMonitorWeekViewSizeChange = true;
    }

    // 日历高度达到目标高度时回调
    private OnMonitorWeekViewSizeChangeListener mOnMonitorWeekViewSizeChangeListener;

    public interface OnMonitorWeekViewSizeChangeListener {
        void monitorEnd();
    }

    public void setmOnMonitorWeekViewSizeChangeListener(OnMonitorWeekViewSizeChangeListener onMonitorWeekViewSizeChangeListener) {
        this.mOnMonitorWeekViewSizeChangeListener = onMonitorWeekViewSizeChangeListener;
    }

    @Override
    public void onCalenderSizeChange() {

        // 周模式时，根据日历高度重新定位滚动位置
        if(mWeekView != null && mMonitorWeekViewSizeChange && CalendarFragment.calendarStyle == 1) {
            // Keeps the scroll offset at the view's current height minus one row, so the offset
            // follows the height as it changes. Example: a height of 300 px with 50 px rows
            // scrolls to 250.
            this.scrollTo(0, mWeekView.getMeasuredHeight() - mCalendarItemHeight);
        }

        // 日历高度与目标高度相差不超过1dp时结束监听
        if(mMonitorWeekViewSizeChange && mWeekView != null
                && mWeekView.getMeasuredHeight() >= mTodayCalendarViewHeight - DensityUtil.dip2px(1.0F)
                && mWeekView.getMeasuredHeight() <= mTodayCalendarViewHeight + DensityUtil.dip2px(1.0F)) {
            // The flag is cleared before the callback, so monitorEnd fires once for each start
            // call. The tolerance is 1dp in pixels on each side: for example 297 to 303 px for a
            // 300 px target where 1dp is 3 px.
            mMonitorWeekViewSizeChange = false;
            if(mOnMonitorWeekViewSizeChangeListener != null) {
                mOnMonitorWeekViewSizeChangeListener.monitorEnd();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the running totals change here; the event is always passed on to the normal
        // dispatch.
        if(event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mWholeMoveXDistance = 0;
                    mWholeMoveYDistance = 0;
                    mLastMoveXPosition = event.getX();
                    mLastMoveYPosition = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mWholeMoveXDistance = 0;
                    mWholeMoveYDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Adds this move's delta to the total, so the totals are net travel since the
                    // last down event, not the length of the path.
                    mWholeMoveXDistance += event.getX() - mLastMoveXPosition;
                    mWholeMoveYDistance += event.getY() - mLastMoveYPosition;
                    mLastMoveXPosition = event.getX();
                    mLastMoveYPosition = event.getY();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // 移动未超过触摸阈值或以横向移动为主时不拦截
                    if(Math.abs(mWholeMoveXDistance) >= mScaledTouchSlop || Math.abs(mWholeMoveYDistance) >= mScaledTouchSlop) {
                        // Example: a net drag of 20 px across and 5 px down returns false, leaving
                        // the gesture with the child.
                        if(Math.abs(mWholeMoveXDistance) < Math.abs(mWholeMoveYDistance)) {
                            return super.onInterceptTouchEvent(ev);
                        }
                        return false;
                    } else {
                        return false;
                    }
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
