package com.rj.huangli.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.database.CalendarDatabase;
import com.rj.huangli.database.CityDatabase;
import com.rj.huangli.database.DatabaseManager;
import com.rj.huangli.database.DreamDatabaseManager;
import com.rj.huangli.database.HuangliDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start fills the almanac, city, dream, festival and holiday data once. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataStartTest {

    @Test
    public void startFillsTheDataAndASecondStartDoesNotImportAgain() {
        // The runner already ran onCreate once before the test body, so these counts come from the
        // first start.
        CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
        int[] first = counts(app);
        // The test pins the huangli and huanglihour tables at exactly 720 rows each.
        assertEquals(720, first[0]);
        assertEquals(720, first[1]);
        assertTrue(first[2] > 0);
        assertTrue(first[3] > 0);
        assertTrue(first[4] > 0);
        assertTrue(first[5] > 0);
        assertTrue(CityDatabase.isCityDataReady());
        CommonCity beijing = CityDatabase.findCityByIdAndType("101010100", "city", false);
        assertNotNull(beijing);
        assertEquals("北京", beijing.getCityZh());
        assertEquals("梦见鱼", DreamDatabaseManager.queryDreamById(4).getName());
        assertEquals(4, DreamDatabaseManager.queryHotDreams(8).size());
        assertEquals(3, DreamDatabaseManager.queryRootDreamCategories().size());

        // This is a second start on the same data; each table must keep its count, or the import
        // ran again.
        app.onCreate();

        int[] second = counts(app);
        for (int i = 0; i < first.length; i++) {
            assertEquals("table " + i, first[i], second[i]);
        }
    }

    /**
     * The order is huangli, huanglihour, huanglitrans, festival, festival detail, holiday. The
     * indexes in the assertions above rest on it.
     */
    private static int[] counts(CalendarApplication app) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase(app);
        CalendarDatabase room = CalendarDatabase.Companion.getInstance();
        return new int[]{
                HuangliDatabaseHelper.countRows(db, "huangli"),
                HuangliDatabaseHelper.countRows(db, "huanglihour"),
                HuangliDatabaseHelper.countRows(db, "huanglitrans"),
                room.getFestivalDao().queryAll().size(),
                room.getFestivalDetailDao().queryAll().size(),
                room.getHolidayDao().queryAll().size()};
    }
}
