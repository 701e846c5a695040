package com.rj.huangli.festival.helper;

import com.rj.huangli.cache.CacheHelper;
import com.rj.huangli.http.entity.tab.CalendarTabEntity;

import java.util.List;

/**
 * The images of a festival as the calendar tab's festival card last delivered them (cached under
 * CacheHelper.calendarTabCardFestival).
 */
public class FestivalImageHelper {

    /** The festival's images, or null when the cached card has none for the id. */
    public static CalendarTabEntity.FestivalImage getImage(int festivalId) {
        // Null entries are skipped, and the first image whose id matches wins.
        List<CalendarTabEntity.FestivalImage> images = CacheHelper.INSTANCE.getList(
                CacheHelper.calendarTabCardFestival, CalendarTabEntity.FestivalImage.class);
        if (images != null) {
            for (CalendarTabEntity.FestivalImage image : images) {
                if (image != null && image.getId() == festivalId) {
                    return image;
                }
            }
        }
        return null;
    }
}
