package com.rj.huangli.home.config;

import androidx.fragment.app.Fragment;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.home.config.entity.TabEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tabs of the home screen: the list the startup config saved under
 * {@link CacheHelper#tabData}, else the four default tabs; and which of them is shown now.
 */
public class HomeTabConfig {

    private static List<TabEntity> tabEntities;
    private static int currentTab = -1;

    public static List<TabEntity> getTabEntities() {
        if (tabEntities == null) {
            List<TabEntity> valid = new ArrayList<>();
            List<TabEntity> saved = CacheHelper.INSTANCE.getList(CacheHelper.tabData, TabEntity.class);
            if (saved != null) {
                for (TabEntity entity : saved) {
                    if (entity != null && entity.isValid()) {
                        valid.add(entity);
                    }
                }
            }
            tabEntities = valid.isEmpty() ? defaultTabs() : valid;
        }
        return tabEntities;
    }

    private static List<TabEntity> defaultTabs() {
        CalendarApplication app = CalendarApplication.getInstance();
        List<TabEntity> tabs = new ArrayList<>();
        tabs.add(new TabEntity(HomeTabPolicy.TAB_CALENDAR, app.getString(R.string.home_tab_calendar), null));
        tabs.add(new TabEntity(HomeTabPolicy.TAB_HUANGLI, app.getString(R.string.home_tab_huangli), null));
        tabs.add(new TabEntity(HomeTabPolicy.TAB_WEATHER, app.getString(R.string.home_tab_weather), null));
        tabs.add(new TabEntity(HomeTabPolicy.TAB_FORTUNE, app.getString(R.string.home_tab_fortune), null));
        return tabs;
    }

    /** The type of the leftmost tab. */
    public static int getFirstTab() {
        List<TabEntity> tabs = getTabEntities();
        return tabs.isEmpty() ? HomeTabPolicy.TAB_CALENDAR : tabs.get(0).getType();
    }

    /** The tab the home screen opens on. */
    public static int getDefaultIndex() {
        return getFirstTab();
    }

    /** The tab shown now (set by HomeTabLayout), else the default one. */
    public static int getCurrentTab() {
        return currentTab >= 0 ? currentTab : getDefaultIndex();
    }

    public static void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /** Whether the fragment is the tab shown now and that tab is the first one. */
    public static boolean isFirstTab(Fragment fragment) {
        return fragment != null && !fragment.isHidden() && getCurrentTab() == getFirstTab();
    }

    /** Forgets the tabs and the current tab, so the next home screen reads them again. */
    public static void reset() {
        tabEntities = null;
        currentTab = -1;
    }
}
