/*
 * Keeps a city lookup SQLite database on the device and answers city and region queries against
 * its domestic and international tables. One static connection is opened lazily by
 * openCityDatabase and then reused by every query. initCityDatabase unpacks the bundled zip from
 * assets when no database opens. updateCityData downloads a newer zip, checks its MD5 and replaces
 * the file; it then stores the version in preferences and broadcasts that the city database
 * changed. Query methods build SQL and run it on the shared connection, mapping rows through
 * cursorToCity, and they return null or an empty list when the database is missing or a query
 * throws.
 */
package com.rj.huangli.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.bean.CommonCity;
import com.rj.huangli.download.DownloadHelper;
import com.rj.huangli.download.KiiDownloadRequest;
import com.rj.huangli.download.KiiListenerAdapter;
import com.rj.huangli.http.entity.DBFileEntity;
import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.prefs.DataVersionPrefs;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.FileUtils;
import com.rj.huangli.utils.Md5Utils;
import com.rj.huangli.utils.ZipUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 执行城市数据库操作
 * 
 */
public class CityDatabase {
    /**
     * File name inside the app's database directory; both the bundled and the downloaded archive
     * are unpacked next to it, so they must yield a file with this name to be found.
     */
    private static final String CITY_DB_NAME = "city.db";
    /**
     * Asset name of the bundled archive that initCityDatabase unpacks on first use.
     */
    private static final String CITY_ZIP_NAME = "cityDB.zip";

    /**
     * Version stored after the bundled asset is installed, so a later downloaded version can be
     * compared against it.
     */
    private static final int DB_VERSION = 1;

    /**
     * A single connection is shared by every query here. It is only reset to null by
     * installCityDb and initCityDatabase, just before the file is replaced.
     */
    private static SQLiteDatabase database;

