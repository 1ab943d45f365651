/*
 * Plain JUnit tests, run without Robolectric, of static input checks: IDCardHelper.IDCardValidate
 * gives "" for a valid ID number and otherwise a message naming the rule it broke, while a birth
 * date it cannot parse throws ParseException; the other methods give booleans for mobile,
 * landline, email and name text, or read a birthday or a name's initials.
 */
package com.selbevia.android;

import com.selbevia.android.helper.IDCardHelper;
import com.selbevia.android.utils.StringUtils;

import java.text.ParseException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The input rules that the profile, card, phone, contact and address screens rest on. */
public class ValidationRulesTest {

    @Test
    public void idNumbersAreCheckedForLengthAreaDateAndCheckDigit() throws Exception {
        // X is accepted in either case. Under the national ID rule the first 17 digits, weighted
        // 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2, sum to 134 here, and 134 mod 11 = 2 maps to X.
        assertEquals("", IDCardHelper.IDCardValidate("31010119821102002X"));
        assertEquals("", IDCardHelper.IDCardValidate("31010119821102002x"));
        // A 15-digit number carries no check digit and passes as it is.
        assertEquals("", IDCardHelper.IDCardValidate("110101880315123"));
        // These 17 digits weighted the same way sum to 192, and 192 mod 11 = 5 maps to 7, so a
        // final 8 fails; the 7 ending reappears below with a bad area code.
        assertEquals("身份证号码的校验位不正确", IDCardHelper.IDCardValidate("110101198803151238"));
        // 17 digits fit neither allowed length.
        assertEquals("身份证号码应为15位或18位", IDCardHelper.IDCardValidate("11010119880315123"));
        assertEquals("身份证号码除18位号码的最后一位可为X外,都应为数字",
                IDCardHelper.IDCardValidate("1101011988031512A7"));
        assertEquals("身份证号码的地区码无效", IDCardHelper.IDCardValidate("990101198803151237"));
        // A birth date in 2099 and one in 1899 both give this message.
        assertEquals("身份证号码的出生日期无效", IDCardHelper.IDCardValidate("110101209901011234"));
        assertEquals("身份证号码的出生日期无效", IDCardHelper.IDCardValidate("110101189912311234"));
        // Month 13 and day 32 throw instead of giving a message, so a caller must catch
        // ParseException as well as read the result.
        try {
            IDCardHelper.IDCardValidate("110101198813321234");
            fail("a 13th month was accepted");
        } catch (ParseException expected) {
            // the screens show input_cardNumber_error for this
        }
    }

    @Test
    public void birthdayIsReadFromEighteenAndFifteenDigitNumbers() {
        // A 15-digit number's two-digit year 88 is read as 1988; the result is written
        // year-month-day with hyphens.
        assertEquals("1982-11-02", IDCardHelper.getBirthDayFromIDcardNum("31010119821102002X"));
        assertEquals("1988-03-15", IDCardHelper.getBirthDayFromIDcardNum("110101880315123"));
    }

    @Test
    public void mobileAndLandlineNumbers() {
        // Mobiles: 11 digits, here starting 13 or 19; a 12 prefix, 10 or 12 digits, and null give
        // false, null without throwing.
        assertTrue(StringUtils.isPhone("13800000001"));
        assertTrue(StringUtils.isPhone("19912345678"));
        assertFalse(StringUtils.isPhone("12800000001"));
        assertFalse(StringUtils.isPhone("1380000000"));
        assertFalse(StringUtils.isPhone("138000000012"));
        assertFalse(StringUtils.isPhone(null));

        // Landlines: a 3- or 4-digit area code with a hyphen, or 8 digits alone; a 4-digit local
        // part, an 11-digit mobile or a letter gives false.
        assertTrue(StringUtils.isLandlinePhone("010-12345678"));
        assertTrue(StringUtils.isLandlinePhone("0755-1234567"));
        assertTrue(StringUtils.isLandlinePhone("12345678"));
        assertFalse(StringUtils.isLandlinePhone("010-1234"));
        assertFalse(StringUtils.isLandlinePhone("13800000001"));
        assertFalse(StringUtils.isLandlinePhone("010-1234567a"));
    }

    @Test
    public void emailAddresses() {
        assertTrue(StringUtils.isEmail("zhangsan@example.com"));
        assertTrue(StringUtils.isEmail("san.feng+trip@mail.example.com.cn"));
        assertFalse(StringUtils.isEmail("sanfeng@example"));
        assertFalse(StringUtils.isEmail("sanfeng.example.com"));
        assertFalse(StringUtils.isEmail("a@b.c"));
        assertFalse(StringUtils.isEmail("张三@example.com"));
    }

    @Test
    public void chineseAndEnglishNamesAndTheirInitials() {
        // An empty string counts as neither all Chinese nor all English letters; a space or an
        // accented letter also fails isAllENChar.
        assertTrue(StringUtils.isAllChinese("张三丰"));
        assertFalse(StringUtils.isAllChinese("张三A"));
        assertFalse(StringUtils.isAllChinese(""));
        assertTrue(StringUtils.isAllENChar("Zhang"));
        assertFalse(StringUtils.isAllENChar("Zhang San"));
        assertFalse(StringUtils.isAllENChar("Zhāng"));
        assertFalse(StringUtils.isAllENChar(""));

        // A Chinese name's initials come back as lower-case pinyin letters; for an English name
        // only the first character, an upper-case L, is checked.
        assertEquals("zs", StringUtils.getNameFirstLetter("张三"));
        assertEquals('L', StringUtils.getNameFirstLetter("Li Lei").charAt(0));
    }
}
