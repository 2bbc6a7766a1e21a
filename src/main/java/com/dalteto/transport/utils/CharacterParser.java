/*
 * Turns the text set by setResource into pinyin with pinyin4j, one character at a time. It uses a
 * single shared instance whose stored text is replaced by every setResource call, so setResource
 * must come right before getSpelling.
 */
package com.dalteto.transport.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：setResource设置文字后，getSpelling得到拼音（非汉字原样保留）
 */
public class CharacterParser {

    private static CharacterParser sInstance;

    private final HanyuPinyinOutputFormat mFormat;
    private String mResource;

    private CharacterParser() {
        mFormat = new HanyuPinyinOutputFormat();
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Output is lowercase without tone marks, with ü written as v, so a syllable such as "lü"
        // comes out as "lv".
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    public void setResource(String resource) {
        mResource = resource;
    }

    public String getSpelling() {
        StringBuilder buffer = new StringBuilder();
        // Null text gives an empty string.
        if (mResource == null) {
            return buffer.toString();
        }
        for (int i = 0; i < mResource.length(); i++) {
            char c = mResource.charAt(i);
            String[] pinyin = null;
            try {
                // pinyin4j returns null for characters that are not Chinese, and the character is
                // then kept as it is.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings takes the first one returned.
                buffer.append(pinyin[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
