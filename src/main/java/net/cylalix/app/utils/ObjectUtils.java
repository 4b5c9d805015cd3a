/*
 * Null-safe equality: two nulls are equal, and null never equals a non-null object.
 */
package net.cylalix.app.utils;

/**
 * 对象比较，可为null
 */
public class ObjectUtils {

    public static boolean equals(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
