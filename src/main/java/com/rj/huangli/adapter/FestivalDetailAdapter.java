/*
 * Backs a pinned-header ListView of festival cards grouped into lunar-date sections. An
 * ArraySectionIndexer maps list positions to sections. getView fills each card and shows its
 * inline header only on the first card of a section, while configurePinnedHeader fills the
 * floating header for the section at the top. The adapter is also the list's scroll listener: it
 * asks a PinnedHeaderListView to refresh that header on every scroll and reports the current
 * section to an optional side bar. updateStickyState can force the floating header to the last
 * section until the next scroll-state change. When showExtra is on, both headers show a link that
 * logs an analytics event and opens the festival screen for the section's count.
 */
package com.rj.huangli.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.util.Analytics;
import com.rj.huangli.R;
import com.rj.huangli.bean.LunarDateInfo;
import com.rj.huangli.database.entity.FestivalDetailEntity;
import com.rj.huangli.festival.FestivalManager;
import com.rj.huangli.festival.view.FestivalDetailCardView;
import com.rj.huangli.utils.ListUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.PinnedHeaderListView;
import com.rj.huangli.view.QuickPositionSideBar;

import java.lang.ref.WeakReference;
import java.util.List;

public class FestivalDetailAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private Context context;
    private List<FestivalDetailEntity.DisplayCard> festivalCards;
    /**
     * Maps list positions to section indexes and back; it is built once in a constructor and never
     * replaced afterwards.
     */
    private ArraySectionIndexer<LunarDateInfo> sections;
    /**
     * Optional; it stays null until setSideBar is called, and its one use checks for null.
     */
    private QuickPositionSideBar sideBar;
    /**
     * While true, the floating header shows the last section whatever card is at the top;
     * updateStickyState sets it and onScrollStateChanged clears it.
     */
    private boolean stickyAtEnd = false;
    /**
     * Created on first need and shared by every pinned-header bind; configurePinnedHeader swaps in
     * the current section's bean each time.
     */
    private DateTouchListener dateTouchListener;
    /**
     * Off by default and read only at bind time, so changing it affects only views bound
     * afterwards.
     */
    private boolean showExtra;

    /**
     * Takes the section array and per-section counts as given, without the null check that the
     * list-based constructor makes.
     */
    public FestivalDetailAdapter(Context context, List<FestivalDetailEntity.DisplayCard> festivalCards, LunarDateInfo[] sections, int[] counts) {
        this.context = context;
        this.festivalCards = festivalCards;
        this.sections = new ArraySectionIndexer<>(sections, counts);
    }

    /**
     * Rejects null lists, then copies the Integer list into an int array for the indexer; a null
     * element inside counts would throw NullPointerException during unboxing.
     */
    public FestivalDetailAdapter(Context context, List<FestivalDetailEntity.DisplayCard> festivalCards, List<LunarDateInfo> sections, List<Integer> counts) {
        if (null == sections || null == counts) {
            throw new IllegalArgumentException("sections or counts should not be null");
        }
        this.context = context;
        this.festivalCards = festivalCards;
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < counts.size(); i++) {
            countArray[i] = counts.get(i);
        }
        this.sections = new ArraySectionIndexer<>(sections.toArray(new LunarDateInfo[sections.size()]), countArray);
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(festivalCards);
    }

    public FestivalDetailEntity.DisplayCard getCard(int position) {
        return ListUtils.getItem(festivalCards, position);
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for a negative position, 2 for the last card of a section that has a following
        // section, and 1 otherwise. For example, if the next section starts at position 5,
        // position 4 gets 2 and position 3 gets 1.
        if (position < 0) {
            return 0;
        }
        int section = sections.getSectionForPosition(position);
        // A -1 for section + 1 means no following section exists, so cards of the last section
        // always stay at state 1.
        int nextSectionPosition = sections.getPositionForSection(section + 1);
        // last item of its section
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every view this adapter hands out is created in this branch, so the cast below holds for
        // recycled views.
        if (convertView == null) {
            convertView = new FestivalDetailCardView(context);
        }
        FestivalDetailCardView cardView = (FestivalDetailCardView) convertView;
        // Reads the list directly rather than through getCard, so this relies on the ListView
        // asking only for positions below getCount.
        cardView.setContentData(festivalCards.get(position));
        // The inline header is shown or hidden on every bind because card views are recycled
        // across sections.
        bindHeader(cardView, position);

        return convertView;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {

        if (null == v) {
            return;
        }
        // The header's child views are looked up once and cached in its tag for later calls.
        HeaderHolder holder = (HeaderHolder) v.getTag();
        if (null == holder) {
            holder = new HeaderHolder();
            holder.titleView = (TextView) v
                    .findViewById(R.id.festival_card_header_name);
            holder.lunarView = (TextView) v
                    .findViewById(R.id.festival_card_header_lunar);
            holder.extraView = (TextView) v
                    .findViewById(R.id.festival_card_header_extra);
            v.setTag(holder);
        }
        int section;
        if (stickyAtEnd) {
            section = sections.getSectionCount() - 1;
        } else {
            section = sections.getSectionForPosition(position);
        }

        // The side bar gets the section index, which is the forced last section while stickyAtEnd
        // is set.
        if (sideBar != null) {
            sideBar.setCurrentPosition(section);
        }
        LunarDateInfo bean = sections.getSection(section);
        // A null section hides the whole floating header instead of showing stale text.
        if (bean == null) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        holder.titleView.setText(bean.getLabel());
        String note = bean.getNote();

        // A non-empty note replaces the lunar text in the second line.
        holder.lunarView.setText(TextUtils.isEmpty(note) ? bean.getLunarText() : note);
        if (showExtra) {
            holder.extraView.setVisibility(View.VISIBLE);
            int count = bean.getCount();
            String text = getExtraText(count);
            holder.extraView.setText(text);
            if (null == dateTouchListener) {
                dateTouchListener = new DateTouchListener(this);
            }
            // The shared listener's bean is updated in the same call, so a touch acts on the
            // section this header was last bound to.
            holder.extraView.setOnTouchListener(dateTouchListener);
            dateTouchListener.setBean(bean);
        } else {
            holder.extraView.setVisibility(View.GONE);
            holder.extraView.setOnClickListener(null);
        }
    }

    /**
     * Target of the pinned header's touch listener; it logs the click and then opens the festival
     * screen with the section's count.
     */
    private void onExtraClicked(LunarDateInfo bean) {
        if (bean == null || context == null) {
            return;
        }
        trackExtraClick(bean.getCount());
        FestivalManager.navigateToFestival(context, bean.getCount());
    }

    /**
     * Counts 0 and 1 share one event name, while 3 and 2 each have their own; any other count logs
     * nothing.
     */
    private void trackExtraClick(int count) {
        String event = null;
        if (count == 0 || count == 1) {//查看全年节假日
            event = "节日详情-查看全年节假日";
        } else if (count == 3) {//查看全年节气
            event = "节日详情-查看全年节气";
        } else if (count == 2) {//查看全年佛教节日
            event = "节日详情-查看全年佛教节日";
        }
        if (event != null) {
            Analytics.EventTracker.onEvent(event);
        }
    }


    /**
     * Uses the same mapping as trackExtraClick, except that unknown counts fall back to the label
     * for 0 and 1, so a label is always returned.
     */
    private String getExtraText(int count) {
        String str;
        if (count == 0 || count == 1) {
            str = "查看全年节日";
        } else if (count == 3) {
            str = "查看全年节气";
        } else if (count == 2) {
            str = "查看全年佛历";
        } else {
            str = "查看全年节日";
        }
        return str;
    }

    /**
     * Shows the header only on the card whose position equals its section's first position. For
     * example, if section 2 starts at 7, card 7 shows it and cards 8 onward hide it.
     */
    private void bindHeader(FestivalDetailCardView cardView, int position) {
        if (null == cardView) {
            return;
        }
        int section = sections.getSectionForPosition(position);
        int positionForSection = sections.getPositionForSection(section);
        if (positionForSection == position) {
            LunarDateInfo dateInfo = sections.getSection(section);
            if (dateInfo != null) {
                String extraText = getExtraText(dateInfo.getCount());
                cardView.setHeaderData(dateInfo.getLabel(), dateInfo.getNote(),extraText);
                cardView.setHeadViewVisible(true);
                if (showExtra) {
                    // A new listener is made on every bind, so it carries the dateInfo of the
                    // section this card now shows.
                    cardView.setExtraViewClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                        @Override
                        public void onClick(View v) {

                            trackExtraClick(dateInfo.getCount());
                            FestivalManager.navigateToFestival(context, dateInfo.getCount());
                        }
                    }));
                } else {
                    // Cleared so that a recycled card keeps no link handler from an earlier bind.
                    cardView.setExtraViewClickListener(null);
                }
            } else {
                cardView.setHeadViewVisible(false);
            }
        } else {
            cardView.setHeadViewVisible(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Any scroll-state change ends the forced last-section header until updateStickyState sets
        // it again.
        stickyAtEnd = false;
    }

    public int getSectionPosition(int section) {
        return sections.getPositionForSection(section);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Only a PinnedHeaderListView is told to refresh its header; other list types get nothing
        // here.
        if (view instanceof PinnedHeaderListView) {
            PinnedHeaderListView listView = (PinnedHeaderListView) view;
            listView.updatePinnedHeader(firstVisibleItem);
        }
    }

    public void setSideBar(QuickPositionSideBar sideBar) {

        this.sideBar = sideBar;
    }

    /**
     * Sets stickyAtEnd only when the given index is the last section; for example, with 4
     * sections, 3 sets it and 2 clears it.
     */
    public void updateStickyState(int lastVisibleSection) {

        if (null == sections) {
            return;
        }
        stickyAtEnd = (lastVisibleSection == sections.getSectionCount() - 1);
    }

    private final static class HeaderHolder {

        TextView titleView;
        TextView lunarView;
        TextView extraView;
    }

    /**
     * Holds the adapter weakly, so this listener alone does not keep it alive; once the reference
     * is cleared, touches do nothing.
     */
    private static class DateTouchListener implements View.OnTouchListener {
        private WeakReference<FestivalDetailAdapter> adapterRef;
        private LunarDateInfo bean;
        private boolean pressed;

        DateTouchListener(FestivalDetailAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        private void setBean(LunarDateInfo bean) {
            this.bean = bean;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A click counts only for an UP that follows a DOWN with no CANCEL in between; UP
            // always resets the pressed state.
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP: {
                    if (pressed) {
                        FestivalDetailAdapter adapter = adapterRef.get();
                        if (null != adapter && null != bean) {
                            adapter.onExtraClicked(bean);
                        }
                    }
                    pressed = false;
                    break;
                }
                default:
                    break;
            }
            // Every event is consumed, so the view's own click handling never sees it.
            return true;
        }
    }
}
