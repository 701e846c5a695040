package com.rj.huangli.home.calendar.presenter;

import android.util.Pair;

import com.app.http.Call;
import com.app.http.Callback;
import com.rj.http.bean.Response;
import com.rj.huangli.ad.AdIds;
import com.rj.huangli.c.Stub;
import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.data.DayInfoCache;
import com.rj.huangli.festival.FestivalManager;
import com.rj.huangli.holiday.HolidayManager;
import com.rj.huangli.home.base.model.AdFeedItem;
import com.rj.huangli.home.calendar.model.FortuneCardItem;
import com.rj.huangli.home.calendar.model.HuangLiCardItem;
import com.rj.huangli.home.calendar.view.ICalendarTabView;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.api.ApiServiceHolder;
import com.rj.huangli.http.entity.base.PosData;
import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.http.entity.card.CardCommon;
import com.rj.huangli.http.entity.tab.CalendarTabEntity;
import com.rj.huangli.prefs.CalendarTabPrefs;
import com.rj.huangli.prefs.DataVersionPrefs;
import com.rj.util.thread.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the calendar tab (CalendarTab/Index): saves the holiday and festival updates it carries,
 * then hands the view the entity and its cards, ordered by their positions, hidden ones left out.
 */
public class CalendarTabPresenterImpl {

    private ICalendarTabView view;

    public CalendarTabPresenterImpl(ICalendarTabView view) {
        this.view = view;
    }

    public void fetchCalendarTabData() {
        Map<String, String> ver = new HashMap<>();
        ver.put("verHoliday", String.valueOf(DataVersionPrefs.INSTANCE.getTableVersion("key_holiday_data_ver")));
        ver.put("verFestivalUpdate", String.valueOf(DataVersionPrefs.INSTANCE.getTableVersion("key_festival_update_data_ver")));
        ver.put("verCardTools", String.valueOf(CacheHelper.INSTANCE.getVer(CacheHelper.calendarTabCardTools)));
        ApiServiceHolder.getApiService().fetchCalendarTabData(ver, ApiList.Companion.getCurrentApiUrl() + "?c=CalendarTab&m=Index")
                .enqueue(new Callback<Response<CalendarTabEntity>>() {
                    @Override
                    public void onResponse(Call<Response<CalendarTabEntity>> call, Response<CalendarTabEntity> response) {
                        CalendarTabEntity entity = response == null ? null : response.getData();
                        // A null response, null data or null view ends here. onFailure does
                        // nothing either, so the tab keeps what it already shows.
                        if (entity == null || view == null) {
                            return;
                        }
                        // Saving runs on a background thread, so the view can get its cards before
                        // the holiday and festival data are stored.
                        saveCalendarData(entity.getCardCalendar());
                        view.onFetchSuccess(new Pair<>(entity, buildCards(entity)));
                    }

                    @Override
                    public void onFailure(Call<Response<CalendarTabEntity>> call, Throwable t) {
                    }
                });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void saveCalendarData(CalendarTabEntity.CardCalendar calendar) {
        if (calendar == null) {
            return;
        }
        ThreadUtils.execute(() -> {
            // |= does not short-circuit, so the festival update runs even when the holiday update
            // already changed something.
            boolean changed = false;
            if (calendar.getHoliday() != null) {
                changed |= HolidayManager.updateHolidays((VerData) calendar.getHoliday());
            }
            if (calendar.getFestivalUpdate() != null) {
                changed |= FestivalManager.updateFestivalData((VerData) calendar.getFestivalUpdate());
            }
            if (changed) {
                // the month views redraw their day labels from the new data
                DayInfoCache.clearCache();
                EventBus.getDefault().post(new Stub());
            }
        });
    }

    private static List<Object> buildCards(CalendarTabEntity entity) {
        List<PosData<?>> cards = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        // The almanac and fortune cards are always added, and both use today's date. When the
        // server omits one, it takes its saved position.
        cards.add(withPos(new HuangLiCardItem(today), entity.getCardHuangLi(), CalendarTabPrefs.INSTANCE.getHuangLiPosition()));
        cards.add(withPos(new FortuneCardItem(today), entity.getCardFortune(), CalendarTabPrefs.INSTANCE.getFortunePosition()));
        PosData<VerData<CardCommon>> tools = entity.getCardTools();
        if (tools != null && tools.getData() != null && tools.getData().getData() != null) {
            CacheHelper.INSTANCE.put(CacheHelper.calendarTabCardTools, tools.getData());
            cards.add(new PosData<>(tools.getData().getData(), tools.getPos(), tools.getHide()));
        }
        // Indexes 0 and 1 are the almanac and fortune cards only because they are added first and
        // sorting comes after. A missing tools or festival card saves position 0.
        CalendarTabPrefs.INSTANCE.savePositions(cards.get(0).getPos(), cards.get(1).getPos(),
                tools == null ? 0 : tools.getPos(), entity.getCardFestival() == null ? 0 : entity.getCardFestival().getPos());
        Collections.sort(cards);
        List<Object> items = new ArrayList<>();
        for (PosData<?> card : cards) {
            // Hidden cards are left out and do not count toward the ad slots.
            if (card.canShow()) {
                items.add(card.getData());
                // the tab's two feed ads (1301, then 1302, which the fragment binds natively) follow
                // its first two cards; an ad that loads nothing hides
                if (items.size() == 1) {
                    items.add(new AdFeedItem(AdIds.AD_POS_1301, AdIds.AD_1301_CSJ_ID, AdIds.AD_1301_GDT_ID, true));
                } else if (items.size() == 3) {
                    items.add(new AdFeedItem(AdIds.AD_POS_1302, AdIds.AD_1302_CSJ_ID, AdIds.AD_1302_GDT_ID, true));
                }
            }
        }
        return items;
    }

    /** The card at the server's position, else at the one saved last time. */
    private static PosData<Object> withPos(Object card, PosData<?> server, int savedPos) {
        // A card the server leaves out gets hide 0 at its saved position.
        return server != null ? new PosData<>(card, server.getPos(), server.getHide()) : new PosData<>(card, savedPos, 0);
    }
}
