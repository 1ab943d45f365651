package com.selbevia.android.helper;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.business.account.IDCardModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks mainland Chinese resident ID numbers (18 digits, the last may be X, or the old 15
 * digits): province code, date of birth and, for 18 digits, the check digit.
 */
public class IDCardHelper {
    private static final List<String> PROVINCE_CODES = Arrays.asList("11", "12", "13", "14", "15",
            "21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45",
            "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    /**
     * The card types behind the positions of R.array.id_card_type and R.array.train_id_card_type.
     */
    public static final int[] CARD_TYPES = {0, 1, 2, 3, 4, 5, 9};
    public static final int[] TRAIN_CARD_TYPES = {0, 1, 4, 5};

    /**
     * Why the number of a card of that type is refused, or null when it is not: type 0, the ID
     * card, is checked in full; any other needs at least 6 characters.
     */
    public static String cardNumberError(Context context, int cardType, String cardNumber) {
        if (cardNumber.isEmpty()) {
            return context.getString(R.string.input_cardNumber);
        }
        if (cardType != 0) {
            return cardNumber.length() < 6 ? context.getString(R.string.input_cardNumber_error1) : null;
        }
        try {
            String error = IDCardValidate(cardNumber);
            return error.isEmpty() ? null : error;
        } catch (ParseException e) {
            return context.getString(R.string.input_cardNumber_error);
        }
    }

    /**
     * Returns "" for a valid number, otherwise the reason in Chinese.
     */
    public static String IDCardValidate(String idNumber) throws ParseException {
        if (idNumber.length() != 15 && idNumber.length() != 18) {
            return "身份证号码应为15位或18位";
        }
        if (!idNumber.matches(idNumber.length() == 15 ? "\\d{15}" : "\\d{17}[0-9Xx]")) {
            return "身份证号码除18位号码的最后一位可为X外,都应为数字";
        }
        if (!PROVINCE_CODES.contains(idNumber.substring(0, 2))) {
            return "身份证号码的地区码无效";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        Date birthday = format.parse(getBirthDayFromIDcardNum(idNumber));
        if (birthday.before(format.parse("1900-01-01")) || birthday.after(new Date())) {
            return "身份证号码的出生日期无效";
        }
        if (idNumber.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_DIGITS.charAt(sum % 11) != Character.toUpperCase(idNumber.charAt(17))) {
                return "身份证号码的校验位不正确";
            }
        }
        return "";
    }

    /**
     * The date of birth in the number as yyyy-MM-dd; a 15-digit number is of the 1900s.
     */
    public static String getBirthDayFromIDcardNum(String idNumber) {
        String digits = idNumber.length() == 15 ? "19" + idNumber.substring(6, 12) : idNumber.substring(6, 14);
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
    }

    /** The card marked default ("T"), else the first card; null when there is none. */
    public IDCardModel defaultCard(ArrayList<IDCardModel> cards) {
        for (IDCardModel card : cards) {
            if ("T".equals(card.isDefault)) {
                return card;
            }
        }
        return cards.isEmpty() ? null : cards.get(0);
    }
}
