/*
 * Treats null and zero-size strings, collections, maps, bundles, sparse arrays and arrays as
 * empty; any other object is never empty.
 */
package net.cylalix.app.utils;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.Collection;
import java.util.Map;

/**
 * 判空工具
 */
public class EmptyUtils {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // A string made only of spaces has a length above zero, so it is not empty here.
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        if (obj instanceof Bundle) {
            return ((Bundle) obj).isEmpty();
        }
        if (obj instanceof SparseArray) {
            return ((SparseArray) obj).size() == 0;
        }
        if (obj.getClass().isArray()) {
            // Reflection covers primitive arrays as well, so an int[0] counts as empty.
            return java.lang.reflect.Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static String getNotNullStr(CharSequence str) {
        return str == null ? "" : str.toString();
    }
}
