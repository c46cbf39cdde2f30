/*
 * Builds a sort key: null becomes empty; anything else is trimmed and lowercased with the root
 * locale, so the key does not vary with the device language.
 */
package org.selrivo.utils;

import java.util.Locale;

/**
 * 字符串工具。
 */
public class StringHelper {

    /**
     * 排序用的键：去掉首尾空白后转小写，null 得到 ""。
     */
    public static String getSortKey(String src) {
        if (src == null) {
            return "";
        }
        return src.trim().toLowerCase(Locale.ROOT);
    }
}
