package com.rj.huangli.home.ui.fragment.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.c.Marker;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.FortuneDataManagerTest;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.CurveFortuneViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.FortuneTipsViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.IndexFortuneViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.WholeFortuneViewHolder;
import com.rj.huangli.home.ui.fragment.fortune.viewholder.YearFortuneViewHolder;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.entity.tab.fortune.FortuneWhole;
import com.rj.huangli.view.FortuneTabView;
import com.rj.stub.server.StubServer;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's fortune as the fortune tab's cards show it (whole, index, curve, tips, year), and a
 * locked tab: its cover asks for the reward video (EventBus Marker) and stays locked on a click.
 */
@RunWith(RobolectricTestRunner.class)
public class FortuneCardsTest {
    /**
     * Counts the Marker events posted while this test is registered.
     */
    private int markers;

    @Subscribe
    public void onMarker(Marker marker) {
        markers++;
    }

    private View inflate(FrameLayout parent, int layout) {
        // The parent only supplies layout params and context; the views are never attached to it.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Test
    public void cardsOfTheUsersFortuneAndTheLockedTomorrow() throws Exception {
        StubServer server = StubServer.start();
        try {
            // The fetch below reads the stub server's data.
            ApiList.Companion.setCurrentApiUrl(server.apiUrl());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Set before any card is inflated, so the layouts resolve against an AppCompat theme.
            activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            FrameLayout parent = new FrameLayout(activity);
            UserInformation user = FortuneDataManagerTest.user("王五");
            assertTrue(FortuneDataManagerTest.fetch(activity, user));

            // The items come in order: whole, index, curve, tips. Index 0 is today; tomorrow below
            // uses 1.
            List<Object> today = FortuneDataManager.toItemList(FortuneDataManager.getTodayFortune(user, Calendar.getInstance()), 0);
            View whole = inflate(parent, R.layout.item_fortune_whole);
            new WholeFortuneViewHolder(whole).bind(today.get(0));
            assertEquals(((FortuneWhole) today.get(0)).getEvaluation(),
                    ((TextView) whole.findViewById(R.id.fortuneWholeStateTv)).getText().toString());
            assertEquals(View.GONE, whole.findViewById(R.id.fl_fortune_cover).getVisibility());

            View index = inflate(parent, R.layout.item_fortune_index);
            new IndexFortuneViewHolder(index).bind(today.get(1));
            assertEquals(4, ((ListView) index.findViewById(R.id.lv_fortune_index)).getAdapter().getCount());

            View curve = inflate(parent, R.layout.item_fortune_curve);
            new CurveFortuneViewHolder(curve).bind(today.get(2));
            assertEquals(4, ((FortuneTabView) curve.findViewById(R.id.fortuneTabView)).getChildCount());
            assertFalse(((TextView) curve.findViewById(R.id.textAdTv)).getText().toString().isEmpty());

            View tips = inflate(parent, R.layout.item_fortune_tips);
            new FortuneTipsViewHolder(tips).bind(today.get(3));
            assertEquals(4, ((ListView) tips.findViewById(R.id.lv_fortune_tips)).getAdapter().getCount());

            List<Object> year = FortuneDataManager.getYearFortune(user).getYearFortuneConvertList(activity);
            // The year's six parts. Part 1, bound with false, shows the lock button.
            assertEquals(6, year.size());
            View yearCard = inflate(parent, R.layout.item_fortune_year);
            new YearFortuneViewHolder(yearCard).bind(year.get(1), false, "test");
            assertEquals(View.VISIBLE, yearCard.findViewById(R.id.yearLockLayout).getVisibility());
            assertEquals(activity.getString(R.string.fortune_year_lock),
                    ((TextView) yearCard.findViewById(R.id.yearLockBtn)).getText().toString());

            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            List<Object> locked = FortuneDataManager.toItemList(FortuneDataManager.getTomorrowFortune(user, tomorrow), 1);
            View cover = inflate(parent, R.layout.item_fortune_whole);
            new WholeFortuneViewHolder(cover).bind(locked.get(0));
            assertEquals(View.VISIBLE, cover.findViewById(R.id.fl_fortune_cover).getVisibility());
            // When locked, the cover shows and the content stays hidden.
            assertEquals(View.GONE, cover.findViewById(R.id.wholeLayout).getVisibility());

            // Registered only around the click, so exactly the Marker that click posts is counted.
            EventBus.getDefault().register(this);
            cover.findViewById(R.id.fl_fortune_cover).performClick();
            EventBus.getDefault().unregister(this);
            assertEquals(1, markers);
            // Still a single item, the cover alone: the click does not unlock without a watched
            // video.
            assertEquals(1, FortuneDataManager.toItemList(FortuneDataManager.getTomorrowFortune(user, tomorrow), 1).size());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
