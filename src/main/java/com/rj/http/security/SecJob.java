/*
 * Turns strings into encrypted strings and back. Each string is converted to UTF-8 bytes and
 * passed, with the application Context, to encrypt or decrypt, which hand the work to the native
 * library, and the result is decoded as UTF-8. The static initializer loads that library the first
 * time the class is used, so it is loaded before any call reaches encrypt or decrypt.
 */
package com.rj.http.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rj.app.AppContext;
import com.app.util.SoLoader;

public class SecJob {

    public static final int FORMAT_BASE = 1;
    public static final int FORMAT_ALT = 2;

    private static final String CHARSET_NAME = "UTF-8";

    static {
        SoLoader.load("sec-calendar-rj");
    }

    /**
     * Empty input returns "" at once, and any Throwable during encoding or encryption also becomes
     * "", so a caller cannot tell a failure from empty input.
     */
    public static String encryptString(@NonNull String content) {
        if (TextUtils.isEmpty(content))
            return "";
        try {
            Context context = AppContext.getContext();
            byte[] byteChars = content.getBytes(CHARSET_NAME);
            byte[] encrypt = encrypt(context, byteChars);
            return new String(encrypt, CHARSET_NAME);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Same rules as encryptString: empty input, or any failure including a native error, gives "".
     */
    public static String decryptString(@NonNull String encrypted) {
        if (TextUtils.isEmpty(encrypted))
            return "";

        try {
            Context context = AppContext.getContext();
            byte[] byteChars = encrypted.getBytes(CHARSET_NAME);
            byte[] decrypt = decrypt(context, byteChars);
            return new String(decrypt, CHARSET_NAME);
        } catch (Throwable e) {
            return "";
        }
    }

    // Implemented in the sec-calendar-rj native library (here its stand-in, SecCalendarRj)
    public static byte[] encrypt(Context context, byte[] bytes) {
        return SecCalendarRj.encrypt(context, bytes);
    }

    public static byte[] decrypt(Context context, byte[] bytes) {
        return SecCalendarRj.decrypt(context, bytes);
    }

}
