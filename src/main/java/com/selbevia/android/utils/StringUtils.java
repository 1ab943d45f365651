package com.selbevia.android.utils;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.business.flight.CommonDeliveryAddressModel;
import com.selbevia.android.business.flight.CorpAddressModel;
import com.selbevia.android.business.flight.ZQAddressModel;
import com.selbevia.android.helper.CommonHelper;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {
    /**
     * Chinese card-type names by card type, as sent in orders; type 9 is "其他".
     */
    private static final String[] ZH_CARD_TYPES = {"身份证", "护照", "军官证", "回乡证", "港澳通行证", "台胞证"};

    /**
     * One character class of the ASCII and full-width punctuation, backslash and brackets
     * included, that the name checks refuse. matches() needs the whole text to be one of them.
     */
    public static final String SPECIAL_CHARACTERS = "[`~!@#$%^&*()+=|{}':;',\\\\\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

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

    /**
     * True when the string holds none of the usual punctuation and symbols. Letters, digits,
     * spaces, "/", "." and "·" pass.
     */
    public static boolean checkSpeical(String str) {
        return !str.matches(".*[`~!@#$%^&*()+=|{}':;,\\[\\]<>?\"\\\\_\\-！￥…（）—【】‘’；：“”。，、？].*");
    }

    /**
     * The index of the first English letter, -1 when there is none.
     */
    public static int findFistEnCharInString(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An English name: letters, with spaces between the parts.
     */
    public static boolean isEnName(String str) {
        return str.trim().matches("[A-Za-z]+( +[A-Za-z]+)*");
    }

    /**
     * Chinese characters and English letters only.
     */
    public static boolean isFlightCNName(String str) {
        return str.trim().matches("[\\u4e00-\\u9fa5A-Za-z]+");
    }

    /**
     * Chinese characters and English letters, with "·" between the parts of a minority name.
     */
    public static boolean isTrainCNName(String str) {
        return str.trim().matches("[\\u4e00-\\u9fa5A-Za-z·]+");
    }

    /**
     * English letters, "/" and spaces, as in "ZHANG/SAN MING".
     */
    public static boolean isFlightENName(String str) {
        return str.trim().matches("[A-Za-z/ ]+");
    }

    /**
     * English letters, spaces, "." and "·", as in "ZHANG SAN MING".
     */
    public static boolean isTrainENName(String str) {
        return str.trim().matches("[A-Za-z .·]+");
    }

    /**
     * The amount with one decimal: 2182 gives "2182.0".
     */
    public static String formatDouble1(double value) {
        return new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(value);
    }

    /**
     * The address on one line: province, city, district and street.
     */
    public static String getDeliveryAddress(Context context, CommonDeliveryAddressModel address) {
        return formatEmptyString(address.provinceName) + formatEmptyString(address.cityName)
                + formatEmptyString(address.cantonName) + formatEmptyString(address.address);
    }

    public static String getDeliveryAddress(Context context, CorpAddressModel address) {
        return formatEmptyString(address.ProvinceName) + formatEmptyString(address.CityName)
                + formatEmptyString(address.CantonName) + formatEmptyString(address.Address);
    }

    public static String getDeliveryAddress(Context context, ZQAddressModel address) {
        return formatEmptyString(address.Address);
    }

    /**
     * The card type's name in the app's language (R.array.id_card_type: types 0-5, then 9).
     */
    public static String getIDCardNamebyId(Context context, int cardType) {
        String[] names = context.getResources().getStringArray(R.array.id_card_type);
        return cardType >= 0 && cardType < ZH_CARD_TYPES.length ? names[cardType] : names[names.length - 1];
    }

    /**
     * The card type's Chinese name, as orders send it.
     */
    public static String getZHCardTypebyId(int cardType) {
        return cardType >= 0 && cardType < ZH_CARD_TYPES.length ? ZH_CARD_TYPES[cardType] : "其他";
    }

    /** The whole number a text holds, such as the index a map marker carries as its title. */
    public static int parseStringToInteger(String text) {
        return Integer.parseInt(text.trim());
    }

    /** The number a text holds, such as a price sent as text. */
    public static double parseStringToDouble(String text) {
        return Double.parseDouble(text.trim());
    }

    /** A price sent as text, as the currency sign and the amount with one decimal. */
    public static String getPriceString(Context context, String price) {
        return getPriceString(context, (float) parseStringToDouble(price));
    }

    /** A price as the currency sign and the amount with one decimal. */
    public static String getPriceString(Context context, float price) {
        return context.getString(R.string.rmb) + formatDouble1(price);
    }

    /**
     * A distance in metres as "850m" below one kilometre, otherwise as "1.2km".
     */
    public static String convertDistance(Context context, float metres) {
        if (metres < 1000) {
            return (int) metres + context.getString(R.string.unit_metre);
        }
        return formatDouble1(metres / 1000.0) + context.getString(R.string.unit_kilometre);
    }
}
