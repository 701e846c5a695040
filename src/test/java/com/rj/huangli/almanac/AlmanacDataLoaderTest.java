package com.rj.huangli.almanac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rj.huangli.lunar.LunarFormatter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: a day's yi/ji record, keyed as the almanac view keys it. */
@RunWith(RobolectricTestRunner.class)
public class AlmanacDataLoaderTest {

    @Test
    public void dayRecordIsReadForADate() {
        Context context = RuntimeEnvironment.getApplication();
        int monthIndex = LunarFormatter.getMonthIndex(2026, Calendar.DECEMBER, 13);
        int dayIndex = LunarFormatter.getDayIndex(2026, Calendar.DECEMBER, 13);
        int jx = (dayIndex - (monthIndex - 2) % 12) % 12;

        // a 酉 day in the 子 month is a 收 day
        String[] record = AlmanacDataLoader.queryDayRecord(context, jx, dayIndex % 60);
        assertArrayEquals(new String[]{"纳财 纳畜 捕捉 收割", "出行 安葬 开市 放债"}, record);
        assertEquals("纳财  纳畜", AlmanacDataLoader.takeWords(record[0], 2));
        assertEquals("无", AlmanacDataLoader.takeWords("", 2));
        assertEquals("购置产业、进货、收账。", AlmanacDataLoader.queryTransValue(context, "纳财"));
    }
}
