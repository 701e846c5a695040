package com.rj.huangli.home.ui.fragment.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ad.strategy.listener.RewardVideoAd;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.activity.UserInformationActivity;
import com.rj.huangli.app.TestCalendarApplication;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.http.entity.tab.fortune.FortunePage;
import com.rj.huangli.prefs.FortunePrefs;
import com.rj.huangli.prefs.StartupConfigPrefs;
import com.rj.huangli.utils.PrefsHelper;
import com.rj.huangli.utils.ThrottledClickListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 运势 tab of the home screen: sample page, the user's fortune, editing the profile, the locks. */
@RunWith(RobolectricTestRunner.class)
public class FortuneTabTest {
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // PrefsHelper keeps the preferences of the first app it saw; each test's app starts without a profile
        Field prefs = PrefsHelper.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        StartupConfigPrefs.INSTANCE.setPrivacyAgreed();
    }

    @After
    public void tearDown() {
        home.get().finish();
        home.pause().stop().destroy(); // the fragments leave EventBus
    }

    /** The next screen of that class the app started (the start-up work starts others too). */
    private static Intent nextStarted(Class<?> screen) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app's home screen and clicks its 运势 tab. */
    private FortuneTabFragment openFortuneTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup bar = home.get().findViewById(R.id.home_tab_view_container);
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (FortuneTabFragment) home.get().getCurrentFragment();
    }

    /** The screen the home screen started, brought up while the home screen goes to the back. */
    private ActivityController<UserInformationActivity> openUserInformation() {
        Intent next = nextStarted(UserInformationActivity.class);
        assertNotNull(next);
        home.pause().stop();
        return Robolectric.buildActivity(UserInformationActivity.class, next).setup();
    }

    private void backHome(ActivityController<UserInformationActivity> info) {
        Intent next = nextStarted(HomeActivity.class);
        info.pause().stop().destroy();
        home.restart();
        if (next != null) {
            home.newIntent(next);
        }
        home.resume();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static FortuneFragment fortuneFragment(FortuneTabFragment tab) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof FortuneFragment && f.getView() != null) {
                return (FortuneFragment) f;
            }
        }
        return null;
    }

    /** The page of a period (FortuneFragment's tab type). */
    private static View pageView(FortuneFragment fortune, int tabType) {
        for (Fragment f : fortune.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("tabType") == tabType && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** The card list of a period page. */
    private static RecyclerView.Adapter<?> page(FortuneFragment fortune, int tabType) {
        View view = pageView(fortune, tabType);
        return view == null ? null : ((RecyclerView) view.findViewById(R.id.fortuneRecyclerView)).getAdapter();
    }

    private static UserInformation savedUser(String name) {
        UserInformation user = new UserInformation();
        user.setName(name);
        UserInformationPrefs.save(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    @Test
    public void withoutAProfileTheSampleShowsAndTheEnteredProfileGetsItsFortune() throws Exception {
        FortuneTabFragment tab = openFortuneTab();
        await(() -> tab.getView().findViewById(R.id.sampleRootLayout).getVisibility() == View.VISIBLE);
        FortunePage sample = FortuneDataManager.getSamplePage();
        assertEquals(sample.getWhole().getEvaluation(), text(tab.getView(), R.id.fortuneWholeStateTv));
        assertEquals(sample.getIndex().getMoney().getAnalysis(), text(tab.getView(), R.id.textAdTv));

        tab.getView().findViewById(R.id.openLayout).performClick();
        ActivityController<UserInformationActivity> info = openUserInformation();
        LaidOut.assertInWindow(info.get().findViewById(R.id.user_information_confirm_view));
        ((EditText) info.get().findViewById(R.id.user_information_name_edit_view)).setText("张三");
        ((ViewGroup) info.get().findViewById(R.id.user_information_gender_selector)).getChildAt(1).performClick();
        click(info.get(), R.id.user_information_birthday_choose);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.popup_button_confirm).performClick();
        click(info.get(), R.id.user_information_confirm_view);
        UserInformation user = UserInformationPrefs.getUserInformation(info.get());
        assertEquals("张三", user.getName());
        assertEquals(UserInformation.FEMALE, user.getGender());
        backHome(info);

        await(() -> fortuneFragment(tab) != null && page(fortuneFragment(tab), FortuneFragment.TAB_TODAY) != null
                && page(fortuneFragment(tab), FortuneFragment.TAB_TODAY).getItemCount() >= 4);
        FortuneFragment fortune = fortuneFragment(tab);
        assertEquals("张三", text(fortune.getView(), R.id.nameTv));
        ViewPager pager = fortune.getView().findViewById(R.id.fortune_ViewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // today: whole, index, curve, tips (and the feed ads between them); the year: its six parts
        FortunePage today = FortuneDataManager.getTodayFortune(user, Calendar.getInstance());
        assertEquals(today.getWhole().getEvaluation(), text(pageView(fortune, FortuneFragment.TAB_TODAY), R.id.fortuneWholeStateTv));
        assertTrue(page(fortune, FortuneFragment.TAB_YEAR).getItemCount() >= 6);
    }

    @Test
    public void editingTheProfileRefreshesTheFortune() throws Exception {
        UserInformation before = savedUser("赵六");
        FortuneTabFragment tab = openFortuneTab();
        await(() -> fortuneFragment(tab) != null && page(fortuneFragment(tab), FortuneFragment.TAB_TODAY) != null
                && page(fortuneFragment(tab), FortuneFragment.TAB_TODAY).getItemCount() > 0);
        FortuneFragment fortune = fortuneFragment(tab);
        assertEquals("赵六", text(fortune.getView(), R.id.nameTv));

        fortune.getView().findViewById(R.id.editInfoTv).performClick();
        ActivityController<UserInformationActivity> info = openUserInformation();
        // the same birthday taken as a lunar date is a change to save
        click(info.get(), R.id.user_information_birthday_choose);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ViewGroup) picker.findViewById(R.id.popup_tab_selector)).getChildAt(1).performClick();
        picker.findViewById(R.id.popup_button_confirm).performClick();
        assertTrue(info.get().findViewById(R.id.user_information_confirm_view).isEnabled());
        ((EditText) info.get().findViewById(R.id.user_information_name_edit_view)).setText("钱七");
        click(info.get(), R.id.user_information_confirm_view);
        assertEquals(info.get().getString(R.string.user_save_success), ShadowToast.getTextOfLatestToast());
        backHome(info);

        UserInformation edited = UserInformationPrefs.getUserInformation(RuntimeEnvironment.getApplication());
        assertTrue(edited.isLunarType());
        await(() -> "钱七".equals(text(fortuneFragment(tab).getView(), R.id.nameTv))
                && FortuneDataManager.getTodayFortune(edited, Calendar.getInstance()) != null);
        assertNull(FortuneDataManager.getFortuneData(before));

        // a day after the fetch its tomorrow is today and no tomorrow is left: the second page is the week's
        // (a fetch of the edit still out brings a fresh one, which is moved a day back again)
        Field cacheField = FortuneDataManager.class.getDeclaredField("cache");
        cacheField.setAccessible(true);
        Object[] shifted = {null};
        ViewPager pager = fortuneFragment(tab).getView().findViewById(R.id.fortune_ViewPager);
        await(() -> {
            try {
                Object cache = cacheField.get(null);
                if (cache != shifted[0]) {
                    Field fetchTime = cache.getClass().getDeclaredField("fetchTime");
                    fetchTime.setAccessible(true);
                    fetchTime.setLong(cache, fetchTime.getLong(cache) - 24 * 3600 * 1000L);
                    shifted[0] = cache;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.runji.calendar.action.update_fortune"));
            return pager.getAdapter().getCount() == 4;
        });
        FortuneFragment.FortunePagerAdapter pages = (FortuneFragment.FortunePagerAdapter) pager.getAdapter();
        assertEquals(FortuneFragment.TAB_WEEK, pages.fragmentAt(1).getArguments().getInt("tabType"));
    }

    @Test
    public void anEmptyNameIsRefusedAndTheBirthdayHasItsPreset() throws Exception {
        FortuneTabFragment tab = openFortuneTab();
        await(() -> tab.getView().findViewById(R.id.sampleRootLayout).getVisibility() == View.VISIBLE);
        tab.getView().findViewById(R.id.openLayout).performClick();
        ActivityController<UserInformationActivity> info = openUserInformation();
        ((EditText) info.get().findViewById(R.id.user_information_name_edit_view)).setText("  ");
        click(info.get(), R.id.user_information_confirm_view);
        assertEquals(info.get().getString(R.string.user_name_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(UserInformationPrefs.getUserInformation(info.get()));
        assertNull(nextStarted(HomeActivity.class));
        assertFalse(info.get().isFinishing());
        // the birthday is never missing: without a pick the form's preset one (1985-06-15) is kept
        ((EditText) info.get().findViewById(R.id.user_information_name_edit_view)).setText("周九");
        Thread.sleep(ThrottledClickListener.CLICK_INTERVAL + 100); // the button takes one click in 600 ms (wall clock)
        click(info.get(), R.id.user_information_confirm_view);
        assertEquals(1985, UserInformationPrefs.getUserInformation(info.get()).getBornYear());
        backHome(info);
    }

    @Test
    public void aLockedPeriodStaysLockedWhenNoRewardVideoComes() throws Exception {
        TestCalendarApplication.awaitAdSdk();
        savedUser("孙八");
        FortuneTabFragment tab = openFortuneTab();
        await(() -> fortuneFragment(tab) != null && page(fortuneFragment(tab), FortuneFragment.TAB_TOMORROW) != null
                && page(fortuneFragment(tab), FortuneFragment.TAB_TOMORROW).getItemCount() > 0);
        FortuneFragment fortune = fortuneFragment(tab);
        ViewPager pager = fortune.getView().findViewById(R.id.fortune_ViewPager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FortunePrefs.INSTANCE.isTomorrowLocked());
        View cover = pageView(fortune, FortuneFragment.TAB_TOMORROW).findViewById(R.id.fl_fortune_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        RewardVideoAd.RewardVideoManager.INSTANCE.reset(); // no session left by other tests
        cover.performClick();
        // the reward video of ad position 1404 is asked for; the stand-ins bring none
        assertEquals(1404, RewardVideoAd.RewardVideoManager.INSTANCE.getConfig().getAdPos());
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(FortunePrefs.INSTANCE.isTomorrowLocked());
        assertEquals(View.VISIBLE, cover.getVisibility());
    }
}
