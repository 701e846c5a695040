/*
 * Lazily created singleton holding a 2 MB DiskLruCache in the RjAdSdk cache directory, plus a
 * helper that reads an entry stream as text.
 */
package app.ad.cache;

import com.rj.app.AppContext;
import app.util.AdUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DiskCache {
   public static DiskCache instance;
   public DiskLruCache cache;

   public static DiskCache getInstance() {
      DiskCache current = instance;
      // A new instance is made whenever the cache is null, so a failed open is retried on the next
      // call.
      if (current == null || current.cache == null) {
         synchronized (DiskCache.class) {
            if (instance == null || instance.cache == null) {
               instance = new DiskCache();
            }
         }
      }
      return instance;
   }

   /**
    * The app version code is the cache version, so DiskLruCache drops old entries after an update;
    * an open error leaves cache null.
    */
   public DiskCache() {
      try {
         // 2 MB disk cache
         this.cache = DiskLruCache.open(AdUtils.getDiskCacheDir("RjAdSdk"), AppContext.versionCode, 1, 2097152L);
      } catch (Throwable e) {
      }

   }

   /**
    * Every line gets a trailing newline, so "a" comes back as "a\n".
    */
   public final String readStream(InputStream stream) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      StringBuilder builder = new StringBuilder();

      try {
         while(true) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }
            builder.append(line);
            builder.append("\n");
         }
      } catch (Throwable e) {
      } finally {
         AdUtils.closeQuietly(new Closeable[]{reader, stream});
      }

      return builder.toString();
   }
}
