/*
 * Provides a null-safe emptiness check and two list helpers. The list helpers need a non-null
 * list.
 */
package com.dalteto.transport.utils;

import java.util.ArrayList;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 是否已在列表中
     */
    public static boolean existList(String s, ArrayList<String> list) {
        return list.contains(s);
    }

    /**
     * 截取列表[from, to)
     */
    public static ArrayList<String> cutString(ArrayList<String> list, int from, int to) {
        // Copies into a new list, so later changes to either list do not affect the other. An
        // out-of-range index or from > to makes subList throw.
        return new ArrayList<>(list.subList(from, to));
    }
}
