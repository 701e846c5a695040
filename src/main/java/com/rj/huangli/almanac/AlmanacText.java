/*
 * Static helpers that turn sexagenary cycle positions, branch indices and calendar dates into
 * Chinese almanac display text by indexing fixed lookup tables. Most methods clamp a negative
 * input to zero and then reduce it with % 10 for stems, % 12 for branches, % 60 for the full
 * cycle, or by a table's own length, to pick an entry. The date-based methods call
 * LunarFormatter.solarToLunar and take element 0 of its result, minus 4 and reduced mod 12, as the
 * year index. dayGod, dayOfficer and dayPathType turn their indices into branch text with
 * LunarFormatter.getBranchText and then search tables by that text, and dayFortuneSummary joins
 * their three results. The class keeps no mutable state.
 */
package com.rj.huangli.almanac;

import android.text.format.Time;

import androidx.annotation.NonNull;

import com.rj.huangli.lunar.LunarFormatter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Every member is static, so callers use the methods without creating an instance.
 */
public class AlmanacText {

    /**
     * The first %s is the day's own animal and the second is the animal it clashes with; clashText
     * uses this form when zodiacStyle is true.
     */
    private static final String dayClashFormat = "%s日冲%s";
    /**
     * Filled with the clashing animal, then a stem character and a branch character shown in
     * parentheses.
     */
    private static final String clashFormat = "冲%s(%s%s)";
    /**
     * Prefixes the single direction character taken from godDirections.
     */
    private static final String godFormat = "煞%s";
    /**
     * Puts the stem proverb and the branch proverb on two separate lines.
     */
    private static final String twoLineFormat = "%s\n%s";

    /**
     * Indexed by branch position 0..11, with index 0 being 鼠.
     */
    private static final String[] zodiacAnimals = new String[]{
            "鼠", "牛", "虎", "兔", "龙", "蛇",
            "马", "羊", "猴", "鸡", "狗", "猪"};

    /**
     * Each entry is the zodiacAnimals entry six places on, so clashAnimals[i] equals
     * zodiacAnimals[(i + 6) % 12]; for example, index 0 pairs 鼠 with 马.
     */
    private static final String[] clashAnimals = new String[]{
            "马", "羊", "猴", "鸡", "狗", "猪",
            "鼠", "牛", "虎", "兔", "龙", "蛇"};

    /**
     * Begins at 戊 instead of 甲, so heavenlyStems[i] is the stem four places after position i in
     * 甲-first order; index 0 gives 戊.
     */
    private static final String[] heavenlyStems = new String[]{
            "戊", "己", "庚", "辛", "壬", "癸",
            "甲", "乙", "丙", "丁"};

    /**
     * Begins at 午, so earthlyBranches[i] is the branch six places after position i in 子-first
     * order, which is the same offset clashAnimals uses.
     */
    private static final String[] earthlyBranches = new String[]{
            "午", "未", "申", "酉", "戌", "亥",
            "子", "丑", "寅", "卯", "辰", "巳"};


    /** 年支对应的六合、三合生肖 */
    private static final String[][] zodiacTrines = new String[][]{
            {"牛","猴","龙"},
            {"鼠","鸡","蛇"},
            {"猪","马","狗"},
            {"狗","猪","羊"},
            {"鸡","鼠","猴"},
            {"猴","鸡","牛"},
            {"羊","虎","狗"},
            {"马","猪","兔"},
            {"蛇","鼠","龙"},

            {"龙","蛇","牛"},
            {"兔","虎","马"},
            {"虎","兔","羊"}
    };

    /** 按年支与日取的方位表 */
    private static final String[][] luckyDirectionTable = new String[][]{
            {"东北", "西南", "东南"},
            {"正北", "正西", "东南"},
            {"西北", "正南"},
            {"西北", "西南"},
            {"正西", "正北", "西南"},
            {"西南", "正西", "东北"},
            {"西南", "东北", "西北"},
            {"正南", "西南", "正东"},
            {"东南", "正北"},
            {"东南", "东北"},
            {"正东", "东北", "正南"},
            {"东北", "正东", "西南"},
    };

