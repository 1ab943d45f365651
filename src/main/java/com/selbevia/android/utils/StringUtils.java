package com.selbevia.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * "" for null, else the string itself.
     */
    public static String formatEmptyString(String str) {
        return str == null ? "" : str;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * A mainland landline number: 7 or 8 digits, optionally after an area code such as "010-".
     */
    public static boolean isLandlinePhone(String str) {
        return str.matches("(0\\d{2,3}-?)?[1-9]\\d{6,7}");
    }

    public static boolean isEmail(String str) {
        return str.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    /**
     * The first letter of each character's pinyin for Chinese characters, the character itself
     * for anything else: "张三" gives "zs", "Li Lei" gives "Li Lei".
     */
    public static String getNameFirstLetter(String name) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0) {
                letters.append(pinyins[0].charAt(0));
            } else {
                letters.append(c);
            }
        }
        return letters.toString();
    }

    /**
     * True when the string is not empty and holds Chinese characters only.
     */
    public static boolean isAllChinese(String str) {
        return str.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * The same as isAllChinese.
     */
    public static boolean isAllChinses(String str) {
        return isAllChinese(str);
    }

    public static boolean isContainChinese(String str) {
        return str.matches(".*[\\u4e00-\\u9fa5].*");
    }

    /**
     * True when the string is not empty and holds English letters only.
     */
    public static boolean isAllENChar(String str) {
        return str.matches("[A-Za-z]+");
    }
}
