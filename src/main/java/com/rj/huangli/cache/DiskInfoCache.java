/*
 * Stores string values under string keys in a disk LRU cache kept in a cache directory named
 * information and capped at 2 MB. Static get, put and remove take a Context and go through one
 * shared instance. That instance is created lazily, and created again on the next access if
 * opening the cache failed. Errors are swallowed: reads return null, and writes or removals just
 * do nothing.
 */
package com.rj.huangli.cache;

import android.content.Context;
import android.text.TextUtils;

import com.rj.huangli.utils.FileUtils;
import com.app.util.AppInfo;
import com.app.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DiskInfoCache {
    private static final String CACHE_NAME = "information";

    private static DiskInfoCache instance = null;
    /**
     * Stays null if opening failed, which makes the instance count as unavailable.
     */
    private com.jakewharton.disklrucache.DiskLruCache cache;
    private static final int bufferSize = 8192;

    /**
     * Returns null for a null context, an empty key, a missing entry, or any error.
     */
    public static String get(Context context, String cacheKey) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        try {
            return getInstance(context).get(cacheKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every exception is swallowed, so a failed write goes unnoticed by the caller.
     */
    public static void put(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        try {
            DiskInfoCache.getInstance(context).put(key, value);
        } catch (Exception e) {
        }
    }

    private DiskInfoCache(Context context) {
        try {
            // Arguments: the directory, the app version code as the cache version, one value per
            // entry, and 2 * 1024 * 1024 = 2,097,152 bytes in total. Opening with a new version
            // code clears entries written under the old one.
            cache = com.jakewharton.disklrucache.DiskLruCache
                    .open(FileUtils.getDiskCacheDir(context, CACHE_NAME), AppInfo.getVersionCode(), 1, 2 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String get(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey) || cache == null) {
            return null;
        }

        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = cache.get(cacheKey);
            if (snapshot == null) {
                return null;
            }
            // Each entry holds a single value at index 0.
            InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream == null) {
                return null;
            }

            return readStream(inputStream);
        } catch (Throwable e) {
        } finally {
            // The snapshot is closed whether the read succeeds or fails.
            IoUtils.closeQuietly(snapshot);
        }
        return null;
    }

    /**
     * Appends a newline after every line, so "a\nb" comes back as "a\nb\n". If a read fails
     * partway, the text read so far is still returned.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Throwable e) {
        } finally {
            IoUtils.closeQuietly(new Closeable[]{in, inputStream});
        }

        return sb.toString();
    }

    private boolean writeEditor(String content, com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
        // An empty value or a null editor returns false, and nothing is written.
        if (TextUtils.isEmpty(content) || editor == null) {
            return false;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
            // Uses the default charset, which is the same one readStream uses to decode.
            bos.write(content.getBytes());
        } catch (Throwable e) {
            return false;
        } finally {
            // Closing the stream flushes the buffered bytes into the entry before commit.
            IoUtils.closeQuietly(bos);
        }
        return true;
    }

    private void put(String key, String value) {
        // An empty value is ignored, so an existing entry under that key stays as it was.
        if (cache == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        com.jakewharton.disklrucache.DiskLruCache.Editor editor = null;
        try {
            // edit may return null while another edit of the same key is open; writeEditor then
            // returns false, and no abort is needed.
            editor = cache.edit(key);
            if (writeEditor(value, editor)) {
                editor.commit();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a failed write, so the unfinished edit is aborted and the old value
        // is kept.
        if (editor != null) {
            try {
                editor.abort();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void remove(String cacheKey) {
        if (cache == null) {
            return;
        }
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        try {
            // Removing a key that is not in the cache is harmless here; an IOException is only
            // logged.
            cache.remove(cacheKey);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isUnavailable() {
        return cache == null;
    }

    /**
     * Double-checked locking builds the shared instance once, and builds it again whenever the
     * last attempt left cache null.
     */
    private static DiskInfoCache getInstance(Context context) {
        if (instance == null || instance.isUnavailable()) {
            synchronized (DiskInfoCache.class) {
                if (instance == null || instance.isUnavailable()) {
                    instance = new DiskInfoCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null context does nothing, and every exception is swallowed.
     */
    public static void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        try {
            DiskInfoCache.getInstance(context).remove(key);
        } catch (Exception e) {
        }
    }
}
