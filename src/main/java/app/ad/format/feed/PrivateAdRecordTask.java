/*
 * Records one more display of a self-hosted ad. It reads the current show count, builds a record
 * with that count plus one and the current time, and inserts it in a database transaction. It is
 * meant to run on a background executor.
 */
package app.ad.format.feed;

import app.db.interstitial.InterstitialDao;
import app.db.interstitial.InterstitialDaoImpl;

import com.rj.adsdk.database.RjAdSdkDb;
import com.rj.adsdk.database.interstitial.AdPrivateRecord;
import com.rj.adsdk.entity.RjAdPrivate;

/**
 * 自研广告记录显示次数的任务。
 */
public final class PrivateAdRecordTask implements Runnable {

    public final RjAdPrivate ad;

    public PrivateAdRecordTask(RjAdPrivate ad) {
        this.ad = ad;
    }

    @Override
    public final void run() {
        // Any throwable, including from the cast or the insert, is swallowed, so a failed write is
        // neither retried nor reported.
        try {
            int showCount = PrivateAdLoader.getShowCount(this.ad);
            AdPrivateRecord record = new AdPrivateRecord();
            record.setId(this.ad.getId());
            // For example, a stored count of 2 gives a record with 3 and the time of this run.
            record.setShowTimes(showCount + 1);
            record.setTimestamp(System.currentTimeMillis());

            RjAdSdkDb.Companion companion = RjAdSdkDb.Companion;
            RjAdSdkDb db = RjAdSdkDb.instance;
            if (db != null) {
                InterstitialDao adPrivateRecordDao = db.adPrivateRecordDao();
                // With no database instance or no DAO, nothing is written.
                if (adPrivateRecordDao != null) {
                    // 在事务中写入记录。
                    InterstitialDaoImpl daoImpl = (InterstitialDaoImpl) adPrivateRecordDao;
                    daoImpl.__db.assertNotSuspendingTransaction();
                    daoImpl.__db.beginTransaction();
                    try {
                        daoImpl.__insertionAdapterOfAdPrivateRecord.insert(record);
                        daoImpl.__db.setTransactionSuccessful();
                    } finally {
                        daoImpl.__db.endTransaction();
                    }
                }
            }
        } catch (Throwable ignore) {
        }

    }
}
