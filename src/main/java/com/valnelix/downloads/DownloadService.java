/*
 * Keeps a DownloadInfo for each row of the downloads table, starts the downloads on a fixed thread
 * pool and stops itself when none is active. Start commands and content changes in the table both
 * call scheduleUpdate, which queues a pass on a dedicated handler thread. Each pass, run under the
 * lock on the downloads map, rereads every row, reconciles the map with it and sets an alarm for
 * the earliest retry. After a pass, active downloads get a five minute follow-up check, while an
 * idle service tries stopSelfResult with the start id the pass carried.
 */
package com.valnelix.downloads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Performs the background downloads requested by applications that use the Downloads provider.
 */
public class DownloadService extends Service {
    private AlarmManager alarmManager;
    private ExecutorService executor;
    private HandlerThread handlerThread;
    /**
     * Written by onStartCommand on the main thread and read on the update thread, hence volatile.
     */
    private volatile int lastStartId;
    private DownloadObserver downloadObserver;
    private Uri downloadsUri;
    private Handler updateHandler;
    /**
     * Package-private and only filled in by onCreate when null, so a clock set before onCreate is
     * kept.
     */
    DownloadClock clock;
    /**
     * Keyed by row id; changed only inside updateDownloads, which the update callback calls while
     * holding this map's lock.
     */
    private final Map<Long, DownloadInfo> downloads = new HashMap<>();
    /**
     * Message what 1 is a normal pass from scheduleUpdate; what 2 is the delayed follow-up this
     * callback posts itself, and in debug logging it dumps the stacks of threads named with
     * "pool", the default executor thread names.
     */
    private Handler.Callback updateCallback = new Handler.Callback() {
        public final boolean handleMessage(Message msg) {
            android.os.Process.setThreadPriority(10);
            int startId = msg.arg1;
            DownloadLog.debug("DownloadService", "Updating for startId " + startId);
            boolean isActive;
            synchronized (DownloadService.this.downloads) {
                isActive = updateDownloads();
            }
            if (DownloadConfig.isDebugLogging() && msg.what == 2) {
                Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = Thread.getAllStackTraces().entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<Thread, StackTraceElement[]> entry = iterator.next();
                    if ((entry.getKey()).getName().startsWith("pool")) {
                        Log.d("DownloadService", entry.getKey() + ": " + Arrays.toString(entry.getValue()));
                    }
                }

                Log.wtf("DownloadService", "Final update pass triggered, isActive=" + isActive + "; someone didn't update correctly.");
            }

            // Each pass that finds active downloads replaces the pending follow-up, so the check
            // fires 300000 ms, or five minutes, after the latest such pass.
            if (isActive) {
                // Schedule a final check in case some download does not report back
                DownloadService.this.updateHandler.removeMessages(2);
                DownloadService.this.updateHandler.sendMessageDelayed(DownloadService.this.updateHandler.obtainMessage(2, DownloadService.this.lastStartId, -1), 300000L);
            } else if (DownloadService.super.stopSelfResult(startId)) {
                DownloadLog.debug("DownloadService", "Nothing left; stopped");
                if (DownloadService.this.downloadObserver != null) {
                    DownloadService.super.getContentResolver().unregisterContentObserver(DownloadService.this.downloadObserver);
                }

                DownloadService.this.handlerThread.quit();
            }

            return true;
        }
    };

    public IBinder onBind(Intent i) {
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        int poolSize = DownloadConfig.getInstance(base).getPoolSize();
        if (poolSize <= 0) {
            poolSize = 5;
        }

        // Core and maximum size are equal, so the pool is fixed and extra downloads wait in the
        // unbounded queue; core timeout lets idle threads end after 60 seconds.
        ThreadPoolExecutor te = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        te.allowCoreThreadTimeOut(true);
        executor = te;
    }

    public void onCreate() {
        super.onCreate();
        if (clock == null) {
            clock = new SystemDownloadClock(this);
        }

        // The observer is registered with descendants included, so a change to any row URI under
        // downloadsUri also schedules a pass.
        alarmManager = (AlarmManager)getSystemService("alarm");
        handlerThread = new HandlerThread("DownloadService-UpdateThread");
        handlerThread.start();
        updateHandler = new Handler(handlerThread.getLooper(), updateCallback);
        downloadsUri = DownloadConfig.getInstance(this).getDownloadsUri();
        if (downloadsUri != null) {
            downloadObserver = new DownloadObserver();
            super.getContentResolver().registerContentObserver(downloadsUri, true, downloadObserver);
        }

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        int retValue = super.onStartCommand(intent, flags, startId);
        // Stored before scheduling so the queued message carries this start id.
        lastStartId = startId;
        scheduleUpdate();
        return retValue;
    }

    public void onDestroy() {
        if (downloadObserver != null) {
            super.getContentResolver().unregisterContentObserver(downloadObserver);
        }

        handlerThread.quit();
        super.onDestroy();
    }

    public final void scheduleUpdate() {
        if (updateHandler != null) {
            // Removing pending what 1 messages merges bursts of starts and content changes into
            // one queued pass.
            updateHandler.removeMessages(1);
            updateHandler.obtainMessage(1, lastStartId, -1).sendToTarget();
        }
    }

    /**
     * Returns true when at least one download reported itself active; without a downloads URI
     * nothing runs, and the service can stop.
     */
    private boolean updateDownloads() {
        boolean activeDownloadsRemain = false;
        if (downloadsUri == null) {
            return false;
        } else {
            long now = clock.now();
            long nextActionMillis = Long.MAX_VALUE;
            // Starts as every known id; ids seen in the cursor are removed, and whatever is left
            // has lost its row.
            Set<Long> idsNoLongerInDatabase = new HashSet<>(downloads.keySet());
            ContentResolver resolver = super.getContentResolver();
            Cursor cursor = null;

            try {
                cursor = resolver.query(downloadsUri, null, null, null, null);
                DownloadInfo.DownloadInfoReader reader = new DownloadInfo.DownloadInfoReader(cursor);
                int idColumn = cursor.getColumnIndexOrThrow("_id");

                DownloadInfo info;
                DownloadInfo previousInfo;
                while(cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    idsNoLongerInDatabase.remove(id);
                    previousInfo = downloads.get(id);
                    if (previousInfo != null) {
                        reader.updateFrom(previousInfo);
                        info = previousInfo;
                        DownloadLog.debug("DownloadService", "processing updated download " + previousInfo.id + ", status: " + previousInfo.status);
                    } else {
                        info = reader.createInfo(this);
                        downloads.put(info.id, info);
                        DownloadLog.debug("DownloadService", "processing inserted download " + info.id);
                    }
                    // A row with status 490 is not started; its file is deleted and current_bytes
                    // is reset to 0 in the table.
                    if (info.status == 490) {
                        deleteFileIfExists2(info.fileName);
                        ContentValues values = new ContentValues();
                        values.put("current_bytes", 0);
                        resolver.update(ContentUris.withAppendedId(downloadsUri, info.id), values, null, null);
                    } else {
                        boolean activeDownload = info.start(executor);
                        if (DownloadConfig.isDebugLogging() && activeDownload) {
                            Log.i("DownloadService", "Active Download " + info.id);
                        }

                        activeDownloadsRemain |= activeDownload;
                    }

                    long next;
                    // Completed rows need no action, rows never failed or not in status 194 need
                    // it now, and failed 194 rows wait for their retry; for example, with now 1000
                    // and nextRetryTime 6000, next is 5000.
                    if (DownloadContract.DownloadStatus.isCompleted(info.status)) {
                        next = Long.MAX_VALUE;
                    } else if (info.numFailed == 0 || info.status != 194) {
                        next = 0L;
                    } else {
                        long restartTime = info.nextRetryTime(now);
                        if (restartTime <= now) {
                            next = 0L;
                        } else {
                            next = restartTime - now;
                        }
                    }

                    nextActionMillis = Math.min(next, nextActionMillis);
                }
            } catch (Throwable error) {
                DownloadLog.error("DownloadService", error);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            for (Long aLong : idsNoLongerInDatabase) {
                long id = aLong;
                DownloadInfo previousInfo = downloads.get(id);
                // Status 192 is changed to 490 on the shared DownloadInfo object before it is
                // dropped from the map.
                if (previousInfo.status == 192) {
                    previousInfo.status = 490;
                }

                if (!TextUtils.isEmpty(previousInfo.fileName)) {
                    DownloadLog.debug("DownloadService", "deleteDownloadLocked() deleting " + previousInfo.fileName);
                    deleteFileIfExists2(previousInfo.fileName);
                }

                downloads.remove(previousInfo.id);
            }

            // Zero means something is due now and MAX_VALUE means nothing is pending, so only a
            // delay in between sets an alarm; a delay of 5000 sets the wakeup broadcast for now +
            // 5000.
            if (nextActionMillis > 0L && nextActionMillis < Long.MAX_VALUE) {
                DownloadLog.debug("DownloadService", "Reschedule job " + nextActionMillis + "ms later");
                Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
                intent.setClass(this, DownloadReceiver.class);
                alarmManager.set(0, now + nextActionMillis, PendingIntent.getBroadcast(this, 0, intent, 1073741824));
            }

            return activeDownloadsRemain;
        }
    }

    /**
     * Delete the given file from device storage.
     */
    private static void deleteFileIfExists2(String path) {
        // An empty or null path is ignored, and a failed delete is only logged.
        if (!TextUtils.isEmpty(path)) {
            DownloadLog.debug("DownloadService", "deleteFileIfExists() deleting " + path);
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                DownloadLog.debug("DownloadService", "file: '" + path + "' couldn't be deleted");
            }
        }
    }

    private final class DownloadObserver extends ContentObserver {
        DownloadObserver() {
            // The Handler binds to the looper of the thread that builds the observer, which is the
            // one running onCreate, so onChange runs there and only queues a pass.
            super(new Handler());
        }

        public final void onChange(boolean selfChange) {
            DownloadLog.debug("DownloadService", "Get content change");
            scheduleUpdate();
        }
    }
}
