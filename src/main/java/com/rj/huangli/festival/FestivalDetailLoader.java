/*
 * Fills and replaces a festival-detail table and records a data version for it.
 * initFestivalDetails seeds the table from a bundled raw JSON resource, but only when the table is
 * empty. saveFestivalDetails takes versioned data, parses it on the calling thread and hands the
 * database write to ThreadUtils. Both paths store their version under the same prefs key, which
 * getDetailDataVersion reads and resetDetailDataVersion sets back to 0. queryFestivalDetailById
 * reads a single row and returns null if any exception occurs.
 */
package com.rj.huangli.festival;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rj.huangli.R;
import com.rj.huangli.app.CalendarApplication;
import com.rj.huangli.database.CalendarDatabase;
import com.rj.huangli.database.dao.FestivalDetailDao;
import com.rj.huangli.database.entity.FestivalDetailEntity;
import com.rj.huangli.http.entity.FestivalEntity;
import com.rj.huangli.http.entity.base.VerData;
import com.rj.huangli.prefs.DataVersionPrefs;
import com.rj.huangli.utils.FileUtils;
import com.rj.huangli.utils.ListUtils;
import com.app.util.JsonUtils;
import com.rj.util.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class FestivalDetailLoader {
    // 数据版本号
    private static final int DATA_VERSION = 1;

    public static void initFestivalDetails(){
        try{
            FestivalDetailDao festivalDao = CalendarDatabase.Companion.getInstance().getFestivalDetailDao();
            List<FestivalDetailEntity> festivalDetailEntityList = festivalDao.queryAll();
            // Any rows already present are kept, whether they came from an earlier seed or from
            // saveFestivalDetails. Returning here also leaves the stored version untouched.
            if (festivalDetailEntityList != null && festivalDetailEntityList.size() > 0){
                return;
            }

            String json = FileUtils.readRawResource(CalendarApplication.getAppContext(), R.raw.festivaldetail);
            if (TextUtils.isEmpty(json))
                return;

            List<FestivalDetailEntity> festivals = new ArrayList<>();
            List<FestivalEntity.FestivalItem> list = JsonUtils.fromJson(json, new TypeToken<List<FestivalEntity.FestivalItem>>(){}.getType());
            for (int i=0;i<ListUtils.getSize(list);i++){
                FestivalDetailEntity detailEntity = FestivalDetailEntity.Companion.parse(ListUtils.getItem(list, i));
                festivals.add(detailEntity);
            }

            // The whole table is replaced. The version is written only after both the delete and
            // the insert succeed, because any exception skips straight to the log.
            festivalDao.deleteAll();
            festivalDao.insert(festivals);

            DataVersionPrefs.INSTANCE.saveTableVersion("key_festival_detail_data_ver", DATA_VERSION);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static int getDetailDataVersion(){
        return DataVersionPrefs.INSTANCE.getTableVersion("key_festival_detail_data_ver");
    }

    public static void resetDetailDataVersion(){
        DataVersionPrefs.INSTANCE.saveTableVersion("key_festival_detail_data_ver", 0);
    }

    public static void saveFestivalDetails(final VerData<List<FestivalEntity.FestivalItem>> data){
        if (data == null)
            return;

        List<FestivalEntity.FestivalItem> list = data.getData();
        if (list == null)
            return;

        List<FestivalDetailEntity> festivals = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            FestivalDetailEntity entity = FestivalDetailEntity.Companion.parse(list.get(i));
            // Items that fail to parse (a null result) are left out, not inserted.
            if (entity != null)
                festivals.add(entity);
        }

        // Parsing runs on the caller's thread. The delete and insert run later on a ThreadUtils
        // thread, so the table has not changed yet when this method returns.
        ThreadUtils.execute(()->{
            writeFestivalDetails(festivals, data);
        });
    }

    private static void writeFestivalDetails(List<FestivalDetailEntity> festivals, VerData<List<FestivalEntity.FestivalItem>> data){
        try {
            FestivalDetailDao dao = CalendarDatabase.Companion.getInstance().getFestivalDetailDao();
            if (dao != null){
                dao.deleteAll();
                // An empty list still clears the table.
                if (festivals != null && festivals.size() > 0)
                    dao.insert(festivals);
            }
        }catch (Exception ex){
            // If the write fails, the method returns before the version is saved, so the stored
            // version keeps its old value.
            return;
        }
        DataVersionPrefs.INSTANCE.saveTableVersion("key_festival_detail_data_ver", data.getVer());
    }

    public static FestivalDetailEntity queryFestivalDetailById(int id){
        try {
            FestivalDetailDao dao = CalendarDatabase.Companion.getInstance().getFestivalDetailDao();
            return dao.queryById(id);
        }catch (Exception ex){
            return null;
        }
    }
}
