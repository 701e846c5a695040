package com.rj.huangli.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.entity.tab.fortune.FortuneIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneTips;
import com.rj.huangli.http.entity.tab.fortune.FortuneWeekIndex;
import com.rj.huangli.http.entity.tab.fortune.FortuneWhole;
import com.rj.stub.server.StubServer;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fortune fetched for a profile, its cards, and the lock on tomorrow until a reward video ends. */
@RunWith(RobolectricTestRunner.class)
public class FortuneDataManagerTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and fetches from ApiList go to it. tearDown stops it.
        server = StubServer.start();
        ApiList.Companion.setCurrentApiUrl(server.apiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static UserInformation user(String name) {
        UserInformation user = new UserInformation();
        user.setName(name);
        return user;
    }

    public static boolean fetch(Context context, UserInformation user) throws InterruptedException {
        // done[0] means a callback came; done[1] means that callback was onSuccess.
        final boolean[] done = new boolean[2];
        FortuneDataManager.fetchFortune(context, user, true, false, false, new FortuneDataManager.FetchFortuneAdapter() {
            @Override
            public void onSuccess() {
                done[0] = done[1] = true;
            }

            @Override
            public void onFailed() {
                done[0] = true;
            }
        });
        // It polls up to 100 × 50 ms = 5 s, idling the main looper so posted callbacks run. It
        // returns false on failure or timeout.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done[1];
    }

    @Test
    public void fortuneOfTheProfileWithTomorrowLockedUntilTheRewardVideoEnds() throws Exception {
        UserInformation user = user("张三");
        assertTrue(fetch(context, user));

        // The int passed to toItemList matches the getter: 0 for today, 1 for tomorrow, 2 for the
        // week.
        List<Object> today = FortuneDataManager.toItemList(FortuneDataManager.getTodayFortune(user, Calendar.getInstance()), 0);
        assertTrue(today.get(0) instanceof FortuneWhole);
        assertTrue(((FortuneWhole) today.get(0)).getIndex() >= 60);
        assertTrue(today.get(1) instanceof FortuneIndex);
        assertTrue(today.get(2) instanceof FortuneWeekIndex);
        assertTrue(today.get(3) instanceof FortuneTips);
        assertNotNull(FortuneDataManager.getYearFortune(user));
        assertNotNull(FortuneDataManager.getSamplePage());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Before the reward video, tomorrow gives one covered FortuneWhole with index 0 and no
        // other cards.
        List<Object> locked = FortuneDataManager.toItemList(FortuneDataManager.getTomorrowFortune(user, tomorrow), 1);
        assertEquals(1, locked.size());
        assertTrue(((FortuneWhole) locked.get(0)).getShowCover());
        assertEquals(0, ((FortuneWhole) locked.get(0)).getIndex());

        // onRewardVideoEnd(1) unlocks only tomorrow's four cards. The week, at 2, stays a single
        // covered item.
        FortuneDataManager.onRewardVideoEnd(1);
        assertEquals(4, FortuneDataManager.toItemList(FortuneDataManager.getTomorrowFortune(user, tomorrow), 1).size());
        // week stays locked
        assertEquals(1, FortuneDataManager.toItemList(FortuneDataManager.getWeekFortune(user), 2).size());

        // another profile gets nothing until its own fortune is fetched
        assertNull(FortuneDataManager.getTodayFortune(user("李四"), Calendar.getInstance()));
    }

    @Test
    public void anEditedProfileGetsItsOwnFortuneAndTheScreensAreTold() throws Exception {
        UserInformation before = user("赵六");
        assertTrue(fetch(context, before));
        // The name is the same but the gender differs, so update treats this as a new profile and
        // fetches its fortune.
        UserInformation after = user("赵六");
        after.setGender(UserInformation.FEMALE);
        FortuneDataManager.update(context, after, true, false, false, null);
        // It waits up to 100 × 50 ms = 5 s for the new profile's data to arrive.
        for (int i = 0; i < 100 && FortuneDataManager.getFortuneData(after) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(FortuneDataManager.getTodayFortune(after, Calendar.getInstance()));
        // The update drops the earlier profile's data.
        assertNull(FortuneDataManager.getFortuneData(before));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The screens learn of the change through the last broadcast sent.
        assertEquals("com.runji.calendar.action.update_fortune", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aProfileWithoutNameIsNotSent() throws Exception {
        final boolean[] aborted = new boolean[1];
        FortuneDataManager.fetchFortune(context, user(""), true, false, false, new FortuneDataManager.FetchFortuneAdapter() {
            @Override
            public void onAbort() {
                aborted[0] = true;
            }
        });
        // No waiting is needed: with an empty name, onAbort is called before fetchFortune returns.
        assertTrue(aborted[0]);
    }
}