    // 按 [日干 % 10][时支 % 8] 取方位
    private static final String[][] hourDirectionTable = new String[][]{
            {"西北偏北","西北偏北","西北偏北","西北偏北","西南", "正北", "正西","东北"},
            {"正北","正北","正北","正北","东北","西北","正东","西南"},
            {"东北偏北","东北偏北","东北偏北","东北偏北","正东","正北","东北","东南"},
            {"正东","正东","正东","正东","东南","东北","正南","正北"},
            {"东南偏南","东南偏南","东南偏南","东南偏南","东南","正南","正东","东北"},
            {"正南","正南","正南","正南","东南","正东","西南","正西"},
            {"西南偏西","西南偏西","西南偏西","西南偏西","正南","西南","正西","西北"},
            {"正西","正西","正西","正西","西南","正南","西北","正北"},
            {"西南偏西","西南偏西","西南偏西","西南偏西","正西","西北","正南","西南"},
            {"正西","正西","正西","正西","西北","正北","西南","正南"},
    };
    /** 菩萨 */
    private static final String[] bodhisattvas = new String[] {
            "千手观音菩萨", //子
            "虚空藏菩萨",   //丑
            "虚空藏菩萨",   // 寅
            "文殊菩萨",     //卯
            "普贤菩萨",      // 辰
            "普贤菩萨",      // 巳
            "大势至菩萨",    //午
            "大日如来",     //未
            "大日如来",     //申
            "不动尊菩萨",   //酉
            "阿弥陀佛",      //戌
            "阿弥陀佛"       // 亥
    };
    /** 煞方位表 */
    private static final String[] godDirections = new String[] {
            "南", //子
            "东",   //丑
            "北",   // 寅
            "西",     //卯
            "南",      // 辰
            "东",      // 巳
            "北",    //午
            "西",     //未
            "南",     //申
            "东",   //酉
            "北",      //戌
            "西",      // 亥
    };

    /**
     * Kept in 甲-first order and indexed by dayOfCycle % 10 in dailyProverb.
     */
    private static final String[] stemProverbs = new String[]{
            "甲不开仓财物耗散",
            "乙不栽植千株不长",
            "丙不修灶必见灾殃",
            "丁不剃头头必生疮",
            "戊不受田田主不祥",
            "己不破券二比并亡",
            "庚不经络织机虚张",
            "辛不合酱主人不尝",
            "壬不汲水更难提防",
            "癸不词讼理弱敌强"
    };

    /**
     * Kept in 子-first order and indexed by dayOfCycle % 12 in dailyProverb.
     */
    private static final String[] branchProverbs = new String[]{
            "子不问卜自惹祸殃",
            "丑不冠带主不还乡",
            "寅不祭祀神鬼不尝",
            "卯不穿井水泉不香",
            "辰不哭泣必主重丧",
            "巳不远行财物伏藏",
            "午不苫盖屋主更张",
            "未不服药毒气入肠",
            "申不安床鬼祟入房",
            "酉不会客醉坐颠狂",
            "戌不吃犬作怪上床",
            "亥不嫁娶不利新郎"
    };

    /** 十二字吉凶表，按日干支索引 */
    private static final String[] dailyFortuneCodes = new String[]{
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶吉吉吉凶吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉凶凶凶吉吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉凶凶凶吉吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "吉吉凶吉凶凶吉凶吉凶凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉吉凶凶吉吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉吉凶凶吉吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "凶凶吉吉凶吉凶凶吉凶吉凶",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉吉凶凶吉吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉吉凶凶吉吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶凶吉凶吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉吉吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉吉凶凶吉凶",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉凶凶凶吉吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "吉吉凶吉凶凶吉凶吉吉凶凶",
            "吉吉凶凶吉吉凶吉凶凶吉凶",
            "凶凶吉凶吉吉凶凶吉吉凶吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉凶凶吉凶凶",
            "凶吉凶凶吉凶吉吉凶凶吉吉",
            "凶凶吉吉凶吉凶凶吉凶吉吉",
            "吉凶吉吉凶凶吉吉凶吉凶凶",
            "凶吉凶凶吉凶吉吉凶凶吉吉"
    };

    /**
     * Twelve two-hour ranges. Index 0 spans midnight (23:00 to 00:59) and each later index moves
     * on by two hours.
     */
    public static final String[] shichenRanges = new String[] {
            "23:00—00:59",
            "01:00—02:59",
            "03:00—04:59",
            "05:00—06:59",
            "07:00—08:59",
            "09:00—10:59",
            "11:00—12:59",
            "13:00—14:59",
            "15:00—16:59",
            "17:00—18:59",
            "19:00—20:59",
            "21:00—22:59",
    };

    /**
     * Cycled with dayOfCycle % 5 and joined with a suffix cycled with % 6, so the pair of indices
     * repeats every 30 days.
     */
    private static final String[] houseSpots = new String[] {"占门", "碓磨", "厨灶", "仓库", "房床"};

    /**
     * Second half of the house-spot text, picked by dayOfCycle % 6.
     */
    private static final String[] houseSpotSuffixes = new String[] {"碓", "厕", "炉", "门", "栖", "床"};

    /**
     * Thirty names, one for each pair of neighbouring cycle positions; the index is dc % 60 / 2,
     * so positions 0 and 1 both give 海中.
     */
    private static final String[] nayinNames = new String[] {
            "海中",
            "炉中",
            "大林",
            "路旁",
            "剑锋",
            "山头",
            "涧下",
            "城头",
            "白蜡",
            "杨柳",
            "井泉",
            "屋上",
            "霹雳",
            "松柏",
            "长流",
            "沙石",
            "山下",
            "平地",
            "壁上",
            "金箔",
            "覆灯",
            "天河",
            "大驿",
            "钗钏",
            "桑拓",
            "大溪",
            "沙中",
            "天上",
            "石榴",
            "大海"
    };