    /**
     * Returns the cached connection when one exists; otherwise it opens the file, but only if it
     * already exists, and hands the connection back only when the domestic table is present. Any
     * exception is printed and yields null.
     */
    private static SQLiteDatabase openCityDatabase() {
        try {
            if (database != null) {
                return database;
            }
            Context context = CalendarApplication.getAppContext();
            File file = context.getDatabasePath(CITY_DB_NAME);
            if (file.exists()) {
                // NO_LOCALIZED_COLLATORS lets SQLite open a file that has no Android locale
                // metadata table, as an unpacked prebuilt database may not.
                database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
                if (database != null && isCityTableValid()) {
                    return database;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the database cannot be opened or lacks the domestic table, the stored version is reset
     * to 0, so getDataVersion reports 0 until data is installed again.
     */
    public static boolean isCityDataReady() {
        if (openCityDatabase() == null || !isCityTableValid()) {
            saveDataVersion(0);
            return false;
        }
        return true;
    }

    private static void saveDataVersion(int ver) {
        DataVersionPrefs.INSTANCE.saveTableVersion("key_city_data_ver", ver);
    }

    public static int getDataVersion() {
        return DataVersionPrefs.INSTANCE.getTableVersion("key_city_data_ver");
    }

    /**
     * Returns silently if data, its item or the download URL is missing. The download runs
     * asynchronously and installation happens later in the listener, so the new data is not
     * available when this method returns.
     */
    public static void updateCityData(VerData<DBFileEntity.DBFileItem> data) {
        if (data == null) {
            return;
        }
        DBFileEntity.DBFileItem info = data.getData();
        if (info == null) {
            return;
        }
        // Copied into finals so the anonymous listener can pass them to installCityDb after the
        // download finishes.
        final int ver = data.getVer();
        final String url = info.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String fileName = info.getFileName();
        final String md5 = info.getMd5();
        startDownload(fileName, url, new KiiListenerAdapter() {

            @Override
            public void onComplete(KiiDownloadRequest request) {
                try {
                    installCityDb(request.getFilePath(), ver, md5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Installs a downloaded archive: verifies it against the expected MD5 and closes the shared
     * connection. It then deletes the old database file, unzips the archive into the database
     * directory, records the version and sends a broadcast. Exceptions during replacement are
     * swallowed, leaving the version unchanged.
     */
    private static void installCityDb(String fileName, int ver, String md5) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(md5)) {
            return;
        }
        File file = new File(fileName);
        String md5File = Md5Utils.md5File(file);
        // The comparison ignores case, so an upper-case hex digest from the server still matches.
        // On mismatch or an unreadable file, the download is deleted and the current database
        // stays untouched.
        if (TextUtils.isEmpty(md5File) || !md5File.equalsIgnoreCase(md5)) {
            FileUtils.deleteFile(fileName);
            return;
        }
        Context context = CalendarApplication.getAppContext();
        try {
            File dstFile = context.getDatabasePath(CITY_DB_NAME);
            // The open connection must be closed and cleared before its file is deleted; otherwise
            // later queries would keep using the stale handle instead of reopening the new file.
            if (database != null) {
                database.close();
                database = null;
            }
            FileUtils.deleteFile(dstFile.getPath());

            ZipUtil.unzipFile(file, dstFile.getParentFile().getAbsolutePath());
            // Saved only after unzipping succeeded, so a failed extraction does not advance the
            // stored version.
            saveDataVersion(ver);
            
            // Sent only on success; no receiver is registered here.
            Intent intent = new Intent("com.runji.calendar.action.city_db_updated");
            context.sendBroadcast(intent);
        } catch (Exception e) {

        } finally {
            // Runs whether installation succeeded or failed, so the downloaded archive never stays
            // in the update directory once it has passed the MD5 check.
            FileUtils.deleteFile(fileName);
        }
    }

    /**
     * Queues the download into FileUtils.getUpdateDir() under the server-given file name; the
     * listener receives the final path through the request.
     */
    private static void startDownload(String fileName, String url, KiiListenerAdapter listener) {
        KiiDownloadRequest request = new KiiDownloadRequest(url, fileName, FileUtils.getUpdateDir(), listener);
        DownloadHelper.enqueueRequest(request);
    }

    /**
     * Checks sqlite_master for a table named domestic on the current connection field without
     * opening one. It returns false when there is no connection, no row, or the query throws.
     */
    private static boolean isCityTableValid() {
        if (database == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='%s'",
                    HuangliSchema.TABLE_DOMESTIC);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {

        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * Maps the cursor's current row without moving it; callers must have positioned it first.
     * Common columns are read for both kinds. International rows also get continent from the row,
     * while domestic rows get simplePy, leaderZh and provinceZh, and continent is fixed to 亚洲.
     */
    public static CommonCity cursorToCity(Cursor cursor, boolean isFromInternational) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        CommonCity city = new CommonCity();
        city.setInternational(isFromInternational);

        city.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        city.setCityId(cursor.getString(cursor.getColumnIndex("cityId")));
        city.setCityZh(cursor.getString(cursor.getColumnIndex("cityZh")));
        city.setCityPy(cursor.getString(cursor.getColumnIndex("cityPy")));
        city.setCountryZh(cursor.getString(cursor.getColumnIndex("countryZh")));
        city.setCountryEn(cursor.getString(cursor.getColumnIndex("countryEn")));

        if (isFromInternational) {
            city.setCountryEn(cursor.getString(cursor.getColumnIndex("countryEn")));
            city.setContinent(cursor
                    .getString(cursor.getColumnIndex("continent")));
        } else {
            city.setSimplePy(cursor.getString(cursor.getColumnIndex("simplePy")));
            city.setLeaderZh(cursor.getString(cursor.getColumnIndex("leaderZh")));
            city.setProvinceZh(cursor.getString(cursor.getColumnIndex("provinceZh")));
            city.setContinent("亚洲");
        }
        return city;
    }

    /**
     * Looks up one city by id in the chosen table and returns only the first matching row. An
     * empty type defaults to "city"; for example, cityId "X" with type null and domestic runs
     * SELECT DISTINCT * FROM domestic WHERE cityId = ? AND type = ? with arguments X and city.
     */
    public static CommonCity findCityByIdAndType(String cityId, String type, boolean isFromInternational) {
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }
        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT DISTINCT * FROM");
        queryString.append(" ");
        if (isFromInternational) {
            queryString.append(HuangliSchema.TABLE_INTERNATIONAL);
        } else {
            queryString.append(HuangliSchema.TABLE_DOMESTIC);
        }
        queryString.append(" ");
        queryString.append("WHERE");
        queryString.append(" ");
        queryString.append("cityId");
        queryString.append(" = ?");
        String typeSql;
        if (TextUtils.isEmpty(type)) {
            typeSql = "city";
        } else {
            typeSql = type;
        }
        queryString.append(" ").append("AND").append(" ");
        queryString.append("type");
        queryString.append(" = ?");

        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                cursor = db.rawQuery(queryString.toString(), new String[] { cityId, typeSql });

                if (cursor.moveToNext()) {
                    return cursorToCity(cursor, isFromInternational);
                }
            }
        } catch (Exception e) {

        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Exact match on the Chinese name, returning the first row only; no prefix or pinyin matching
     * is done here.
     */
    public static CommonCity findCityByName(String name, boolean isFromInternational) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        StringBuilder queryString = new StringBuilder();
        queryString.append("SELECT DISTINCT * FROM");
        queryString.append(" ");
        if (isFromInternational) {
            queryString.append(HuangliSchema.TABLE_INTERNATIONAL);
        } else {
            queryString.append(HuangliSchema.TABLE_DOMESTIC);
        }
        queryString.append(" ");
        queryString.append("WHERE");
        queryString.append(" ");
        queryString.append("cityZh");
        queryString.append(" = ?");

        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                cursor = db.rawQuery(queryString.toString(), new String[] { name });

                if (cursor.moveToNext()) {
                    return cursorToCity(cursor, isFromInternational);
                }
            }
        } catch (Exception e) {

        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Reads every distinct provinceZh from the domestic table; without ordering the list keeps
     * SQLite's order. An empty list comes back when the database is unavailable.
     */
    public static ArrayList<String> getProvinces(boolean isOrderByName) {
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                String sql = "SELECT DISTINCT provinceZh FROM domestic";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String province = cursor.getString(cursor
                            .getColumnIndex("provinceZh"));
                    result.add(province);
                }
            }
        } catch (Exception e) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        if (isOrderByName) {
            // After the Chinese-collator sort, 重庆 is moved from the end to index 3 when the list
            // has more than three entries. For example, with five provinces ending in 重庆, it is
            // removed from index 4 and reinserted as the fourth item.
            Collections.sort(result, Collator.getInstance(Locale.CHINA));
            if (result.size() > 3 && "重庆".equals(result.get(result.size() - 1))) {
                result.remove(result.size() - 1);
                result.add(3, "重庆");
            }
        }
        return result;
    }

    /**
     * Returns the distinct leaderZh values of one province, optionally sorted with the Chinese
     * collator; an empty province gives an empty list without querying.
     */
    public static ArrayList<String> getLeaders(String province, boolean isOrderByName) {
        ArrayList<String> result = new ArrayList<>();

        if (TextUtils.isEmpty(province)) {
            return result;
        }
        String sql = "SELECT DISTINCT leaderZh FROM domestic WHERE provinceZh = ?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql, new String[] { province });
                while (cursor.moveToNext()) {
                    String leader = cursor.getString(cursor
                            .getColumnIndex("leaderZh"));
                    result.add(leader);
                }
            }
        } catch (Exception e) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        if (isOrderByName) {
            Collections.sort(result, Collator.getInstance(Locale.CHINA));
        }
        return result;
    }

    /**
     * Rows come back in cityPy order, but a row whose cityZh equals the leader name is moved to
     * the front. For example, rows B, A, C for leader A become A, B, C.
     */
    public static ArrayList<CommonCity> getCitiesByLeader(String leader) {
        ArrayList<CommonCity> result = new ArrayList<>();

        if (TextUtils.isEmpty(leader)) {
            return result;
        }

        StringBuilder sb = new StringBuilder("SELECT DISTINCT * FROM domestic");
        sb.append(" WHERE leaderZh = ?");
        sb.append(" ORDER BY cityPy ");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                cursor = db.rawQuery(sb.toString(), new String[] { leader });
                while (cursor.moveToNext()) {
                    CommonCity city = cursorToCity(cursor, false);
                    if (city != null) {
                        if (leader.equals(city.getCityZh())) {
                            result.add(0, city);
                        } else {
                            result.add(city);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Province is optional and only narrows the query when given, while leader is always bound.
     * The result uses the same leader-first ordering as getCitiesByLeader.
     */
    public static ArrayList<CommonCity> getCitiesByLeaderAndProvince(String province, String leader) {
        ArrayList<CommonCity> result = new ArrayList<>();

        if (TextUtils.isEmpty(leader) && TextUtils.isEmpty(province)) {
            return result;
        }

        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder("SELECT DISTINCT * FROM");
        sb.append(" ");
        sb.append(HuangliSchema.TABLE_DOMESTIC);
        sb.append(" ");
        sb.append("WHERE");
        sb.append(" ");
        sb.append("leaderZh");
        sb.append(" = ?");
        args.add(leader);
        if (!TextUtils.isEmpty(province)) {
            sb.append(" AND ");
            sb.append("provinceZh");
            sb.append(" = ?");
            args.add(province);
        }
        sb.append(" ").append("ORDER BY").append(" ");
        sb.append("cityPy");
        sb.append(" ");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    CommonCity city = cursorToCity(cursor, false);
                    if (city != null) {
                        if (leader.equals(city.getCityZh())) {
                            result.add(0, city);
                        } else {
                            result.add(city);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Builds one placeholder per non-empty name. For example, names 北京, "", 上海 give IN (?, ?) with
     * two arguments. The results come back in cityPy order, not in the order of the input array.
     */
    public static ArrayList<CommonCity> getCitiesByNames(String[] names) {
        ArrayList<CommonCity> result = new ArrayList<>();
        if (names == null || names.length <= 0) {
            return result;
        }

        List<String> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder("SELECT DISTINCT * FROM");
        sb.append(" ");
        sb.append(HuangliSchema.TABLE_DOMESTIC);
        sb.append(" ");
        sb.append("WHERE");
        sb.append(" ");
        sb.append("cityZh");
        sb.append(" IN (");
        boolean first = true;
        for (String item : names) {
            if (!TextUtils.isEmpty(item)) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append("?");
                args.add(item);
                first = false;
            }
        }
        sb.append(")").append(" ").append("ORDER BY").append(" ");
        sb.append("cityPy");
        sb.append(" ");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    CommonCity city = cursorToCity(cursor, false);
                    if (city != null) {
                        result.add(city);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }

    public static List<CommonCity> searchCities(String query, int limitCount) {
        List<CommonCity> result = new ArrayList<>();
        // A query that is only a LIKE wildcard, % or _, would match everything, so it is rejected
        // up front.
        if (TextUtils.isEmpty(query) || query.trim().equals("%") || query.trim().equals("_")) {
            return result;
        }

        if (limitCount <= 0) {
            limitCount = 50;
        }
        StringBuilder sb2 = new StringBuilder("SELECT DISTINCT * FROM");
        sb2.append(" ");
        sb2.append(HuangliSchema.TABLE_DOMESTIC);
        sb2.append(" ");
        sb2.append("WHERE");
        sb2.append(" ");
        sb2.append("cityZh");
        sb2.append(" LIKE ?");
        sb2.append(" OR ");
        sb2.append("cityPy");
        sb2.append(" LIKE ?");

        sb2.append(" OR (");
        sb2.append("provinceZh");
        sb2.append(" = ?");
        sb2.append(" AND ");
        // A province-name query also returns that province's rows where the named columns agree.
        // For municipalities, provinceZh must equal leaderZh; for others, cityZh must equal
        // leaderZh.
        if (isMunicipality(query)) {
            sb2.append("provinceZh");
            sb2.append(" = ").append("leaderZh");
        } else {
            sb2.append("cityZh");
            sb2.append(" = ").append("leaderZh");
        }
        sb2.append(")");

        sb2.append(" ORDER BY ").append("cityPy");
        sb2.append(" LIMIT ").append(limitCount).append(" OFFSET 0");
        // For example, query 广东 binds 广东%, 广东% and 广东, so the first two are prefix matches and the
        // third an exact province match.
        String[] args = new String[] { query + "%", query + "%", query };
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db2 = openCityDatabase();
            if (db2 != null) {
                cursor = db2.rawQuery(sb2.toString(), args);
                while (cursor.moveToNext()) {
                    CommonCity city = cursorToCity(cursor, false);
                    // Duplicates are dropped by cityId. LIMIT applies before this step, so the
                    // list can hold fewer than limitCount cities. Rows whose cityZh equals
                    // leaderZh are moved to the front.
                    if (city == null || !ids.contains(city.getCityId())) {
                        if (city != null) {
                            if (city.getCityZh().equals(city.getLeaderZh())) {
                                ids.add(0, city.getCityId());
                                result.add(0, city);
                            } else {
                                ids.add(city.getCityId());
                                result.add(city);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Names treated as municipalities by searchCities; matching is exact, so surrounding spaces or
     * a 市 suffix do not match.
     */
    private static final String[] MUNICIPALITIES = { "上海", "北京", "重庆", "天津", "澳门", "香港" };

    public static boolean isMunicipality(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return false;
        }
        for (String item : MUNICIPALITIES) {
            if (item.equals(cityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix-matches the query against cityZh, cityPy and cityEn with a default limit of 50. There
     * is no ORDER BY, so cities appear in the order SQLite returns them, minus repeated cityIds.
     */
    public static List<CommonCity> suggestCities(String query, int limitCount) {
        List<CommonCity> result = new ArrayList<>();
        if (TextUtils.isEmpty(query) || query.trim().equals("%") || query.trim().equals("_")) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT DISTINCT * FROM domestic ").append("WHERE cityZh LIKE ? ");
        sb.append("OR cityPy LIKE ? ");
        sb.append("OR cityEn LIKE ? ").append("LIMIT ");
        sb.append(limitCount <= 0 ? 50 : limitCount).append(" OFFSET 0");
        String[] args = new String[] { query + "%", query + "%", query + "%" };

        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openCityDatabase();
            if (db != null) {
                cursor = db.rawQuery(sb.toString(), args);
                while (cursor.moveToNext()) {
                    CommonCity city = cursorToCity(cursor, true);
                    if (city != null && ids.contains(city.getCityId())) {
                        continue;
                    }
                    if (city != null) {
                        ids.add(city.getCityId());
                        result.add(city);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Does nothing when a usable database already opens. Otherwise it closes any cached
     * connection, deletes the file, unpacks the bundled asset and stores DB_VERSION. Failures are
     * swallowed, and the next query reopens lazily.
     */
    public static void initCityDatabase() {
        if (openCityDatabase() != null) {
            return;
        }
        try {
            Context context = CalendarApplication.getAppContext();
            File file = context.getDatabasePath(CITY_DB_NAME);
            if (database != null) {
                database.close();
                database = null;
            }
            FileUtils.deleteFile(file.getPath());
            ZipUtil.unzipFromAssets(CalendarApplication.getAppContext(), CITY_ZIP_NAME, file.getParentFile().getAbsolutePath(),
                    true);
            saveDataVersion(DB_VERSION);
        } catch (Exception e) {
        }
    }
}
