package com.selbevia.android.utils;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.helper.CommonHelper;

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

    /**
     * An airport name without its "国际机场"/"机场" (or "International Airport"/"Airport")
     * ending: "上海虹桥国际机场" gives "上海虹桥".
     */
    public static String shortAirPortName(String airPortName) {
        String[] endings = {"国际机场", "机场", " International Airport", " Airport"};
        for (String ending : endings) {
            if (airPortName.endsWith(ending)) {
                return airPortName.substring(0, airPortName.length() - ending.length());
            }
        }
        return airPortName;
    }

    /**
     * A discount on the scale of 10 (full fare) in the app's language: 8.5 gives "8.5折" in
     * Chinese and "15% off" in English; 10 and more give the full-fare text.
     */
    public static String getDiscountByLanguage(float discount, Context context) {
        if (discount >= 10) {
            return context.getString(R.string.discount_full_fare);
        }
        if (CommonHelper.isEnlishLanuage(context)) {
            return context.getString(R.string.discount_format, Integer.toString(Math.round(100 - discount * 10)));
        }
        String text = Float.toString(Math.round(discount * 10) / 10f);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return context.getString(R.string.discount_format, text);
    }
}