    /** 五行 */
    private static final String[] fiveElements = new String[] {"土", "木", "金", "水", "火"};

    /** 建除 */
    private static final String[] dayOfficers = new String[] {
            "开","闭","建","除",
            "满","平","定","执",
            "破","危","成","收"
    };

    /** 二十八宿值日及吉凶 */
    private static final String[] mansionFortunes = new String[] {
            "东方角木蛟-吉",
            "东方亢金龙-凶",
            "东方氐土貉-凶",
            "东方房日兔-吉",
            "东方心月狐-凶",
            "东方尾火虎-吉",
            "东方箕水豹-吉",
            "北方斗木獬-吉",
            "北方牛金牛-凶",
            "北方女土蝠-凶",
            "北方虚日鼠-凶",
            "北方危月燕-凶",
            "北方室火猪-吉",
            "北方壁水貐-吉",
            "西方奎木狼-凶",
            "西方娄金狗-吉",
            "西方胃土雉-吉",
            "西方昴日鸡-凶",
            "西方毕月乌-吉",
            "西方觜火猴-凶",
            "西方参水猿-凶",
            "南方井木犴-吉",
            "南方鬼金羊-凶",
            "南方柳土獐-凶",
            "南方星日马-凶",
            "南方张月鹿-吉",
            "南方翼火蛇-凶",
            "南方轸水蚓-吉"
    };

    /**
     * Five entries, one per pair of stems, indexed by (dayOfCycle % 10) / 2; for example, stems 0
     * and 1 both give 东北.
     */
    private static final String[] wealthDirections = new String[] {
            "东北", //甲乙 财
            "正西", //丙丁
            "正北", //戊己
            "正东", //庚辛
            "正南"  //壬癸
    };

    /**
     * Indexed by dayOfCycle % 10 % 5, so stems five apart share an entry; for example, 0 and 5
     * both give 东北.
     */
    private static final String[] joyDirections = new String[] {
            "东北", //甲己
            "西北", //乙庚
            "西南", //丙辛
            "正南", //丁壬
            "东南"// 戊癸
    };

    /**
     * Ten entries, one per stem, indexed directly by dayOfCycle % 10.
     */
    private static final String[] blessingDirections = new String[] {
            "东南", //甲 福
            "东南", //乙
            "正东", //丙
            "正东", //丁
            "正北", //戊
            "正南", //己
            "西南", // 庚
            "西南", // 辛
            "西北", //壬
            "正西"  //癸
    };

    /**
     * Indexed by dayOfCycle % 10, in the same stem order as blessingDirections.
     */
    private static final String[] yangNobleDirections = new String[] {
            "西南", //甲 阳贵
            "西南", //乙
            "正南", //丙
            "西北", //丁
            "东北", //戊
            "正北", //己
            "东北", // 庚
            "东北", // 辛
            "正东",  //壬
            "东南"  //癸
    };
    /**
     * Indexed by dayOfCycle % 10, in the same stem order as yangNobleDirections.
     */
    private static final String[] yinNobleDirections = new String[] {
            "东北", //甲     阴贵
            "正北", //乙
            "西北", //丙
            "正西", //丁
            "西南", //戊
            "西南", //己
            "西南", // 庚
            "正南", // 辛
            "东南",  //壬
            "正东"  //癸
    };

    /**
     * Indexed by dayOfCycle % 10. Together with the 60-entry life and death gate tables, it is
     * read only through fortuneGodsText.
     */
    private static final String[] fiveGhostsDirections = new String[] {
            "东南", //甲     五鬼
            "东北", //乙
            "正北", //丙
            "正北", //丁
            "西南", //戊
            "东南", //己
            "东北", // 庚
            "东北", // 辛
            "西北", //壬
            "西南"  //癸
    };
    // 生门
    private static final String[] lifeGateDirections = new String[] {
            "东北",
            "东北",
            "正西",
            "正西",
            "正西",
            "正西",
            "东南",
            "东南",
            "正南",
            "正南",
            "正南",
            "正南",
            "正北",
            "正北",
            "西北",
            "西北",
            "西北",
            "西北",
            "正东",
            "正东",
            "正东",
            "西南",
            "西南",
            "西南",
            "东北",
            "东北",
            "东北",
            "正西",
            "正西",
            "正西",
            "东南",
            "东南",
            "东南",
            "正南",
            "正南",
            "正南",
            "正北",
            "正北",
            "正北",
            "西北",
            "西北",
            "西北",
            "正东",
            "正东",
            "正东",
            "西南",
            "西南",
            "西南",
            "东北",
            "东北",
            "东北",
            "正西",
            "正西",
            "正南",
            "东南",
            "东南",
            "东南",
            "正南",
            "西北",
            "正南"
    };
    // 死门
    private static final String[] deathGateDirections = new String[] {
            "东南",
            "西南",
            "正东",
            "正东",
            "正东",
            "正东",
            "西北",
            "西北",
            "正北",
            "正北",
            "正北",
            "正北",
            "正南",
            "正南",
            "正南",
            "东南",
            "东南",
            "东南",
            "正西",
            "正西",
            "正西",
            "东北",
            "东北",
            "东北",
            "西南",
            "西南",
            "西南",
            "正东",
            "正东",
            "正东",
            "西北",
            "西北",
            "西北",
            "正北",
            "正北",
            "正北",
            "正南",
            "正南",
            "正南",
            "东南",
            "东南",
            "正西",
            "正西",
            "正西",
            "正西",
            "东北",
            "东北",
            "东北",
            "西南",
            "西南",
            "西南",
            "正东",
            "正东",
            "正东",
            "西北",
            "西北",
            "西北",
            "正北",
            "正南",
            "正北"
    };

