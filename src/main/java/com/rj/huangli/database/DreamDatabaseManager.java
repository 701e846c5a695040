/*
 * Keeps a local SQLite copy of the dream database, installing it from a zip in the app assets or
 * from a zip download whose MD5 is checked. The installed data version is kept in
 * DataVersionPrefs, and a version below REQUIRED_DATA_VERSION makes upgradeDatabaseIfNeeded
 * re-extract the bundled copy. openDreamDatabase caches a raw SQLiteDatabase handle and checks
 * that the dreams table exists. installDatabase closes and clears that handle before replacing the
 * file. All query methods go through DreamDatabase's DAOs and return null on invalid arguments or
 * any exception, so callers cannot tell "no rows" from "failed" when the DAO would return an empty
 * list.
 */
package com.rj.huangli.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.database.entity.DreamCategoryEntity;
import com.rj.huangli.database.entity.DreamEntity;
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
import java.util.List;
import java.util.Locale;

public class DreamDatabaseManager {

    private static final String DATABASE_NAME = "dream.db";
    private static final String ZIP_NAME = "dreamDB.zip";
    /**
     * A stored data version below this triggers re-extraction in upgradeDatabaseIfNeeded, which
     * then records this value.
     */
    public static final int REQUIRED_DATA_VERSION = 5;
    private static final int DEFAULT_VERSION = 0;

    /**
     * Cached handle shared by openDreamDatabase, isDatabaseValid and installDatabase. It is reset
     * to null whenever the file is replaced by a download.
     */
    private static SQLiteDatabase dreamDatabase;

