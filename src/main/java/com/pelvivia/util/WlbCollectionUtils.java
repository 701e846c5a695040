package com.pelvivia.util;

import java.util.Collection;
import java.util.Map;

public class WlbCollectionUtils {

    /**
     * Valid means non-null and non-empty. isNotValid is true for null as well as for empty.
     */
    public static boolean isValid(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isValid(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNotValid(Collection<?> collection) {
        return !isValid(collection);
    }

    public static boolean isNotValid(Map<?, ?> map) {
        return !isValid(map);
    }
}