    /**
     * Labels in the order fortuneGodsText prints them; label i is paired with a fixed direction
     * table, so reordering this array mislabels the output.
     */
    private static final String[] fortuneGods = new String[] {"财神","喜神","福神","阳贵","阴贵","五鬼","生门","死门"};

    /**
     * Read by the same row index as dayPathTypes, so the first six names are marked 黄道 and the
     * last six 黑道.
     */
    private static final String[] dayGodNames = new String[] {"青龙","明堂","金匮","天德","玉堂","司命","天刑","朱雀","白虎","天牢","玄武","勾陈"};

    /**
     * Parallel to dayGodNames: dayPathType returns the entry at the index where dayGod would find
     * its name.
     */
    private static final String[] dayPathTypes = new String[] {"黄道","黄道","黄道","黄道","黄道","黄道","黑道","黑道","黑道","黑道","黑道","黑道"};

    // 黄道黑道十二神：按日支分组的起始表
    private static final String[] triadStartBranches = new String[] {"寅","申","卯","酉","辰","戌","巳","亥","午","子","未","丑"};

    /**
     * Each triad row lists, for every position of dayGodNames, the hour branch that falls on it.
     * dayGod and dayPathType choose a row from the day branch's slot in triadStartBranches, with
     * two slots per row; for example, day 寅 or 申 uses this row, where hour 子 lands on index 0 and
     * gives 青龙.
     */
    private static final String[] triadRowOne = new String[] {"子","丑","辰","巳","未","戌","寅","卯","午","申","酉","亥"};
    /**
     * Used for days 卯 or 酉; for example, hour 午 is at index 2 here and gives 金匮.
     */
    private static final String[] triadRowTwo = new String[] {"寅","卯","午","未","酉","子","辰","巳","申","戌","亥","丑"};
    private static final String[] triadRowThree = new String[] {"辰","巳","申","酉","亥","寅","午","未","戌","子","丑","卯"};
    private static final String[] triadRowFour = new String[] {"午","未","戌","亥","丑","辰","申","酉","子","寅","卯","巳"};
    private static final String[] triadRowFive = new String[] {"申","酉","子","丑","卯","午","戌","亥","寅","辰","巳","未"};
    /**
     * Used for days 未 or 丑, the last two entries of triadStartBranches.
     */
    private static final String[] triadRowSix = new String[] {"戌","亥","寅","卯","巳","申","子","丑","辰","午","未","酉"};


    // 建除十二值星
    private static final String[] dayOfficerNames = new String[] {"建","除","满","平","定","执","破","危","成","收","开","闭"};

    /**
     * The day branch's position in this list (0 for 寅 through 11 for 丑) selects one of the twelve
     * officer rows.
     */
    private static final String[] officerBranchKeys = new String[] {
            "寅","卯","辰","巳","午","未",
            "申","酉","戌","亥","子","丑"
    };

