/*
 * Singleton JSON store over DiskCache. Writes serialize an object with JsonUtils and commit it as
 * the single value of a DiskLruCache entry. Reads fetch that text and deserialize it as a plain
 * class, as a VerData wrapper whose version can be queried, or as a VerData holding a typed list.
 * Every method treats a null or blank key as absent, and read or write errors are swallowed, so
 * callers see null, 0 or no effect instead of an exception.
 */
package app.ad.cache;

import app.ads.util.JsonUtils;
import app.ads.util.ParameterizedTypeImpl;
import app.util.AdUtils;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.rj.adsdk.entity.VerData;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class AdCache {
   public static final AdCache instance = new AdCache();

   /**
    * Returns the entry's raw text, or null for a blank key, a cache that failed to open, a missing
    * entry or a read error; a fetched snapshot is closed on every path.
    */
   public final String readCache(String key) {
      boolean flag = true;
      if (key != null) {
         if (!StringsKt.isBlank((CharSequence)key)) {
            flag = false;
         }
      }

      String result = null;
      if (flag) {
         return null;
      }

      if (!TextUtils.isEmpty(key)) {
         DiskCache diskCache = DiskCache.getInstance();
         if (diskCache.cache != null && !TextUtils.isEmpty(key)) {
            DiskLruCache.Snapshot snapshot = null;
            try {
               snapshot = diskCache.cache.get(key);
               if (snapshot != null) {
                  // Index 0 is the only value per entry, matching the value count used when the
                  // cache is opened.
                  InputStream stream = snapshot.getInputStream(0);
                  if (stream != null) {
                     result = diskCache.readStream(stream);
                  }
               }
            } catch (Throwable e) {
            }
            AdUtils.closeQuietly(snapshot);
         }
      }
      return result;
   }

   /**
    * Does nothing for a blank key, a null target or an empty JSON string.
    */
   public final void writeCache(@Nullable String key, @Nullable Object target) {
      boolean flag = true;
      if (key != null) {
         if (!StringsKt.isBlank((CharSequence)key)) {
            flag = false;
         }
      }

      if (!flag && target != null) {
         String json = JsonUtils.toJson(target);
         if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(json)) {
            DiskCache diskCache = DiskCache.getInstance();
            if (diskCache.cache != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(json)) {
               DiskLruCache.Editor editor = null;
               try {
                  // edit returns null while another edit of the same key is open; then nothing is
                  // written and there is nothing to abort.
                  editor = diskCache.cache.edit(key);
                  boolean written = false;
                  if (!TextUtils.isEmpty(json) && editor != null) {
                     BufferedOutputStream stream = null;
                     try {
                        stream = new BufferedOutputStream(editor.newOutputStream(0), 8192);
                        stream.write(json.getBytes());
                        written = true;
                     } catch (Throwable e) {
                     }
                     AdUtils.closeQuietly(stream);
                  }
                  // commit only a fully written entry, otherwise the edit is aborted below
                  if (written) {
                     editor.commit();
                     return;
                  }
               } catch (Throwable e) {
               }

               // Aborting releases the entry for later edits and keeps the old value, if any,
               // instead of a partial one.
               if (editor != null) {
                  try {
                     editor.abort();
                  } catch (Throwable e) {
                  }
               }
            }
         }
      }
   }

   /**
    * Reads the entry as VerData and returns its version, or 0 when the key is blank or the entry
    * is missing.
    */
   public final int getVersion(@Nullable String key) {
      boolean flag = true;
      if (key != null) {
         if (!StringsKt.isBlank((CharSequence)key)) {
            flag = false;
         }
      }

      if (flag) {
         return 0;
      } else {
         VerData data = (VerData)readObject(key, VerData.class);
         return data != null ? data.getVer() : 0;
      }
   }

   @Nullable
   public final <T> T readObject(@Nullable String key, @Nullable Class<T> clazz) {
      boolean flag = true;
      if (key != null) {
         if (!StringsKt.isBlank((CharSequence)key)) {
            flag = false;
         }
      }

      if (flag) {
         return null;
      } else {
         return clazz == null ? null : JsonUtils.fromJsonClass(readCache(key), clazz);
      }
   }

   @Nullable
   public final <T> List<T> readList(@Nullable String key, @Nullable Class<T> clazz) {
      boolean flag = true;
      if (key != null) {
         if (!StringsKt.isBlank((CharSequence)key)) {
            flag = false;
         }
      }

      if (flag) {
         return null;
      } else {
         List list;
         label31:
         {
            if (clazz != null) {
               // The list is unwrapped from the versioned wrapper, so a missing entry or a null
               // clazz gives null rather than an empty list.
               VerData data = this.readVersionedList(key, clazz);
               if (data != null) {
                  list = (List)data.getData();
                  break label31;
               }
            }

            list = null;
         }

         return list;
      }
   }

   @Nullable
   public final <T> VerData<List<T>> readVersionedList(@Nullable String key, @Nullable Class<T> clazz) {
      boolean flag = true;
      if (key != null) {
         if (!StringsKt.isBlank((CharSequence)key)) {
            flag = false;
         }
      }

      if (flag) {
         return null;
      } else {
         // The nested parameterized type tells the JSON parser the element class; for String.class
         // it is VerData<List<String>>.
         return clazz == null ? null : (VerData)JsonUtils.fromJsonType(readCache(key), (Type)(new ParameterizedTypeImpl(VerData.class, (Type[])(new Type[]{(Type)(new ParameterizedTypeImpl(List.class, (Class[])(new Class[]{clazz})))}))));
      }
   }
}
