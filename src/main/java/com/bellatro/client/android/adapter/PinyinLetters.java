/*
 * Turns names into uppercase pinyin strings for sorting and into a single A–Z letter, or "#", for
 * grouping. firstLetter is built on sortKey, so both always agree on a name's letter.
 */
package com.bellatro.client.android.adapter;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/** 名字的拼音首字母 (A-Z, 其它为 #), 供按字母分组的列表使用. */
final class PinyinLetters {

    private PinyinLetters() {
    }

    static String firstLetter(String name) {
        String key = sortKey(name);
        // An empty key gives "#", and so does any first character outside A–Z: "张三" becomes
        // "ZHANGSAN" and gives "Z", while "3M" gives "#".
        char c = key.length() > 0 ? key.charAt(0) : '#';
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** 排序用的拼音串: 汉字换成拼音, 其余照搬, 转成大写. */
    static String sortKey(String name) {
        if (name == null) return "";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < name.trim().length(); i++) {
            char c = name.trim().charAt(i);
            String[] pinyins = null;
            // Only characters from U+4E00 to U+9FA5 are looked up in pinyin4j; a failed lookup
            // keeps the character unchanged.
            if (c >= 0x4E00 && c <= 0x9FA5) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
                } catch (Exception e) {
                    pinyins = null;
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // Only the first reading of a character with several readings is used, and
                // non-letters such as pinyin4j's tone digits are removed.
                key.append(pinyins[0].replaceAll("[^a-zA-Z]", ""));
            } else {
                key.append(c);
            }
        }
        // Locale.US keeps the uppercasing of letters like "i" the same under any device locale.
        return key.toString().toUpperCase(Locale.US);
    }
}