    /**
     * Each officer row is the branch sequence starting at officerBranchKeys[k] for row k, so an
     * hour branch's position in the row is its distance from the day branch, and that position
     * indexes dayOfficerNames. For example, day 寅 with hour 寅 gives index 0 and 建, and with hour 卯
     * gives index 1 and 除.
     */
    private static final String[] officerRowOne = new String[] {"寅","卯","辰","巳","午","未","申","酉","戌","亥","子","丑"};
    private static final String[] officerRowTwo = new String[] {"卯","辰","巳","午","未","申","酉","戌","亥","子","丑","寅"};
    private static final String[] officerRowThree = new String[] {"辰","巳","午","未","申","酉","戌","亥","子","丑","寅","卯"};
    private static final String[] officerRowFour = new String[] {"巳","午","未","申","酉","戌","亥","子","丑","寅","卯","辰"};
    private static final String[] officerRowFive = new String[] {"午","未","申","酉","戌","亥","子","丑","寅","卯","辰","巳"};
    private static final String[] officerRowSix = new String[] {"未","申","酉","戌","亥","子","丑","寅","卯","辰","巳","午"};
    private static final String[] officerRowSeven = new String[] {"申","酉","戌","亥","子","丑","寅","卯","辰","巳","午","未"};
    private static final String[] officerRowEight = new String[] {"酉","戌","亥","子","丑","寅","卯","辰","巳","午","未","申"};
    private static final String[] officerRowNine = new String[] {"戌","亥","子","丑","寅","卯","辰","巳","午","未","申","酉"};
    private static final String[] officerRowTen = new String[] {"亥","子","丑","寅","卯","辰","巳","午","未","申","酉","戌"};
    /**
     * Row for day 子 (key index 10); for example, hour 卯 is three steps on, at index 3, which gives
     * 平.
     */
    private static final String[] officerRowEleven = new String[] {"子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥"};
    private static final String[] officerRowTwelve = new String[] {"丑","寅","卯","辰","巳","午","未","申","酉","戌","亥","子"};


    /**
     * Always uses the animal style. clashText treats the argument as a cycle position, and only
     * its value mod 12 affects the result.
     */
    public static String dayClash(int earthlyBranch) {
        return clashText(earthlyBranch, true);
    }

    public static String clashText(int dayOfCycle, boolean zodiacStyle) {
        if (dayOfCycle < 0) dayOfCycle = 0;
        // Position within the twelve branches; for example, 13 gives 1.
        int zodiac = dayOfCycle % 12;
        // Tracing 13: the animal style gives "牛日冲羊"; the other style uses clashAnimals[1]=羊,
        // heavenlyStems[13 % 10 = 3]=辛 and earthlyBranches[1]=未, which gives "冲羊(辛未)".
        return zodiacStyle ?
                String.format(Locale.getDefault(), dayClashFormat, zodiacAnimals[zodiac], clashAnimals[zodiac]) :
                String.format(Locale.getDefault(), clashFormat, clashAnimals[zodiac], heavenlyStems[dayOfCycle % 10], earthlyBranches[zodiac % 12]);
    }

    public static String godDirection(int dayOfCycle) {
        if (dayOfCycle < 0) dayOfCycle = 0;
        // godDirections repeats 南, 东, 北, 西 every four entries, so only dayOfCycle % 4 changes the
        // result; for example, 5 gives index 5, 东, and "煞东".
        return String.format(Locale.getDefault(), godFormat, godDirections[dayOfCycle % 12]);
    }

    public static String dailyProverb(int dayOfCycle) {
        if (dayOfCycle < 0) dayOfCycle = 0;
        // The stem line and the branch line are picked independently; for example, 0 gives the 甲
        // proverb over the 子 proverb.
        return String.format(Locale.getDefault(), twoLineFormat, stemProverbs[dayOfCycle % 10], branchProverbs[dayOfCycle % 12]);
    }

    /**
     * 按日干支取吉凶表
     */
    public static String dailyFortune(int dayOfCycle) {
        if (dayOfCycle < 0) dayOfCycle = 0;
        // The stem term (0..9) times six ranges over 0..54, and the branch term halved adds 0..5,
        // so the index always falls within 0..59 of the 60-row table. For example, 0 gives 4*6 +
        // 6/2 = 27, and 1 gives 5*6 + 7/2 = 33.
        int index = ((dayOfCycle + 4) % 10) * 6 + ((dayOfCycle + 6) % 12) / 2;
        return dailyFortuneCodes[index];
    }

    public static String houseSpiritLocation(int dayOfCycle) {
        if (dayOfCycle < 0) dayOfCycle = 0;

        // The 60-day position that selects the direction range below.
        int traditionPos = dayOfCycle % 60;
        // For example, 0 gives 占门 + 碓, and 3 gives 仓库 + 门.
        String housePosition = houseSpots[dayOfCycle % 5] + houseSpotSuffixes[dayOfCycle % 6];
        // Four particular combinations get replacement wording; for example, 15 (15 % 5 = 0, 15 %
        // 6 = 3) would produce 占门门 and becomes 占大门.
        if (housePosition.equals("占门门")) housePosition = "占大门";
        else if (housePosition.equals("碓磨碓")) housePosition = "占碓磨";
        else if (housePosition.equals("房床床")) housePosition = "占房床";
        else if (housePosition.equals("占门栖")) housePosition = "门鸡栖";

        // The chain below covers every value from 0 to 59 with contiguous ranges; for example, 20
        // falls in 18..23 and gives 外西北, and 16 and 17 give 外正西.
        String direction = "外正东";
        if (traditionPos < 2) direction = "外东南";
        else if (traditionPos < 7) direction = "外正南";
        else if (traditionPos < 14) direction = "外西南";
        else if (traditionPos < 16) direction = "外正南";
        else if (traditionPos < 18) direction = "外正西";
        else if (traditionPos < 24) direction = "外西北";
        else if (traditionPos < 29) direction = "外正北";

        else if (traditionPos < 34) direction = "房内北";
        else if (traditionPos < 40) direction = "房内南";
        else if (traditionPos < 45) direction = "房内东";

        else if (traditionPos < 51) direction = "外东北";
        else if (traditionPos < 56) direction = "外正东";
        else if (traditionPos < 60) direction = "外东南";

        // The spot text and the direction are returned on two lines.
        return housePosition + '\n' + direction;
    }

