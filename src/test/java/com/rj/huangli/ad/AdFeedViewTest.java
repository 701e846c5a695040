package com.rj.huangli.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ad.init.AdSdkStartTest;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.huangli.home.base.binder.AdBinder;
import com.rj.huangli.home.base.binder.AdFallbackBinder;
import com.rj.huangli.home.base.binder.BaseAdFeedBinder;
import com.rj.huangli.home.base.model.AdFeedItem;
import com.rj.huangli.weather.AdFeedClassLinker;
import com.rj.huangli.widget.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The weather tab's feed items, bound by its binders, show through AdFeedView and
 * RjAdSdk.showAdFeed: position 1304's strategy lists Pangle (no fill), then GDT, whose placeholder
 * shows; a position without strategy or ids (the fortune list's 1307) fails and its item hides.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFeedViewTest {

    @Test
    public void feedItemShowsThePlaceholderAndAFailedOneHides() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // as WeatherFragment registers its feed binders
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        // One item class, two binders: the class linker picks the binder for each item.
        adapter.register(AdFeedItem.class).to(new AdBinder(), new AdFallbackBinder()).withClassLinker(AdFeedClassLinker.INSTANCE);
        // Position 1304 has a strategy that reaches the placeholder; 1307 has neither strategy nor
        // ids and must fail.
        adapter.setItems(Arrays.asList(new AdFeedItem(1304, "", "", true), new AdFeedItem(1307, "", "", true)));
        list.setAdapter(adapter);
        activity.setContentView(list);

        // Both rows must be laid out, and the first feed view must hold exactly one child, the
        // placeholder.
        AdSdkStartTest.waitFor(() -> list.getChildCount() == 2 && feed(list, 0).getAdFeedView().getChildCount() == 1);
        BaseAdFeedBinder.AdFeedViewHolder shown = feed(list, 0);
        assertEquals(View.VISIBLE, shown.getAdFeedView().getVisibility());
        assertEquals(View.VISIBLE, shown.itemView.getVisibility());

        BaseAdFeedBinder.AdFeedViewHolder failed = feed(list, 1);
        assertEquals(View.GONE, failed.getAdFeedView().getVisibility());
        assertEquals(View.GONE, failed.itemView.getVisibility());
        // A failed load leaves the feed view empty as well as hidden.
        assertEquals(0, failed.getAdFeedView().getChildCount());
        // bound again with a callback (as the fortune list binds it), once its first load has failed: the failure reaches it
        AdSdkStartTest.waitFor(() -> !(Boolean) ReflectionHelpers.getField(failed.getAdFeedView(), "feedShowing"));
        List<String> calls = new ArrayList<>();
        BaseAdFeedBinder.AdFeedBinderCompanion.bind(failed, new AdFeedItem(1307, "", "", true), new AdFeedView.AdFeedCallback() {
            public void onAdFeedSuccess() { calls.add("success"); }
            public void onAdFeedFail() { calls.add("fail"); }
            public void onAdFeedClose() { calls.add("close"); }
        });
        AdSdkStartTest.waitFor(() -> !calls.isEmpty());
        // Exactly one callback, the failure; neither success nor close may follow.
        assertEquals("[fail]", calls.toString());
        assertEquals(View.GONE, failed.itemView.getVisibility());
    }

    /**
     * Returns null until the row at that adapter position is laid out. The cast assumes that row
     * is a feed row.
     */
    private static BaseAdFeedBinder.AdFeedViewHolder feed(RecyclerView list, int position) {
        return (BaseAdFeedBinder.AdFeedViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * The calendar tab's list carries its two feed ads after its first two cards (the tab's data from the server stand-in);
     * scrolled to, the first (1301, served by the server stand-in) shows.
     */
    @Test
    public void calendarTabListsItsFeedAdsAfterItsFirstCards() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        com.rj.huangli.home.HomeActivity home = com.rj.huangli.view.HomeCalendar.start().get();
        RecyclerView tab = home.findViewById(R.id.rv_tab_calendar_main);
        List<Integer> ads = new java.util.ArrayList<>();
        // Polls up to 50 × 100 ms of looper time for the tab's items to arrive.
        for (int i = 0; i < 50 && ads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            List<?> items = ((MultiTypeAdapter) tab.getAdapter()).getItems();
            for (int k = 0; k < items.size(); k++) {
                // Packs index and position into one number, e.g. index 1 with 1301 gives 11301.
                // This holds only while positions stay below 10000.
                if (items.get(k) instanceof AdFeedItem) ads.add(k * 10000 + ((AdFeedItem) items.get(k)).getAdPos());
            }
        }
        // 1301 sits at item index 1 and 1302 at index 3, and these are the only feed items.
        assertEquals("[11301, 31302]", ads.toString());

        // scrolled down by a screen, past the month (the list's header) and the almanac card: the first ad's row
        tab.scrollBy(0, tab.getHeight());
        // The null check is needed because the holder exists only once the row is laid out after
        // the scroll.
        AdSdkStartTest.waitFor(() -> feed(tab, 2) != null && feed(tab, 2).getAdFeedView().getChildCount() == 1);
        // Bound and filled is not enough: the view must lie inside the window.
        LaidOut.assertInWindow(feed(tab, 2).getAdFeedView());
    }
}
