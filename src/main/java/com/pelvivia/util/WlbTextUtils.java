package com.pelvivia.util;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class WlbTextUtils {

    public static boolean isAnyEmpty(String... values) {
        // A null array counts as empty, but an empty array gives false.
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many different characters the text has: "000000" has 1, so it is no usable identifier.
     */
    public static int getDiffCharNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Counts UTF-16 chars, so a character outside the BMP counts as two. For example, "aab1"
        // gives 3.
        Set<Character> chars = new HashSet<>();
        for (int i = 0; i < text.length(); i++) {
            chars.add(text.charAt(i));
        }
        return chars.size();
    }

    public static String format(String message, Object... args) {
        // Without args the message is returned untouched, "%" included. A bad pattern also returns
        // the raw message.
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(Locale.getDefault(), message, args);
        } catch (Exception e) {
            return message;
        }
    }
}