    public static String hourNayin(int yc, int dc) {
        if (dc < 0) dc = 0;
        if (yc < 0) yc = 0;

        // Stems in pairs are mapped to 1..5; for example, stems 0 and 1 both map to 1.
        int heavenly = (new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5})[dc % 10];
        // Branches are mapped to 1..3, and the pattern repeats from index 6.
        int earthly = (new int[]{1,1,2,2,3,3,1,1,2,2,3,3})[dc%12];

        int hourCycle = (dc - ((yc + 1) - 2) % 12) % 12;
        // One of 30 names for each pair of cycle positions.
        int nayin = dc % 60 / 2; // 纳音

        // The element is (heavenly + earthly) % 5. For example, dc 0 gives 1+1=2, 金, and "海中金"; dc
        // 2 gives 2+2=4, 火, and "炉中火"; dc 4 gives 3+3=6 % 5=1, 木, and "大林木".
        return nayinNames[nayin] + fiveElements[(heavenly + earthly) % 5];
    }

    /**
     * Uses the same stem, branch and nayin arithmetic as hourNayin, taking only the cycle
     * position.
     */
    public static String yearNayin(int dc) {
        if (dc < 0) dc = 0;

        int heavenly = (new int[]{1, 1, 2, 2, 3, 3, 4, 4, 5, 5})[dc % 10];
        int earthly = (new int[]{1,1,2,2,3,3,1,1,2,2,3,3})[dc%12];

        int nayin = dc % 60 / 2;

        // For example, dc 0 gives "海中金", just as hourNayin does.
        return nayinNames[nayin] + fiveElements[(heavenly + earthly) % 5];
    }

    public static String dailyMansion(@NonNull Calendar calendar) {
        Time time = new Time();
        // Loading the instant into Time fills gmtoff with the default time zone's offset for that
        // moment.
        time.set(calendar.getTimeInMillis());
        // Passing that offset makes the Julian day change at local midnight rather than at UTC
        // midnight.
        int julianDay = Time.getJulianDay(calendar.getTimeInMillis(), time.gmtoff);
        // Adding 11 aligns the Julian day count with the table's first entry; the mod 28 then
        // cycles through all 28 mansions, one per day.
        return mansionFortunes[(julianDay + 11) % 28];
    }

    /**
     * Builds eight label-direction pairs separated by spaces, using the same indexing as the
     * single-direction getters below. dayOfCycle must be non-negative here, because Java's % keeps
     * the sign and a negative array index would throw.
     */
    public static String fortuneGodsText(int dayOfCycle) {
        String text = fortuneGods[0] +" "+wealthDirections[(dayOfCycle %10)/2] + " ";
        text += fortuneGods[1] +" "+ joyDirections[(dayOfCycle%10)%5] + " ";
        text += fortuneGods[2] +" "+ blessingDirections[dayOfCycle%10] + " ";
        text += fortuneGods[3] +" "+ yangNobleDirections[dayOfCycle%10] + " ";
        text += fortuneGods[4] +" "+ yinNobleDirections[dayOfCycle%10] + " ";
        text += fortuneGods[5] +" "+ fiveGhostsDirections[dayOfCycle%10] + " ";
        text += fortuneGods[6] +" "+ lifeGateDirections[dayOfCycle%60] + " ";
        text += fortuneGods[7] +" "+ deathGateDirections[dayOfCycle%60];
        return text;
    }

    public static String wealthDirection(int dayOfCycle) {
        // Same index as the first pair in fortuneGodsText; for example, 13 gives 3 / 2 = 1 and 正西.
        return wealthDirections[(dayOfCycle % 10) / 2];
    }

    public static String joyDirection(int dayOfCycle) {
        // For example, 13 gives 3 % 5 = 3 and 正南.
        return joyDirections[dayOfCycle % 10 % 5];
    }

    public static String blessingDirection(int dayOfCycle) {
        // For example, 13 gives 正东, the entry for 丁.
        return blessingDirections[dayOfCycle % 10];
    }

    public static String lifeGateDirection(int dayOfCycle) {
        // Reads the 60-entry table directly by cycle position.
        return lifeGateDirections[dayOfCycle % 60];
    }


    public static String directionOfDate(int year, int month, int date) {
        int[] lunarDate = LunarFormatter.solarToLunar(year, month, date);
        // Element 0 of the lunar result, shifted by 4, picks a row; Math.abs keeps the index
        // non-negative.
        int yearBranch = Math.abs(lunarDate[0] - 4) % 12; // 地支为索引
        // The solar day of the month picks within the row, using that row's own length of two or
        // three. For example, element 0 = 17 gives row 1 {正北, 正西, 东南}, and date 10 gives 10 % 3 =
        // 1, 正西.
        return luckyDirectionTable[yearBranch][Math.abs(date) % luckyDirectionTable[yearBranch].length];
    }

    public static String directionOfToday(@NonNull Calendar calendar) {
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar fields are passed as returned, with DAY_OF_MONTH reused as the in-row selector.
        return directionOfYearDay(LunarFormatter.solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), date)[0], date);
    }

    public static String directionOfYearDay(int year, int day) {
        if (day < 0) day = 0;
        // Raising year to at least 4 keeps (year - 4) % 12 non-negative; directionOfDate uses
        // Math.abs instead.
        if (year < 4) year = 4;
        // The same row and column rule as directionOfDate.
        return luckyDirectionTable[(year - 4) % 12][(day % luckyDirectionTable[(year - 4) % 12].length)];
    }

    public static String hourDirection(int dayStem, int hourBranch) {
        if (dayStem >= 0 && hourBranch >= 0) {
            // Rows have eight columns, so hourBranch wraps mod 8; for example, 9 gives column 1.
            // Any negative argument returns an empty string.
            return hourDirectionTable[dayStem % 10][hourBranch % 8];
        }
       return "";
    }

    public static String bodhisattva(int yearBranch) {
        // The argument is offset by 4 the same way as a year value; for example, 16 gives 0 and
        // 千手观音菩萨.
        int index = (yearBranch - 4) % 12;
        // Only arguments below 4 give a negative index, and those return an empty string.
        if (index < 0) return "";
        return bodhisattvas[index];
    }

    public static String bodhisattvaOfToday(@NonNull Calendar calendar) {
        // Calendar fields are passed as returned to bodhisattvaOfDate.
        return bodhisattvaOfDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String bodhisattvaOfDate(int year, int month, int date) {
        // Element 0 of the lunar conversion is what bodhisattva offsets by 4.
        return bodhisattva(LunarFormatter.solarToLunar(year, month, date)[0]);
    }

    public static String dayGod(int dayBranch, int hourBranch) {
        if (dayBranch < 0) dayBranch = 0;
        if (hourBranch < 0) hourBranch = 0;
        // Converting both indices to branch text lets the lookups below match by character rather
        // than by number.
        String dayBranchText = LunarFormatter.getBranchText(dayBranch);
        String hourBranchText = LunarFormatter.getBranchText(hourBranch);
        int startIndex = -1;
        // Finds the day branch's slot among the twelve start branches; if no entry matches,
        // startIndex stays -1.
        for (int index = 0; index < triadStartBranches.length; index++) {
            if (dayBranchText.equals(triadStartBranches[index])) {
                startIndex = index;
                break;
            }
        }
        String[] rowText = null;
        // Slots are paired (0-1, 2-3, and so on), so each of the six rows serves two day branches.
        switch (startIndex) {
            case 0:
            case 1:
                rowText = triadRowOne;
                break;
            case 2:
            case 3:
                rowText = triadRowTwo;
                break;
            case 4:
            case 5:
                rowText = triadRowThree;
                break;
            case 6:
            case 7:
                rowText = triadRowFour;
                break;
            case 8:
            case 9:
                rowText = triadRowFive;
                break;
            case 10:
            case 11:
                rowText = triadRowSix;
                break;
            default:
                break;
        }
        // An unmatched day branch reaches the default case and returns an empty string.
        if (rowText == null) return "";
        // The hour branch's position in the row is the index into dayGodNames; for example, day 卯
        // with hour 午 gives index 2 and 金匮.
        for (int index = 0; index < rowText.length; index++) {
            if (hourBranchText.equals(rowText[index])) {
                return dayGodNames[index];
            }
        }
        // Returned when the hour text does not appear in the row.
        return "";
    }

    public static String dayOfficer(int dayBranch, int hourBranch) {
        if (dayBranch < 0) dayBranch = 0;
        if (hourBranch < 0) hourBranch = 0;
        // Uses the same text conversion as dayGod, but with a separate twelve-row table.
        String dayBranchText = LunarFormatter.getBranchText(dayBranch);
        String hourBranchText = LunarFormatter.getBranchText(hourBranch);
        int startIndex = -1;
        // The position in officerBranchKeys (寅 = 0 … 丑 = 11) maps one-to-one onto the twelve rows
        // below.
        for (int index = 0; index < officerBranchKeys.length; index++) {
            if (officerBranchKeys[index].equals(dayBranchText)) {
                startIndex = index;
                break;
            }
        }
        String[] rowText = null;
        switch (startIndex) {
            case 0:
                rowText = officerRowOne;
                break;
            case 1:
                rowText = officerRowTwo;
                break;
            case 2:
                rowText = officerRowThree;
                break;
            case 3:
                rowText = officerRowFour;
                break;
            case 4:
                rowText = officerRowFive;
                break;
            case 5:
                rowText = officerRowSix;
                break;
            case 6:
                rowText = officerRowSeven;
                break;
            case 7:
                rowText = officerRowEight;
                break;
            case 8:
                rowText = officerRowNine;
                break;
            case 9:
                rowText = officerRowTen;
                break;
            case 10:
                rowText = officerRowEleven;
                break;
            case 11:
                rowText = officerRowTwelve;
                break;
            default:
                break;
        }
        // An unmatched day branch leaves rowText null and returns an empty string.
        if (rowText == null) return "";
        // For example, day 子 (row eleven) with hour 卯 gives index 3 and 平.
        for (int index = 0; index < rowText.length; index++) {
            if (rowText[index].equals(hourBranchText)) {
                return dayOfficerNames[index];
            }
        }
        return "";
    }

    /**
     * Repeats dayGod's row selection but reads dayPathTypes, so it returns 黄道 exactly when
     * dayGod's name comes from the first six entries.
     */
    public static String dayPathType(int dayBranch, int hourBranch) {
        if (dayBranch < 0) dayBranch = 0;
        if (hourBranch < 0) hourBranch = 0;
        String dayBranchText = LunarFormatter.getBranchText(dayBranch);
        String hourBranchText = LunarFormatter.getBranchText(hourBranch);
        int startIndex = -1;
        for (int index = 0; index < triadStartBranches.length; index++) {
            if (dayBranchText.equals(triadStartBranches[index])) {
                startIndex = index;
                break;
            }
        }
        String[] rowText = null;
        switch (startIndex) {
            case 0:
            case 1:
                rowText = triadRowOne;
                break;
            case 2:
            case 3:
                rowText = triadRowTwo;
                break;
            case 4:
            case 5:
                rowText = triadRowThree;
                break;
            case 6:
            case 7:
                rowText = triadRowFour;
                break;
            case 8:
            case 9:
                rowText = triadRowFive;
                break;
            case 10:
            case 11:
                rowText = triadRowSix;
                break;
            default:
                break;
        }
        if (rowText == null) return "";
        // For example, day 卯 with hour 午 gives index 2 and 黄道.
        for (int index = 0; index < rowText.length; index++) {
            if (hourBranchText.equals(rowText[index])) {
                return dayPathTypes[index];
            }
        }
        return "";
    }

    public static String dayFortuneSummary(int dayBranch, int hourBranch) {
        if (hourBranch < 0) hourBranch = 0;
        if (dayBranch < 0) dayBranch = 0;
        // Each of the three lookups repeats the text conversion. When the indices map to 卯 and 午,
        // the result is "金匮（黄道）" followed by a new line and "平日".
        return dayGod(dayBranch, hourBranch) + "（" + dayPathType(dayBranch, hourBranch) + "）" + '\n' + dayOfficer(dayBranch, hourBranch) + "日";
    }

    public static String shichenText(@NonNull Calendar calendar) {
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        // Maps the 24-hour clock to twelve two-hour slots, with 23:00 wrapping to slot 0; for
        // example, 23 gives 12 % 12 = 0, 0 gives 0, 1 gives 1, and 13 gives 7.
        int h2 = (h + 1) / 2 % 12;

        // The slot is doubled back into an hour value before it goes to
        // LunarFormatter.getHourCycle, together with the day's cycle position.
        int dayCycle = LunarFormatter.getHourCycle(LunarFormatter.getDayCycle(y, m, d), h2 * 2);
        return fullPillar(dayCycle);
    }

    public static String fullPillar(int dc) {
        if (dc < 0) dc = 0;
        // Uses the same index for both the stem text and the branch text.
        return LunarFormatter.getStemText(dc) + LunarFormatter.getBranchText(dc);
    }

    public static String trineAnimalOfDate(int year, int month, int date) {
        int[] lunar = LunarFormatter.solarToLunar(year, month, date);
        // Element 0 of the lunar result, minus 4, gives the row; the value is not clamped.
        int yz = (lunar[0] - 4) % 12;
        // The solar day picks one of three animals; for example, row 1 {鼠, 鸡, 蛇} with date 5 gives
        // 5 % 3 = 2, 蛇.
        return zodiacTrines[yz][date % 3];
    }

    /** 按年支取合生肖 */
    public static String trineAnimal(int year, int month) {
        if (month < 0) month = 0;
        // Raising year to at least 4 keeps the row index non-negative.
        if (year < 4) year = 4;
        int yz = (year - 4) % 12;
        // For example, year 28 gives 24 % 12 = 0, row {牛, 猴, 龙}, and month 4 gives 4 % 3 = 1, 猴.
        return zodiacTrines[yz][month % 3];
    }
}
