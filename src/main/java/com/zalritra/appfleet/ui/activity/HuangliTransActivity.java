/*
 * Shows a page that explains one day's almanac entries in a list, with a quick-position side bar
 * for jumping between sections. The launching intent supplies the day and an optional target
 * section, and DataLoadTask builds the sections into the shared items list off the main thread.
 * onPostExecute then binds the list, queues a scroll to the target and queues the side bar's
 * auto-hide. Touch, scroll and tab callbacks share the atListEnd, userTouching and skipNextScroll
 * flags to keep the highlighted tab in step with the list. Both timed actions arrive as handler
 * messages in onHandleMessage.
 */
package com.zalritra.appfleet.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.almanac.AlmanacData;
import com.zalritra.appfleet.almanac.AlmanacData2;
import com.zalritra.appfleet.base.BaseSupportActivity;
import com.zalritra.appfleet.bean.HuangliTrans;
import com.zalritra.appfleet.bean.YiJiItem;
import com.zalritra.appfleet.listener.ActivityClickListener;
import com.zalritra.appfleet.lunar.LunarCalendar;
import com.zalritra.appfleet.analytics.AnalyticsEvent;
import com.zalritra.appfleet.analytics.AnalyticsTracker;
import com.zalritra.appfleet.utils.CalendarUtils;
import com.zalritra.appfleet.utils.ColorStateListUtils;
import com.zalritra.appfleet.utils.DensityUtil;
import com.zalritra.appfleet.ui.adapter.HuangliTransAdapter;
import com.zalritra.appfleet.widget.MaskableImageView;
import com.zalritra.appfleet.widget.QuickPositionSideBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HuangliTransActivity extends BaseSupportActivity implements ActivityClickListener.ClickCallback {
    private MaskableImageView bannerClose;
    private View bannerLayout;
    private ImageView bannerAd;
    private ListView listView;
    private QuickPositionSideBar sideBar;
    /**
     * Day being explained; it stays at the current time unless the intent carries year, month and
     * day.
     */
    private Calendar calendar;
    /**
     * Filled by buildItems and handed to the adapter as the same list: a List of YiJiItem first,
     * then one HuangliTrans per almanac section.
     */
    private List<Object> items;
    private String[] sections;
    /**
     * Lets showSidebar skip the slide-in animation when the bar is already out; hideSidebar clears
     * it.
     */
    private boolean sidebarVisible;
    private HuangliTransAdapter adapter;
    /**
     * Target list index from the intent, default 0; scrollToTarget reads it after loading.
     */
    private int pos;
    /**
     * Only "huangli_trans_ji" changes scrolling, and any non-empty value delays the first scroll
     * by 500 ms.
     */
    private String posDetail;
    /**
     * Set when a jump targets the last row, so onScroll highlights the last tab even when that row
     * cannot reach the top; cleared on any scroll state change.
     */
    private boolean atListEnd = false;
    /**
     * Set on the first touch and never cleared here, so onScroll leaves the side bar alone until
     * the user has touched the list.
     */
    private boolean userTouching = false;
    /**
     * Swallows exactly one onScroll callback so the tab just tapped is not overwritten by the
     * first visible row.
     */
    private boolean skipNextScroll = false;


    @Override
    protected void initViews() {
        setTransparentStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        // getHandler reads the intent and starts the task before the views are looked up;
        // onPostExecute is posted to the main thread and runs after initViews returns, by which
        // time listView and sideBar are set.
        getHandler();
        getStatusBarHeight();
    }

    private void getHandler() {
        AnalyticsTracker.onEvent(AnalyticsEvent.ANALYZE_EVENT_ALMANAICEXPLAINICONPAGE.getName());
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            // All three extras must be present; month is the zero-based Calendar.MONTH value
            // written by start2 and start3.
            if (year != -1 && month != -1 && day != -1) {
                calendar.set(year, month, day);
            }
            pos = intent.getIntExtra("huangli_trans_pos", 0);
            posDetail = intent.getStringExtra("huangli_trans_pos_detail");
        }
        items = new ArrayList<>();
        sections = getResources().getStringArray(R.array.huangli_trans_item);
        // The task clones the calendar, so later changes to this field do not reach the background
        // work.
        new DataLoadTask(calendar).execute();
    }

    private void getStatusBarHeight() {
        bannerAd = (ImageView) findViewById(R.id.iv_huangli_trans_banner_ad);
        bannerClose = (MaskableImageView) findViewById(R.id.iv_huangli_trans_banner_close);
        bannerLayout = findViewById(R.id.fl_huangli_trans_banner_layout);
        listView = (ListView) findViewById(R.id.listview);
        sideBar = (QuickPositionSideBar) findViewById(R.id.side_nav_bar);
        sideBar.setListener(new QuickPositionSideBar.OnTabActionListener() {
            @Override
            public void onTabSelected(int position) {
                // Set before setSelection so the onScroll that the jump itself fires is ignored.
                skipNextScroll = true; // 禁止其他触发

                if (listView == null) {
                    return;
                }

                // An out-of-range tab index moves nothing, but the flag above is still set and the
                // hide timer is still restarted.
                if (position >= 0 && position < listView.getCount()) {
                    // Example: with 7 rows, tapping tab 6 sets the flag, so the bar stays on tab 6
                    // even though row 6 cannot scroll to the top.
                    atListEnd = (position == listView.getCount() - 1);
                    listView.setSelection(position);
                }
                resetHideTimer();
            }

            @Override
            public void onTabReselected(int position) {
                resetHideTimer();
            }
        });

        // A press shows the bar and a release restarts the auto-hide countdown; returning false
        // lets the ListView still scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouching = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 显示侧边导航
                    showSidebar();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 自动隐藏侧边导航
                    resetHideTimer();
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any user scroll after a tab jump drops the end-of-list override and goes back to
                // the computed position.
                atListEnd = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (skipNextScroll) {
                    skipNextScroll = false;
                } else if (userTouching) {
                    if (atListEnd) {
                        sideBar.setCurrentPosition(totalItemCount - 1);
                    } else if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && listView != null) {
                        View lastChildView = listView
                                .getChildAt(listView.getChildCount() - 1);
                        if (lastChildView != null) {
                            if (lastChildView.getBottom() <= listView
                                    .getHeight()) {
                                sideBar.setCurrentPosition(totalItemCount - 1);
                            } else {
                                sideBar.setCurrentPosition(firstVisibleItem);
                            }
                        }
                    } else {
                        // 更新sidebar的位置
                        sideBar.setCurrentPosition(firstVisibleItem);
                    }
                }
            }
        });


        bannerClose.setColorMaskEnable(true);
        ColorStateList colorStateList = ColorStateListUtils.create(Color.TRANSPARENT, Color.parseColor(""));
        bannerClose.setColorStateList(colorStateList);
        bannerClose.setClickable(true);
        // Each listener forwards to onClick below, which handles the close and back ids.
        bannerClose.setOnClickListener(new ActivityClickListener(this));
        findViewById(R.id.title_back).setOnClickListener(new ActivityClickListener(this));
        findViewById(R.id.share_btn).setOnClickListener(new ActivityClickListener(this));
    }

    /**
     * 显示侧边导航
     */
    private void showSidebar() {
        if (sideBar == null) {
            return;
        }
        // Cancels any pending hide so the bar stays out while the user touches the list.
        removeMessages2(HuangliTransActivity.MSG_HIDE_SIDEBAR);

        if (!sidebarVisible) {
            sidebarVisible = true;
            sideBar.animate()
                    .translationX(0)
                    .setDuration(500)
                    .start();
        }
    }

    /**
     * 隐藏侧边导航
     */
    private void hideSidebar() {
        if (sideBar == null) {
            return;
        }
        sidebarVisible = false;
        // Slides the bar right by its own width plus a 3 dp margin, which takes it fully past the
        // right edge.
        int offset = sideBar.getWidth() + DensityUtil.dp2px(3.0F);
        sideBar.animate()
                .translationX(offset)
                .setDuration(500)
                .start();
    }


    /**
     * 重新设置sidebar自动隐藏timer
     */
    private void resetHideTimer() {
        // Removing before sending keeps at most one hide pending; each call restarts the full 3000
        // ms countdown.
        removeMessages2(HuangliTransActivity.MSG_HIDE_SIDEBAR);
        sendMessageDelayed2(MSG_HIDE_SIDEBAR, AUTO_HIDE_DELAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_huangli_trans_banner_close:
                bannerLayout.setVisibility(View.GONE);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }


    private static final int MSG_SCROLL = 1;
    private static final int MSG_HIDE_SIDEBAR = 2;
    private static final int AUTO_HIDE_DELAY = 3000;
    private static final int SCROLL_ANIM_DURATION = 200;

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_HIDE_SIDEBAR:
                // 自动隐藏侧边导航
                hideSidebar();
                break;

            case MSG_SCROLL:
                scrollToTarget();
                break;
        }
    }


    // 滚动到指定位置
    private void scrollToTarget() {
        // Index 0 is the yi/ji list. Only with posDetail "huangli_trans_ji" does the list
        // smooth-scroll down by the ji icon's y offset; otherwise it stays at the top.
        if (pos == 0) {
            // 吉
            View ji = findViewById(R.id.huangli_ji_icon);
            if (ji != null) {
                if (TextUtils.equals(posDetail, "huangli_trans_ji")) {
                    int y = (int) ji.getY();
                    if (listView != null) {
                        listView.smoothScrollBy(y, SCROLL_ANIM_DURATION);
                    }
                }
            }
            if (sideBar != null) {
                sideBar.setCurrentPosition(pos);
            }
        } else {
            // Negative indexes and indexes at or past the row count are ignored, leaving the list
            // where it is.
            if (pos > 0 && pos < listView.getCount()) {
                if (listView != null) {
                    listView.setSelection(pos);
                }

                if (sideBar != null) {
                    sideBar.setCurrentPosition(pos);
                }
            }
        }
    }


    /**
     * onPreExecute works out the lunar date and the day stem and branch indexes on the main
     * thread. doInBackground then builds the rows from those fields, and onPostExecute binds them.
     */
    private class DataLoadTask extends AsyncTask<Calendar, Void, List<Object>> {

        private Calendar calendar;
        private int[] lunarDate;
        private int dayStem;
        private int dayBranch;


        DataLoadTask(Calendar calendar) {
            this.calendar = (Calendar) calendar.clone();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (calendar == null) {
                cancel(true);
                return;
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Element 1 of this array is used later for the wuxing lookup.
            lunarDate = LunarCalendar.getLunarDate(year, month, day);
            dayStem = LunarCalendar.getDayStemIndex(year, month, day);
            dayBranch = LunarCalendar.getDayBranchIndex(year, month, day);
        }

        @Override
        protected List<Object> doInBackground(Calendar... params) {
            // buildItems ignores its argument and reads the calendar and indexes stored by
            // onPreExecute.
            return buildItems(params);
        }

        protected List<Object> buildItems(Calendar... calendars) {
            // A cancelled task returns null; AsyncTask then calls onCancelled instead of
            // onPostExecute, so showItems does not run.
            if (isCancelled()) {
                return null;
            }
            List<YiJiItem> yiJiList = new ArrayList<>();

            // 计算月份与干支序号
            int monthStem = (dayStem - 2) % 12;
            // Java's % keeps the sign, so monthStem can be negative; the + 12 and second % 12
            // bring monthBranch into 0..11. Example: dayStem 0, dayBranch 3 gives monthStem -2,
            // then (5 % 12 + 12) % 12 = 5.
            int monthBranch = ((dayBranch - monthStem) % 12 + 12) % 12;
            // 干支组合
            int dayStemBranch = (dayBranch) % 60;
            // 获取当天宜忌结数据
            String[] dayInfo = AlmanacData.getYiJi(getApplicationContext(), monthBranch, dayStemBranch);
            // Entry 0 holds the yi words and entry 1 the ji words, space-separated; an empty entry
            // yields no items.
            if (dayInfo != null && dayInfo.length >= 2) {
                String[] yi = !TextUtils.isEmpty(dayInfo[0]) ? dayInfo[0].split(" ") : null;
                String[] ji = !TextUtils.isEmpty(dayInfo[1]) ? dayInfo[1].split(" ") : null;

                if (yi != null) {
                    for (String yiItem : yi) {
                        YiJiItem item = new YiJiItem();
                        item.setTitle(yiItem);
                        item.setDesc(AlmanacData.getExplain(getApplicationContext(), yiItem));
                        item.setType("");
                        yiJiList.add(item);
                    }
                }
                if (ji != null) {
                    for (String jiItem : ji) {
                        YiJiItem item = new YiJiItem();
                        item.setTitle(jiItem);
                        item.setDesc(AlmanacData.getExplain(getApplicationContext(), jiItem));
                        item.setType("");
                        yiJiList.add(item);
                    }
                } else {
                    // 当天没有忌时，在后面加一个空的YiJiItem对象
                    YiJiItem item = new YiJiItem();
                    item.setTitle("");
                    item.setDesc("");
                    item.setType("");
                    yiJiList.add(item);

                }
            }
            // Added even when dayInfo is missing, so index 0 is always a list, which may be empty.
            items.add(yiJiList);


            //黄道吉日
            String stemName = AlmanacData2.getStemName(dayStem, dayBranch);
            String branchName = AlmanacData2.getBranchName(dayStem, dayBranch);
            String lunarValue = AlmanacData2.getLunarDayValue(dayStem, dayBranch) + "";
            String huangdaoTitle = stemName + "(" + branchName + lunarValue + ")";
            HuangliTrans luckyDay = new HuangliTrans();
            luckyDay.setTitle(getString(R.string.huangli_huangdao_luckyday));
            luckyDay.setTitleDesc(getString(R.string.huangli_huangdaojiri_desc));
            // If any part is empty, the section keeps only its title and description, with no
            // translation rows.
            if (!TextUtils.isEmpty(stemName) && !TextUtils.isEmpty(branchName) && !TextUtils.isEmpty(lunarValue)) {
                luckyDay.setTransTitle1(huangdaoTitle);
                luckyDay.setTransContent1(AlmanacData.getExplain(getApplicationContext(), stemName));
                luckyDay.setTransTitle2(lunarValue);
                luckyDay.setTransContent2(AlmanacData.getExplain(getApplicationContext(), lunarValue));
            }
            items.add(luckyDay);

            //冲煞
            HuangliTrans conflict = new HuangliTrans();
            conflict.setTitle(getString(R.string.huangli_chongsha));
            String chongsha = AlmanacData2.getChongSha(dayBranch) + AlmanacData2.getStemBranch(dayBranch);
            // At least 6 characters are needed for the fixed-index substrings below; with exactly
            // 6 it takes the characters at indexes 0, 3 and 5.
            if (!TextUtils.isEmpty(chongsha) && chongsha.length() >= 6) {
                // The branch name is recomputed from the calendar rather than taken from the
                // dayBranch field.
                String chongDesc = LunarCalendar.getDayBranchName(
                        LunarCalendar.getDayBranchIndex(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                String winterChong = chongsha.substring(0, 1);
                String weekChong = chongsha.substring(3, 4);
                String dayChong = chongsha.substring(chongsha.length() - 1, chongsha.length());
                // weekChong and dayChong are each passed twice to fill the format string's six
                // arguments.
                String conflictDesc = getApplication().getString(R.string.huangli_format_chongsha,
                        chongDesc, winterChong, weekChong, weekChong, dayChong, dayChong);
                conflict.setTransTitle1(chongsha);
                conflict.setTransContent1(conflictDesc);
            }
            items.add(conflict);

            //五行
            HuangliTrans wuXing = new HuangliTrans();
            wuXing.setTitle(getString(R.string.huangli_wuxing));
            wuXing.setTitleDesc(getString(R.string.huangli_wuxing_desc));
            String wuxingTitle = AlmanacData2.getWuXing(lunarDate[1], dayBranch);
            if (!TextUtils.isEmpty(wuxingTitle)) {
                String wuxingDesc = AlmanacData.getExplain(getApplicationContext(), wuxingTitle);
                wuXing.setTransTitle1(wuxingTitle);
                wuXing.setTransContent1(wuxingDesc);
            }
            items.add(wuXing);

            //胎神
            HuangliTrans taiShen = new HuangliTrans();
            taiShen.setTitle(getString(R.string.huangli_taishen));
            taiShen.setTitleDesc(getString(R.string.huangli_taishen_desc));
            String taishenTitle = AlmanacData2.getTaiShen(dayBranch);
            if (!TextUtils.isEmpty(taishenTitle)) {
                // Newlines are stripped before the title is shown and used as the explanation key.
                taishenTitle = taishenTitle.replace("\n", "").replaceAll("", "");
                String taishenDesc = AlmanacData.getExplain(getApplicationContext(), taishenTitle);
                taiShen.setTransTitle1(taishenTitle);
                taiShen.setTransContent1(taishenDesc);
            }
            items.add(taiShen);

            //彭祖百忌
            HuangliTrans baiji = new HuangliTrans();
            baiji.setTitle(getString(R.string.huangli_pengzu_baiji));
            baiji.setTitleDesc(getString(R.string.huangli_peizu_desc));
            String dayPengZu = AlmanacData2.getPengZu(dayBranch);
            if (!TextUtils.isEmpty(dayPengZu)) {
                // Only an exactly two-line result fills both translation rows; any other shape
                // leaves the section with just its title.
                String[] dayPengZuArr = dayPengZu.split("\n");
                if (dayPengZuArr != null && dayPengZuArr.length == 2) {
                    String pengZuTitle1 = dayPengZuArr[0];
                    String pengZuDesc1 = AlmanacData.getExplain(getApplicationContext(), pengZuTitle1);
                    baiji.setTransTitle1(pengZuTitle1);
                    baiji.setTransContent1(pengZuDesc1);
                    String pengZuTitle2 = dayPengZuArr[1];
                    String pengZuDesc2 = AlmanacData.getExplain(getApplicationContext(), pengZuTitle2);
                    baiji.setTransTitle2(pengZuTitle2);
                    baiji.setTransContent2(pengZuDesc2);
                }
            }
            items.add(baiji);

            //星宿
            HuangliTrans shuxing = new HuangliTrans();
            shuxing.setTitle(getString(R.string.huangli_constellation));
            shuxing.setTitleDesc(getString(R.string.huangli_xingxiu_desc));
            String dayXingxiu = AlmanacData2.getXingXiu(calendar);
            // Dashes are removed before the length check, so the check counts only the remaining
            // characters.
            dayXingxiu = dayXingxiu.replace("-", "");
            if (!TextUtils.isEmpty(dayXingxiu) && dayXingxiu.length() >= 6) {
                // The characters at indexes 2 to 4 serve as the explanation key, while the whole
                // string stays the displayed title.
                String xingxiu = dayXingxiu.substring(2, 5) + "";
                String xingxiuDesc = AlmanacData.getExplain(getApplicationContext(), xingxiu);
                shuxing.setTransTitle1(dayXingxiu);
                shuxing.setTransContent1(xingxiuDesc);
            }
            items.add(shuxing);
            // Returns the shared field with seven entries in a fixed order: yi/ji list, lucky day,
            // conflict, wuxing, taishen, pengzu, xingxiu.
            return items;
        }

        @Override
        protected void onPostExecute(List<Object> results) {
            showItems(results);
        }

        protected void showItems(List<Object> results) {
            if (listView == null) {
                return;
            }
            // Binds the activity's items field, the same list that buildItems filled.
            adapter = new HuangliTransAdapter(HuangliTransActivity.this, items);
            listView.setAdapter(adapter);
            sideBar.setSections(sections);

            // Marked visible so the first touch does not replay the slide-in; the queued hide
            // message slides the bar out.
            sidebarVisible = true;

            // The first scroll is immediate with no detail and waits 500 ms when a detail is
            // given.
            long scrollDelay = TextUtils.isEmpty(posDetail) ? 0 : 500;
            // Primes the end-of-list override when the target is the last row.
            atListEnd = (pos == listView.getCount() - 1);
            sendMessageDelayed2(MSG_SCROLL, scrollDelay);
            sendMessageDelayed2(MSG_HIDE_SIDEBAR, AUTO_HIDE_DELAY);
        }


    }


    /**
     * @param context 上下文
     * @param calendar 所需要显示的那一天
     * @param pos 第几个item的位置
     */
    public static void start2(Context context, Calendar calendar, int pos,String detail) {
        // A null context does nothing and a null calendar means today. The extra keys must match
        // those read in getHandler, and detail becomes posDetail.
        if (context != null) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("year", calendar.get(Calendar.YEAR));
            params.put("month", calendar.get(Calendar.MONTH));
            params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
            params.put("huangli_trans_pos", pos);
            params.put("huangli_trans_pos_detail", detail);
            CalendarUtils.startActivity(context, HuangliTransActivity.class, params);
        }
    }


    /**
     * @param context 上下文
     * @param calendar 所需要显示的那一天
     * @param pos 第几个item的位置
     */
    public static void start3(Context context, Calendar calendar, int pos) {
        // Same launch as start2 but without a detail, so posDetail is null and the first scroll is
        // immediate.
        if (context != null) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("year", calendar.get(Calendar.YEAR));
            params.put("month", calendar.get(Calendar.MONTH));
            params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
            params.put("huangli_trans_pos", pos);
            CalendarUtils.startActivity(context, HuangliTransActivity.class, params);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_huangli_trans;
    }
}
