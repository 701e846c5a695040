/*
 * Keeps festival rows in a database table and answers which festivals fall on a given day.
 * initFestivalData seeds the table from a bundled raw JSON resource when it is empty.
 * saveFestivalData and updateFestivalData apply versioned data, and each path then fills two
 * date-keyed caches of FestivalPair, split by the primary festival's date type and guarded by
 * cacheLock. getFestivalInfo reads those caches and adds festivals computed from the calendar,
 * while getFestivalsOfDay and getSolarTermFestivals query the database directly. Plum rain texts
 * are loaded lazily from another raw resource into their own lock-guarded map.
 */
package com.rj.huangli.festival;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.FestivalSolarTermItem;
import com.rj.huangli.database.CalendarDatabase;
import com.rj.huangli.database.dao.FestivalDao;
import com.rj.huangli.database.entity.FestivalEntity;
import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.lunar.LunarCalendar;
import com.rj.huangli.lunar.LunarFormatter;
import com.rj.huangli.prefs.DataVersionPrefs;
import com.rj.huangli.utils.BaseObserver;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.FileUtils;
import com.app.util.JsonUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FestivalManager {
    /**
     * Type codes read by navigateToFestival. TYPE_FOUR starts FestivalActivity with 0, TYPE_THREE
     * with 1, and every other value, the remaining constants included, with 2.
     */
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_LIMIT = 20;

    /**
     * Both caches are keyed by CalendarUtil.encodeDate(month, day, dateType). rebuildCache puts a
     * pair in lunarCache when its primary has date type 1 and in solarCache otherwise, and
     * getFestivalInfo looks up solar keys with type 0 and lunar keys with type 1. Touch them only
     * inside cacheLock.
     */
    private static SparseArray<FestivalPair> lunarCache = new SparseArray<>(); // 使用农历的节日缓存表
    private static SparseArray<FestivalPair> solarCache = new SparseArray<>(); // 使用公历的节日缓存表
    private static final Object cacheLock = new Object(); // 节日缓存锁

    // 梅雨季文字描述, 使用(year*10000+month*100+day) as key
    private static SparseArray<String> plumRainTexts = new SparseArray<>();
    private static final Object plumRainLock = new Object(); // 梅雨文字缓存锁

    /**
     * Holds the two highest-priority festivals for one date; anything lower is dropped. Pairs
     * stored in the caches are shared, so code that changes one must work on a copy made with
     * mergePairs.
     */
    public static class FestivalPair{
        public FestivalEntity primaryFestival; // 优先级较高的节日
        public FestivalEntity secondaryFestival; // 优先级低的节日

        /**
         * Keeps the top two by priority, and a tie never displaces an entry already held. Trace:
         * empty, add 70 gives primary 70; add 30 gives secondary 30; add 50 replaces 30; add 80
         * gives primary 80 and secondary 70, and 50 is dropped; add another 80 is not above the
         * primary, so it replaces secondary 70. A null argument is ignored.
         */
        public void addFestival(FestivalEntity festivalFromCache){
            if (festivalFromCache == null)
                return;

            // 与原来的进行比对
            if (this.primaryFestival == null){
                this.primaryFestival = festivalFromCache;
                return;
            }

            // 比较优先级, 把优先级高的放到primary中，优先级低的放到secondary中
            if (festivalFromCache.getPriority() > this.primaryFestival.getPriority()){
                this.secondaryFestival = this.primaryFestival;
                this.primaryFestival = festivalFromCache;
            }else if (this.secondaryFestival == null || festivalFromCache.getPriority() > this.secondaryFestival.getPriority()){
                this.secondaryFestival = festivalFromCache;
            }
        }

        /**
         * Drops the entries whose isValid(year) is false. It mutates the pair in place, so callers
         * pass a copy of a shared cached pair.
         */
        public void removeInvalidFestivals(int year){
            // Afterwards the pair can hold a secondary with no primary, and isEmpty then returns
            // true. mergePairs re-adds that survivor and promotes it to primary.
            if (primaryFestival != null){
                if (!primaryFestival.isValid(year)){
                    primaryFestival = null; // 节日无效就直接去掉
                }
            }

            if (secondaryFestival != null){
                if (!secondaryFestival.isValid(year)){
                    secondaryFestival = null; // 节日无效就直接去掉
                }
            }
        }

        /**
         * Only the primary decides. A pair with no primary counts as non-lunar, so rebuildCache
         * would put it in solarCache.
         */
        public boolean hasLunarDateType(){
            if (primaryFestival != null){
                return primaryFestival.getDateType() == 1;
            }
            return false;
        }

        /**
         * Judged by the primary alone, so a pair whose primary was removed but whose secondary
         * remains still reports empty.
         */
        public boolean isEmpty(){
            return primaryFestival == null;
        }
    }

    /**
     * Returns the given pair with the entity added, creating the pair when it is null. A null
     * entity returns the pair unchanged, and that pair may itself be null.
     */
    public static FestivalPair addEntityToPair(FestivalPair pair, FestivalEntity entity){
        if (entity == null)
            return pair;

        if (pair == null)
            pair = new FestivalPair();
        
        pair.addFestival(entity);
        return pair;
    }

    /**
     * When either side is null, the other instance is returned as is, not copied. Otherwise a new
     * pair is built by adding p1's entries before p2's, so the top two priorities survive and p1
     * wins ties; getFestivalInfo relies on this order. Example: p1 = (70, none) and p2 = (70, 30)
     * give p1's 70 as primary and p2's 70 as secondary, and the 30 is dropped.
     */
    public static FestivalPair mergePairs(FestivalPair p1, FestivalPair p2){
        if (p1 == null || p2 == null)
            return p1 == null ? p2 : p1;

        FestivalPair pair = new FestivalPair();
        pair.addFestival(p1.primaryFestival);
        pair.addFestival(p1.secondaryFestival);
        pair.addFestival(p2.primaryFestival);
        pair.addFestival(p2.secondaryFestival);
        return pair;
    }

    /**
     * Reads take cacheLock, the same lock that rebuildCache and clearCache use when writing,
     * possibly from another thread. A missing key yields null.
     */
    private static FestivalPair getLunarCached(int month_day){
        synchronized (cacheLock){
            try {
                return lunarCache.get(month_day);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return null;
    }

    private static FestivalPair getSolarCached(int month_day){
        synchronized (cacheLock){
            try {
                return solarCache.get(month_day);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * When rows exist they go straight into the caches without a second query. Otherwise the
     * bundled JSON is inserted and refreshCache reads the table back. An empty resource or an
     * empty parsed list leaves both the table and the caches empty, and any exception is only
     * logged.
     */
    public static void initFestivalData(){
        try{
            FestivalDao festivalDao = CalendarDatabase.Companion.getInstance().getFestivalDao();
            List<FestivalEntity> festivalEntityList = festivalDao.queryAll();
            if (festivalEntityList != null && festivalEntityList.size() > 0){
                // rebuildCache only puts keys and never clears. Entries from an earlier build stay
                // unless refreshCache clears them first.
                rebuildCache(festivalEntityList);
                return;
            }

            String json = FileUtils.readRawResource(CalendarApplication.getAppContext(), R.raw.festival);
            if (TextUtils.isEmpty(json))
                return;

            festivalEntityList = JsonUtils.fromJson(json, new TypeToken<List<FestivalEntity>>(){}.getType());
            if (festivalEntityList != null && !festivalEntityList.isEmpty()){
                festivalDao.insert(festivalEntityList);
                refreshCache();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The version written by saveFestivalData; resetDataVersion sets it back to 0.
     */
    public static int getDataVersion(){
        return DataVersionPrefs.INSTANCE.getTableVersion("key_festival_data_ver");
    }

    public static void resetDataVersion(){
        DataVersionPrefs.INSTANCE.saveTableVersion("key_festival_data_ver", 0);
    }

    /**
     * Deletes every row whose type is not 1, inserts the new list, then stores the version and
     * rebuilds the caches. A null or empty list still deletes those rows and still records the
     * version. Only an exception during the delete or the insert returns false, and in that case
     * the version is left unchanged.
     */
    public static boolean saveFestivalData(VerData<List<FestivalEntity>> data){
        if (data == null)
            return false;

        // 保存节日数据
        try{
            FestivalDao festivalDao = CalendarDatabase.Companion.getInstance().getFestivalDao();

            // 先删除节假日，但不删除type=1的类型
            festivalDao.deleteExceptType(1);

            List<FestivalEntity> list = data.getData();
            if (list != null && !list.isEmpty()){
                festivalDao.insert(list);
            }
        }catch (Exception ex){
            return false;
        }

        DataVersionPrefs.INSTANCE.saveTableVersion("key_festival_data_ver", data.getVer());

        // 刷新缓存
        refreshCache();
        return true;
    }

    /**
     * Unlike saveFestivalData, this keeps every row and edits existing ones. Its version lives
     * under a separate key, read by getUpdateDataVersion. A null or empty list returns false
     * without touching the table or the version.
     */
    public static boolean updateFestivalData(VerData<List<FestivalEntity>> data){
        if (data == null)
            return false;

        List<FestivalEntity> newList = data.getData();
        if (newList == null || newList.size() <= 0)
            return false;

        try {
            FestivalDao festivalDao = CalendarDatabase.Companion.getInstance().getFestivalDao();
            List<FestivalEntity> updateFestivals = buildUpdatedEntities(newList);
            // Rows missing from the table are dropped by buildUpdatedEntities, so this call can
            // change festivals but never add them.
            festivalDao.update(updateFestivals);

        }catch (Exception ex){
            return false;
        }

        DataVersionPrefs.INSTANCE.saveTableVersion("key_festival_update_data_ver", data.getVer());

        refreshCache();
        return true;
    }

    // 用db里已有的数据重新组装要更新的节日，只替换name、shortName和priority
    private static List<FestivalEntity> buildUpdatedEntities(List<FestivalEntity> list){
        List<FestivalEntity> newList = new ArrayList<>();
        for (FestivalEntity item : list){
            if (item == null)
                continue;

            FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
            // One lookup per item, by festivalId. A null item or an id with no stored row is
            // skipped, and every other field of the stored row, such as dates and year range, is
            // kept as it is.
            FestivalEntity saved = dao.queryById(item.getFestivalId());
            if (saved == null)
                continue;

            // 以下是可以修改的
            saved.setName(item.getName());
            saved.setShortName(item.getShortName());
            saved.setPriority(item.getPriority());
            newList.add(saved);
        }
        return newList;
    }

    public static int getUpdateDataVersion(){
        return DataVersionPrefs.INSTANCE.getTableVersion("key_festival_update_data_ver");
    }

    public static void resetUpdateDataVersion(){
        DataVersionPrefs.INSTANCE.saveTableVersion("key_festival_update_data_ver", 0);
    }

    /**
     * Called only from refreshCache, which refills both maps straight afterwards.
     */
    private static void clearCache(){
        synchronized (cacheLock){
            try {
                lunarCache.clear();
                solarCache.clear();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * The lookup runs on the RxJava io scheduler and the observer is called on the Android main
     * thread. A thrown exception reaches the observer through onError.
     */
    public static void queryFestivalAsync(final int festivalId, BaseObserver<FestivalEntity> observer){
        Single.create(new SingleOnSubscribe<FestivalEntity>() {
            @Override
            public void subscribe(SingleEmitter<FestivalEntity> emitter){
                try {
                    FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
                    FestivalEntity festivalEntity = dao.queryById(festivalId);
                    emitter.onSuccess(festivalEntity);
                }catch (Exception ex){
                    emitter.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    // 查询一天内的节日
    public static List<FestivalEntity> getFestivalsOfDay(Calendar calendar){
        // Returns null only for a null calendar; otherwise it returns a list, possibly empty. A
        // failed query is logged and the computed festivals below are still appended. The DAO is
        // fetched before the try block, so an exception there reaches the caller.
        if (calendar == null)
            return null;

        FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
        List<FestivalEntity> _the4Festivals = new ArrayList<>();

        final int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The lunar array is read as lunar year, month and day in slots 0 to 2. With fewer than
        // four elements, only the solar month and day are queried.
        int[] lunar = LunarCalendar.getLunarDate(calendar); // 获取农历信息
        try {
            // 数据库里的查询出的数据是没有校过日期的，里面可能有没有符合条件的节日，此处会被过滤掉
            List<FestivalEntity> festivals = null;
            if (lunar == null || lunar.length < 4){
                // 当获取不到农历信息时，只查询对应月和日的节日
                festivals = dao.queryByDate(month, day);
            }else{
                // 此处同时以公历月日和农历月日为查询条件
                festivals = dao.queryByDate(month, day, lunar[1], lunar[2]);
            }

            if (festivals != null){
                for(FestivalEntity festivalEntity : festivals){
                    if (festivalEntity == null)
                        continue;

                    // 校验节日，检查节日的起始时间
                    if (festivalEntity.isValid(year))
                        _the4Festivals.add(festivalEntity);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        //母亲节：5月的第二个星期日
        if (isNthSundayInMonth(calendar, 4, 2)){
            // Computed entities skip the isValid filter that database rows pass through.
            _the4Festivals.add(createMothersDayFestival(calendar));
        }

        //父亲节：6月的第三个星期日
        if (isNthSundayInMonth(calendar, 5, 3)){
            _the4Festivals.add(createFathersDayFestival(calendar));
        }

        //除夕: 农历年的最后一天
        if(isLunarNewYear(lunar)){
            // isLunarNewYear returns false for a null array, so a day without lunar data gets no
            // 除夕 entry.
            _the4Festivals.add(createChuxiFestival(calendar));
        }

        //感恩节：11月的第4个星期四
        if (isThanksgivingDay(calendar)){
            _the4Festivals.add(createThanksgivingFestival(calendar));
        }

        //寒食节：清明前一天
        if(isQingmingEve(calendar)){
            _the4Festivals.add(createColdFoodFestival(calendar));
        }

        return _the4Festivals;
    }

    // 获取指定id的节日在当年的日期
    @Nullable
    public static List<FestivalSolarTermItem> getSolarTermFestivals(Calendar calendar, int[] twentyFourIds){
        // Returns null only for null arguments. Solar rows are fetched with today's month and day
        // plus twentyFourIds, and lunar rows for those ids with no date limit. 母亲节 and 父亲节 are
        // added only while still ahead this year, and 除夕 is added for the current lunar year. Each
        // entry that passes isValid(year) becomes a FestivalSolarTermItem carrying its solar date.
        if (calendar == null || twentyFourIds == null)
            return null;

        final int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int[] lunar = LunarCalendar.getLunarDate(calendar); // 获取农历信息
        int lunarYear = 0;
        int lunarMonth = 0;
        int lunarDay = 0;
        // Without lunar data, the lunar year, month and day stay 0. Every lunar festival then
        // counts as not yet passed and is converted with lunar year 0.
        if (lunar != null && lunar.length >= 4){
            lunarYear = lunar[0];
            lunarMonth = lunar[1];
            lunarDay = lunar[2];
        }

        List<FestivalSolarTermItem> dataList = new ArrayList<>();
        try {
            // 数据库里的查询出的数据是没有校过日期的，里面可能有没有符合条件的节日，此处会被过滤掉
            FestivalDao dao = CalendarDatabase.Companion.getInstance().getFestivalDao();
            List<FestivalEntity> festivals = dao.querySolarFestivalByDateInIds(month, day, twentyFourIds);
            if (festivals == null){
                festivals = new ArrayList<>();
            }

            List<FestivalEntity> lunarFestivals = dao.queryAllLunarFestivalInIds(twentyFourIds);
            if (lunarFestivals != null){
                festivals.addAll(lunarFestivals);
            }

            //母亲节：5月的第二个星期日
            Calendar motherCalendar = getNthSundayDate(calendar, 4, 2);
            if (motherCalendar != null){
                festivals.add(createMothersDayFestival(motherCalendar));
            }

            //父亲节：6月的第三个星期日
            Calendar fatherCalendar = getNthSundayDate(calendar, 5, 3);
            if (fatherCalendar != null){
                festivals.add(createFathersDayFestival(fatherCalendar));
            }

            //除夕: 农历年的最后一天
            Calendar chuxiCalendar = getLunarDecemberDate(calendar);
            if (chuxiCalendar != null){
                festivals.add(createChuxiFestival(chuxiCalendar));
            }

            for(FestivalEntity festivalEntity : festivals){
                if (festivalEntity == null)
                    continue;

                // 校验节日，检查节日的起始时间
                if (!festivalEntity.isValid(year))
                    continue;

                // 重新封装为另一个实体，用于显示
                FestivalSolarTermItem festivalSolarTermItem = new FestivalSolarTermItem();
                festivalSolarTermItem.setId(festivalEntity.getFestivalId());
                String name = festivalEntity.getName();
                // Names of up to five characters are shown in full; longer names fall back to
                // shortName.
                if (name != null && name.length() <= 5){
                    festivalSolarTermItem.setName(name);
                }else{
                    festivalSolarTermItem.setName(festivalEntity.getShortName());
                }
                festivalSolarTermItem.setPriority(festivalEntity.getPriority());
                festivalSolarTermItem.setType(festivalEntity.getType());

                Calendar festivalCalendar = Calendar.getInstance();
                // Date type 0 is placed in the calendar's year at midnight. Every other date type
                // goes through the lunar branch.
                if (festivalEntity.getDateType() == 0){
                    // 公历节日，直接使用当前年
                    festivalCalendar.set(calendar.get(Calendar.YEAR), festivalEntity.getMonth() - 1,festivalEntity.getDay(), 0 ,0, 0);
                    festivalCalendar.set(Calendar.MILLISECOND, 0);
                }else {
                    // 跟年有关系，先转为公历，再校验公历年与当前年的关系
                    if (festivalEntity.getMonth() == lunarMonth && festivalEntity.getDay() >= lunarDay
                            || festivalEntity.getMonth() > lunarMonth){
                        // 节日还没过，使用当前农历年
                        festivalCalendar = LunarFormatter.lunarToSolar(lunarYear, festivalEntity.getMonth(), festivalEntity.getDay(), LunarFormatter.getLeapMonth(lunarYear) == festivalEntity.getMonth());
                    }else{
                        // 节日已过，使用下一个农历年
                        festivalCalendar = LunarFormatter.lunarToSolar(lunarYear + 1, festivalEntity.getMonth(), festivalEntity.getDay(), LunarFormatter.getLeapMonth(lunarYear + 1) == festivalEntity.getMonth());
                    }

                    // A lunar festival is kept only when its converted solar date falls in the
                    // calendar's Gregorian year. Example: on lunar 8/10, festivals on 8/15 or 9/9
                    // use the current lunar year, while 8/5 or 1/15 have passed and use the next
                    // lunar year. The leap flag is set when the festival month equals that year's
                    // leap month.
                    if (festivalCalendar.get(Calendar.YEAR) != year)
                        continue;
                }

                festivalSolarTermItem.setCalendar(festivalCalendar);
                dataList.add(festivalSolarTermItem);
            }
        }catch (Exception ex){
            // Any exception returns the items built so far rather than null.
            return dataList;
        }
        return dataList;
    }

    public static void queryFestivalsOfDayAsync(Calendar calendar, BaseObserver<List<FestivalEntity>> observer){
        // A null calendar returns without subscribing, so the observer is never called. Otherwise
        // the query runs on the io scheduler and the result is delivered on the main thread.
        if (calendar == null)
            return;

        Single.create(new SingleOnSubscribe<List<FestivalEntity>>() {
            @Override
            public void subscribe(SingleEmitter<List<FestivalEntity>> emitter) {
                try {
                    emitter.onSuccess(getFestivalsOfDay(calendar));
                }catch (Exception ex){
                    emitter.onSuccess(null);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Clears both caches and refills them from a full table query; a failed query is logged and
     * leaves the caches empty. This method and rebuildCache are static synchronized on the class,
     * so two rebuilds never interleave, while cacheLock separately guards the maps against
     * readers.
     */
    private static synchronized void refreshCache(){
        // 清空原有缓存
        if (lunarCache.size() > 0 || solarCache.size() > 0){
            clearCache();
        }

        // 分类节日数据进行缓存
        List<FestivalEntity> list = null;
        try{
            FestivalDao festivalDao = CalendarDatabase.Companion.getInstance().getFestivalDao();
            list = festivalDao.queryAll();
            rebuildCache(list);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Groups rows into one FestivalPair per encoded month, day and date type, keeping the top two
     * by priority, then moves each pair into a cache by its primary's date type. Grouping runs
     * outside cacheLock; only the final puts take it.
     */
    private synchronized static void rebuildCache(List<FestivalEntity> list){
        if (list == null || list.isEmpty())
            return;

        // 生成分类字典
        HashMap<Integer, FestivalPair> festivalMap = new HashMap<>();
        for (FestivalEntity festival : list){
            if (festival == null)
                continue;

            int key = CalendarUtil.encodeDate(festival.getMonth(), festival.getDay(), festival.getDateType());
            FestivalPair pair = festivalMap.get(key);
            if (pair == null){
                pair = addEntityToPair(new FestivalPair(), festival);
                festivalMap.put(key, pair);
            }else{
                pair.addFestival(festival);
            }
        }

        // 由于lunarCache和solarCache都会在此线程外被查询，需要加锁
        synchronized (cacheLock){
            // 将数据按主节日的日期类型转移到缓存里
            for (Map.Entry<Integer, FestivalPair> item : festivalMap.entrySet()){
                FestivalPair pair = item.getValue();
                if (pair != null){
                    if (pair.hasLunarDateType()){
                        lunarCache.put(item.getKey(), pair);
                    }else{
                        solarCache.put(item.getKey(), pair);
                    }
                }
            }
        }
    }

    /**
     * Builds the pair for the day containing the timestamp, in the default time zone. The result
     * is never null but may be empty. Computed festivals go in first; then the cached solar pair,
     * and after it the cached lunar pair, are merged in front. On equal priority, cached beats
     * computed and lunar beats the rest, while 除夕, added last, loses ties.
     */
    public static FestivalPair getFestivalInfo(long date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        final int year = calendar.get(Calendar.YEAR);
        // This month is 0-based. It gets +1 for encodeDate and is passed to getLunarDate
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 节日信息有2类: 有校验的节日(在缓存中)，没有校验的节日(不在缓存中)
        // 没有校验的节日(不在缓存中)包括
        //      1. 动态计算的只有一天的节日，如母亲节(5月的第二个周日)
        FestivalPair pair = new FestivalPair();

        //母亲节：5月的第二个星期日
        if (isNthSundayInMonth(calendar, 4, 2)){
            pair = addEntityToPair(pair, createMothersDayFestival(calendar));
        }

        //父亲节：6月的第三个星期日
        if (isNthSundayInMonth(calendar, 5, 3)){
            pair = addEntityToPair(pair, createFathersDayFestival(calendar));
        }

        //感恩节：11月的第4个星期四
        if (isThanksgivingDay(calendar)){
            pair = addEntityToPair(pair, createThanksgivingFestival(calendar));
        }

        //寒食节：清明前一天
        if(isQingmingEve(calendar)){
            pair = addEntityToPair(pair, createColdFoodFestival(calendar));
        }

        // 来自缓存的节日信息(以校验过的)
        FestivalPair pair_cache = getSolarCached(CalendarUtil.encodeDate(month + 1, day, 0));
        if (pair_cache != null){
            pair_cache = mergePairs(pair_cache, new FestivalPair()); // 复制一份，避免修改缓存
            // The copy is a new pair holding the same entity objects, so this only clears the
            // copy's fields and leaves the cached pair intact.
            pair_cache.removeInvalidFestivals(year);
            // If the cached primary was invalid, its surviving secondary is re-added here and
            // becomes primary.
            pair = mergePairs(pair_cache, pair); // 这里的顺序很重要，不要改错了
        }

        // 阴历查找
        int[] lunar = LunarCalendar.getLunarDate(year, month, day);
        if (lunar != null){
            FestivalPair pair_lunar = getLunarCached(CalendarUtil.encodeDate(lunar[1], lunar[2], 1));
            if (pair_lunar != null){
                pair_lunar = mergePairs(pair_lunar, new FestivalPair()); // 复制一份，避免修改缓存
                pair_lunar.removeInvalidFestivals(year);
                pair = mergePairs(pair_lunar, pair); // 这里的顺序很重要，不要改错了
            }

            // 农历年的最后一天是除夕
            if (isLunarNewYear(lunar)){
                pair = addEntityToPair(pair, createChuxiFestival(calendar));
            }
        }

        return pair;
    }

    /**
     * True only on the last day of lunar month 12, given a four-element array. Day 29 counts when
     * that month has 29 days, and day 30 when it has 30. Example: if month 12 of lunar year Y has
     * 29 days, 12/29 returns true and 12/30 never occurs.
     */
    public static boolean isLunarNewYear(int[] lunar){
        if(lunar == null || lunar.length != 4)
            return false;

        return (lunar[1] == 12) &&(lunar[2] == 29 || lunar[2] == 30) && LunarFormatter.getMonthDays(lunar[0], lunar[1]) == lunar[2];
    }

    /**
     * Converts the date to lunar, then returns the solar date of the last day of month 12 in that
     * lunar year, passing the leap flag when that year's leap month is 12. Returns null when the
     * lunar conversion fails.
     */
    private static Calendar getLunarDecemberDate(Calendar calendar){
        int[] lunar = LunarFormatter.solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        if (lunar == null || lunar.length < 4)
            return null;

        final int day = LunarFormatter.getMonthDays(lunar[0], 12);
        return LunarFormatter.lunarToSolar(lunar[0], 12, day, LunarFormatter.getLeapMonth(lunar[0]) == 12);
    }

    /**
     * Computed entities use date type 0 and a start and end year both equal to the calendar's
     * year. 除夕 has id 102 and priority 70.
     */
    private static FestivalEntity createChuxiFestival(Calendar calendar){
        if (calendar == null)
            return null;

        final int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        FestivalEntity entity = new FestivalEntity();
        entity.setFestivalId(102);
        entity.setMonth(month);
        entity.setDay(day);
        entity.setDateType(0);
        entity.setName("除夕");
        entity.setShortName("除夕");
        entity.setStartYear(year);
        entity.setEndYear(year);
        entity.setPriority(70);
        entity.setType(1);
        return entity;
    }

    public static boolean isLunarLastDayOfYear(int[] lunar){
        // True only for lunar month 1, day 1, given a four-element array.
        return lunar != null && lunar.length == 4 && lunar[1] == 1 && lunar[2] == 1;
    }

    /**
     * Checks whether tomorrow is in April and is the solar term with id 1005. Example: if 清明 falls
     * on April 5, April 4 returns true. Only tomorrow's month is tested, so March 31 works when 清明
     * is April 1. The caller's calendar is copied, not moved.
     */
    private static boolean isQingmingEve(Calendar calendar) {
        if (calendar == null)
            return false;

        Calendar tomorrowCalendar = CalendarUtil.copyCalendar(calendar);
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);

        if (tomorrowCalendar.get(Calendar.MONTH) != Calendar.APRIL){
            return false;
        }

        // 清明
        int l_md = LunarCalendar.getSolarTermId(LunarCalendar.getDateInfo(tomorrowCalendar));
        if (l_md == 1005)
            return true;

        return false;
    }

    private static FestivalEntity createColdFoodFestival(Calendar calendar){
        if (calendar == null)
            return null;

        final int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        FestivalEntity entity = new FestivalEntity();
        entity.setFestivalId(153);
        entity.setMonth(month);
        entity.setDay(day);
        entity.setDateType(0);
        entity.setName("寒食节");
        entity.setShortName("寒食节");
        entity.setStartYear(year);
        entity.setEndYear(year);
        entity.setPriority(70);
        // Unlike the other computed festivals, which use type 1, this one has type 0.
        entity.setType(0);
        return entity;
    }

    // 检查是某月的第n个周日
    private static boolean isNthSundayInMonth(Calendar calendar, int month, int nth){
        // Returns false unless the date is in 0-based month 4 or 5, whatever month is passed. It
        // then builds the nth Sunday of month with Sunday-first weeks. When the first week holds
        // the 1st and the 1st is not a Sunday, the first Sunday lies in week 2, so the target week
        // is nth + 1. Example: May 2024 starts on a Wednesday, so week 3's Sunday is May 12, the
        // second Sunday.
        if (calendar == null)
            return false;

        int curMonth = calendar.get(Calendar.MONTH);
        if (curMonth != 4 && curMonth != 5)
            return false;

        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY ? nth + 1 : nth);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return CalendarUtil.isSameDay(cal, calendar);
    }

    // 获取当年某月的第n个周日，已经过去则返回null
    private static Calendar getNthSundayDate(Calendar calendar, int month, int nth){
        // Uses the same nth-Sunday construction in the calendar's year. Returns null when the
        // calendar's month is past month, or when the calendar is not before the computed instant.
        if (calendar == null || calendar.get(Calendar.MONTH) > month)
            return null;

        Calendar lastDayOfYear = Calendar.getInstance();
        lastDayOfYear.set(calendar.get(Calendar.YEAR), 11, 31);

        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY ? nth + 1 : nth);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        if (calendar.before(cal))
            return cal;

        return null;
    }

    /**
     * Id 104 with priority 70; 父亲节 below uses id 103 with the same priority and type.
     */
    private static FestivalEntity createMothersDayFestival(Calendar calendar){
        if (calendar == null)
            return null;

        final int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        FestivalEntity entity = new FestivalEntity();
        entity.setFestivalId(104);
        entity.setMonth(month);
        entity.setDay(day);
        entity.setDateType(0);
        entity.setName("母亲节");
        entity.setShortName("母亲节");
        entity.setStartYear(year);
        entity.setEndYear(year);
        entity.setPriority(70);
        entity.setType(1);
        return entity;
    }

    private static FestivalEntity createFathersDayFestival(Calendar calendar){
        if (calendar == null)
            return null;

        final int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        FestivalEntity entity = new FestivalEntity();
        entity.setFestivalId(103);
        entity.setMonth(month);
        entity.setDay(day);
        entity.setDateType(0);
        entity.setName("父亲节");
        entity.setShortName("父亲节");
        entity.setStartYear(year);
        entity.setEndYear(year);
        entity.setPriority(70);
        entity.setType(1);
        return entity;
    }

    private static boolean isThanksgivingDay(Calendar calendar){
        if (calendar == null)
            return false;

        final int year = calendar.get(Calendar.YEAR);
        // Checks November only, from 1941 onward. With Sunday-first weeks, if November 1 is a
        // Friday or Saturday, the first Thursday falls in week 2, so the fourth is in week 5;
        // otherwise it is in week 4. Example: November 1, 2023 is a Wednesday, so week 4's
        // Thursday is November 23.
        if (calendar.get(Calendar.MONTH) != Calendar.NOVEMBER || year < 1941)
            return false;

        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, Calendar.NOVEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.DAY_OF_WEEK) > Calendar.THURSDAY ? 5 : 4);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        return CalendarUtil.isSameDay(cal, calendar);
    }

    private static FestivalEntity createThanksgivingFestival(Calendar calendar){
        if (calendar == null)
            return null;

        final int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        FestivalEntity entity = new FestivalEntity();
        entity.setFestivalId(97);
        entity.setMonth(month);
        entity.setDay(day);
        entity.setDateType(0);
        entity.setName("感恩节");
        entity.setShortName("感恩节");
        entity.setStartYear(year);
        entity.setEndYear(year);
        // Priority 30, below the 70 of the other computed festivals, so it yields to them when
        // sharing a pair.
        entity.setPriority(30);
        entity.setType(1);
        return entity;
    }

    private static String lookupPlumRainText(int key){
        synchronized (plumRainLock){
            try{
                return plumRainTexts.get(key);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Does nothing once the map has entries. Keys that do not parse as integers are logged and
     * skipped, and a JSON parse failure is only logged.
     */
    private static void loadPlumRainTexts(Context context){
        // 该内容已经加载过
        if (plumRainTexts.size() > 0)
            return;

        String json = FileUtils.readRawResource(context, R.raw.plumrain);
        if (TextUtils.isEmpty(json))
            return;

        try{
            JSONObject jsonObject = new JSONObject(json.trim());
            Iterator<String> iterator = jsonObject.keys();
            synchronized (plumRainLock){
                while (iterator.hasNext()){
                    String keyStr = iterator.next();
                    String content = jsonObject.getString(keyStr);
                    try{
                        int key = Integer.parseInt(keyStr);
                        plumRainTexts.put(key, content);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static String getPlumRainTextAt(Context context, long time){
        if (plumRainTexts.size() <= 0){
            loadPlumRainTexts(context);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Key example: June 15, 2024 gives 2024*10000 + 6*100 + 15 = 20240615. Returns null when
        // no text is stored for that day or loading failed.
        int key = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        return lookupPlumRainText(key);
    }

    public static void navigateToFestival(Context context, int type){
        if (context == null)
            return;

        switch (type){
            case FestivalManager.TYPE_FOUR:
                FestivalActivity.Companion.start(context, 0);
                break;
            case FestivalManager.TYPE_THREE:
                FestivalActivity.Companion.start(context, 1);
                break;
            default:
                FestivalActivity.Companion.start(context, 2);
                break;
        }
    }
}