    /**
     * Opens dream.db only when the file already exists; with no file the cached field stays null
     * and null is returned. An open handle whose dreams table is missing also yields null, and any
     * exception yields null.
     */
    private static SQLiteDatabase openDreamDatabase() {
        try {
            if (dreamDatabase == null) {
                Context context = CalendarApplication.getAppContext();
                File file = context.getDatabasePath(DATABASE_NAME);
                if (file.exists()) {
                    dreamDatabase = SQLiteDatabase.openDatabase(file.getPath(),
                            null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    if (dreamDatabase == null || !isDatabaseValid()) {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return dreamDatabase;
    }

    private static void saveDataVersion(int version) {
        DataVersionPrefs.INSTANCE.saveTableVersion("key_dream_data_ver", version);
    }

    public static int getDataVersion() {
        return DataVersionPrefs.INSTANCE.getTableVersion("key_dream_data_ver");
    }

    /**
     * Returns without action when the version data, its item or the download URL is missing.
     * Otherwise it queues a download whose completion installs the file with the version and MD5
     * taken from this same response.
     */
    public static void updateDatabase(VerData<DBFileEntity.DBFileItem> verData) {
        if (verData == null) {
            return;
        }

        DBFileEntity.DBFileItem dbFileInfo = verData.getData();
        if (dbFileInfo == null) {
            return;
        }

        String downloadUrl = dbFileInfo.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        final String filePath = dbFileInfo.getFileName();
        final String md5 = dbFileInfo.getMd5();

        startDownload(filePath, downloadUrl, new KiiListenerAdapter() {
            @Override
            public void onComplete(KiiDownloadRequest request) {
                try {
                    installDatabase(request.getFilePath(), verData.getVer(), md5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires both a path and an expected MD5. A checksum that is empty or differs (compared
     * case-insensitively) deletes the download and leaves the current database untouched.
     */
    private static void installDatabase(String filePath, int version, String md5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return;
        }

        File file = new File(filePath);
        String fileMd5 = Md5Utils.md5File(file);
        if (TextUtils.isEmpty(fileMd5) || !fileMd5.equalsIgnoreCase(md5)) {
            FileUtils.deleteFile(filePath);
            return;
        }

        Context context = CalendarApplication.getAppContext();
        try {
            File dbFile = context.getDatabasePath(DATABASE_NAME);
            // The open handle is closed and cleared before the file is deleted, so
            // openDreamDatabase reopens the new file on its next call.
            if (dreamDatabase != null) {
                dreamDatabase.close();
                dreamDatabase = null;
            }
            FileUtils.deleteFile(dbFile.getPath());
            ZipUtil.unzipFile(file, dbFile.getParentFile().getAbsolutePath());
            // The version is saved only after unzipping returns. An exception skips both the save
            // and the broadcast.
            saveDataVersion(version);
            context.sendBroadcast(new Intent("com.runji.calendar.action.dream_db_updated"));
        } catch (Exception e) {
            // no-op
        } finally {
            // The downloaded zip is deleted whether installation succeeded, failed or threw.
            FileUtils.deleteFile(filePath);
        }
    }

    /**
     * The request carries the URL, the target file name, the update directory and the listener.
     * DownloadHelper runs it and calls back onComplete.
     */
    private static void startDownload(final String filePath, final String downloadUrl,
                                      KiiListenerAdapter listenerAdapter) {
        KiiDownloadRequest request = new KiiDownloadRequest(
                downloadUrl,
                filePath,
                FileUtils.getUpdateDir(),
                listenerAdapter);
        DownloadHelper.enqueueRequest(request);
    }

    /**
     * Counts sqlite_master rows for a table named dreams. A count of 1 means valid; no row, a zero
     * count or an exception means invalid.
     */
    private static boolean isDatabaseValid() {
        if (dreamDatabase == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(),
                    "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='%s'", "dreams");
            cursor = dreamDatabase.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no-op
        } finally {
            AndroidSystemUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * A limit of zero or below falls back to 8, so passing 0 returns at most 8 rows. A category id
     * of zero or below returns null without querying.
     */
    public static List<DreamEntity> queryDreamsByFirstCategory(int categoryId, int limit) {
        if (categoryId <= 0) {
            return null;
        }
        try {
            if (limit <= 0) {
                limit = 8;
            }
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamDao().queryByFirstCategory(categoryId, limit);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<DreamEntity> queryDreamsBySecondCategory(int categoryId) {
        if (categoryId <= 0) {
            return null;
        }
        try {
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamDao().queryBySecondCategory(categoryId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The boolean goes to the DAO as an integer, true as 1 and false as 0.
     */
    public static List<DreamEntity> queryDreamsBySecondCategoryWithFlag(int categoryId, boolean flag) {
        if (categoryId <= 0) {
            return null;
        }
        try {
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamDao().queryBySecondCategory(categoryId, flag ? 1 : 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * As with the category query, a limit of zero or below becomes 8.
     */
    public static List<DreamEntity> queryHotDreams(int limit) {
        try {
            if (limit <= 0) {
                limit = 8;
            }
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamDao().queryHotDream(limit);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Root categories are those with parent id 0, which is why queryDreamCategoriesByParent
     * accepts 0 but rejects negative ids.
     */
    public static List<DreamCategoryEntity> queryRootDreamCategories() {
        try {
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamCategoryDao().queryByParentId(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<DreamCategoryEntity> queryDreamCategoriesByParent(int parentId) {
        if (parentId < 0) {
            return null;
        }
        try {
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamCategoryDao().queryByParentId(parentId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rejects an empty name and one that trims to a lone % or _, the wildcard characters of SQL
     * LIKE patterns. A limit of zero or below becomes 50.
     */
    public static List<DreamEntity> searchDreamsByName(String name, int limit) {
        if (TextUtils.isEmpty(name) || name.trim().equals("%") || name.trim().equals("_")) {
            return null;
        }
        try {
            if (limit <= 0) {
                limit = 50;
            }
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamDao().queryByName(name, limit);
        } catch (Exception e) {
            return null;
        }
    }

    public static DreamEntity queryDreamById(int dreamId) {
        if (dreamId <= 0) {
            return null;
        }
        try {
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamDao().queryById(dreamId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The limit is clamped to 1–10: 0 or 25 become 10, while 3 stays 3. Ids are split on commas
     * without trimming, so "3,7,12" becomes ["3","7","12"].
     */
    public static List<DreamEntity> queryDreamsByIds(String ids, int limit) {
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        try {
            if (limit > 10 || limit <= 0) {
                limit = 10;
            }
            String[] idArray = ids.split(",");
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamDao().queryByIds(idArray, limit);
        } catch (Exception e) {
            return null;
        }
    }

    public static DreamCategoryEntity queryDreamCategoryById(int categoryId) {
        if (categoryId <= 0) {
            return null;
        }
        try {
            DreamDatabase database = DreamDatabase.Companion.getInstance();
            return database.getDreamCategoryDao().queryById(categoryId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If the existing file opens and has a dreams table, nothing changes. Otherwise the file is
     * deleted and the bundled zip is extracted into the database directory, with version 0
     * recorded.
     */
    public static void ensureDatabaseInstalled() {
        SQLiteDatabase database = openDreamDatabase();
        if (database != null) {
            return;
        }
        Context context = CalendarApplication.getAppContext();
        try {
            File file = context.getDatabasePath(DATABASE_NAME);
            FileUtils.deleteFile(file.getPath());
            ZipUtil.unzipFromAssets(context, ZIP_NAME,
                    file.getParentFile().getAbsolutePath(), true);
            // Recording 0 means the next upgradeDatabaseIfNeeded call sees 0 < 5 and extracts the
            // bundled copy again, this time recording 5.
            saveDataVersion(DEFAULT_VERSION);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Replaces dream.db with the bundled asset copy whenever the stored version is below 5, such
     * as 0 after a fresh install. It does not close the cached dreamDatabase handle first. An
     * exception during extraction leaves the old version stored, so the next call tries again.
     */
    public static void upgradeDatabaseIfNeeded() {
        boolean tableExpired = getDataVersion() < REQUIRED_DATA_VERSION;
        if (tableExpired) {
            try {
                File file = CalendarApplication.getAppContext().getDatabasePath(DATABASE_NAME);
                FileUtils.deleteFile(file.getPath());
                ZipUtil.unzipFromAssets(CalendarApplication.getAppContext(), ZIP_NAME,
                        file.getParentFile().getAbsolutePath(), true);
                saveDataVersion(REQUIRED_DATA_VERSION);
            } catch (Exception e) {
                // no-op
            }
        }
    }
}
