/*
 * Maps each character to the first letter of its first pinyin4j reading, or keeps it as is when
 * there is no reading. A null input gives an empty string.
 */
package com.dalteto.transport.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取汉字拼音首字母（非汉字原样保留）
 */
public class FirstLetterUtils {

    public static String getFirstLetter(String text) {
        StringBuilder buffer = new StringBuilder();
        if (text == null) {
            return buffer.toString();
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings uses only the first one.
                buffer.append(pinyin[0].charAt(0));
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
