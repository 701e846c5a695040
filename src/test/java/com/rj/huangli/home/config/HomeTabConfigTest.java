package com.rj.huangli.home.config;

import static org.junit.Assert.assertEquals;

import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.home.config.entity.TabEntity;
import com.rj.huangli.http.entity.base.VerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The tab bar's list: the tabs the startup config saved, their unknown or untitled ones left out, else the four defaults. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabConfigTest {

    /**
     * Both the cached tab data and HomeTabConfig's loaded list are cleared, so one test's saved
     * tabs never show in the next test.
     */
    @After
    public void tearDown() {
        CacheHelper.INSTANCE.remove(CacheHelper.tabData);
        HomeTabConfig.reset();
    }

    private static int[] types(List<TabEntity> tabs) {
        return tabs.stream().mapToInt(TabEntity::getType).toArray();
    }

    @Test
    public void withoutSavedTabsTheFourDefaultsShowCalendarFirst() {
        HomeTabConfig.reset();
        assertEquals("[0, 1, 2, 3]", Arrays.toString(types(HomeTabConfig.getTabEntities())));
        assertEquals("日历", HomeTabConfig.getTabEntities().get(0).getTitle());
        assertEquals(0, HomeTabConfig.getFirstTab());
        assertEquals(0, HomeTabConfig.getCurrentTab());
    }

    @Test
    public void savedTabsAreUsedInTheirOrderLeavingOutInvalidOnes() {
        // Type 7 is not a known tab and type 3 has an empty title, so both are dropped; 黄历 and 日历
        // keep their saved order.
        CacheHelper.INSTANCE.put(CacheHelper.tabData, new VerData<>(2, Arrays.asList(
                new TabEntity(1, "黄历", null), new TabEntity(7, "新", null),
                new TabEntity(3, "", null), new TabEntity(0, "日历", null))));
        // reset() comes after put() so that the list is read again from the cache that now holds
        // the saved tabs.
        HomeTabConfig.reset();
        assertEquals("[1, 0]", Arrays.toString(types(HomeTabConfig.getTabEntities())));
        // Here the default index is 1, the place the calendar tab (type 0) ends up in [1, 0].
        assertEquals(1, HomeTabConfig.getDefaultIndex());
        HomeTabConfig.setCurrentTab(0);
        assertEquals(0, HomeTabConfig.getCurrentTab());
    }
}
