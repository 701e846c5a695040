/*
 * Keeps key–value strings in a Java Properties file named .wlb_sys_prop at the external storage
 * root, outside app-private storage. Each read loads the whole file, and each write loads it,
 * changes one key and rewrites the whole file. Both need a non-null context, a non-empty key and
 * writable external storage; otherwise reads return the default and writes do nothing.
 */
package com.pelvivia.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * 系统属性存储，现存储到sdcard的.wlb_sys_prop
 */
public class WlbSystemProp {

	public static final String PROP_IMEI = "prop_imei";
	public static final String PROP_MAC = "prop_mac";
	public static final String PROP_UUID = "prop_uuid";
	public static final String PROP_UID = "prop_uid";

	private static final String WLB_PROP_FILE_NAME = ".wlb_sys_prop";

	private static File getFile() {
		File dir = Environment.getExternalStorageDirectory();
		return new File(dir, WLB_PROP_FILE_NAME);
	}

	public static String getString(Context context, String key,
								   String defaultValue) {
		if (context != null && !TextUtils.isEmpty(key)) {
			if (WlbFileUtils.isExternalStorageWritable(context)) {
				Properties properties = new Properties();
				File file = getFile();
				if (file.exists()) {
					FileReader reader = null;
					try {
						reader = new FileReader(file);
						// A load failure is only printed. The Properties object then stays empty,
						// so the call returns defaultValue.
						properties.load(reader);
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						WlbIoUtils.closeSilently(reader);
					}
					return properties.getProperty(key, defaultValue);
				}
			}
		}
		return defaultValue;
	}

	public static void putString(Context context, String key, String value,
								 boolean overUpdate) {
		if (context != null && !WlbTextUtils.isAnyEmpty(key, value)) {
			if (WlbFileUtils.isExternalStorageWritable(context)) {
				Properties properties = new Properties();
				File file = getFile();

				Reader reader = null;
				if (file != null) {
					try {
						if (file.exists()) {
							reader = new FileReader(file);
							properties.load(reader);
							reader.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						WlbIoUtils.closeSilently(reader);
					}
				}

				// An existing non-empty value is kept unless overUpdate is true, and in that case
				// the method returns before touching the file.
				if (TextUtils.isEmpty(properties.getProperty(key, ""))
						|| overUpdate) {
					properties.setProperty(key, value);
				} else {
					return;
				}

				Writer writer = null;
				try {
					// The file is rewritten in full, so other keys survive only because they were
					// loaded into properties above.
					if (file.exists() || file.createNewFile()) {
						writer = new FileWriter(file);
						properties.store(writer, null);
						writer.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					WlbIoUtils.closeSilently(writer);
				}
			}
		}
	}

	/**
	 * Writes only when the key is absent or empty, so the first stored value persists.
	 */
	public static void putStringNoOverlay(Context context, String key, String value) {
		putString(context,key,value,false);
	}
}
