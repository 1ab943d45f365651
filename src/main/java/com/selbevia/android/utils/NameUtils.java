/*
 * Validates passenger names for flight or train bookings, returning an empty string when a name
 * passes or a message for the first rule it breaks. Each check first maps flag to a rule set: 0
 * selects flight rules, 1 and 2 select train rules, and any other value falls back to flight.
 * Chinese names are measured in GBK bytes through toUnicode and capped at 30. English names follow
 * LAST/FIRST MIDDLE for flights and LAST FIRST MIDDLE for trains. checkPassengerData applies the
 * same rules to a PersonModel and formats its messages from Android string resources.
 */
package com.selbevia.android.utils;

import android.content.Context;

import com.selbevia.android.R;
import com.selbevia.android.business.account.PersonModel;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class NameUtils {
    /**
     * These are the module codes the flag switches map to; the checks below branch only on
     * MODULE_FLIGHT and MODULE_TRAIN.
     */
    public static final int MODULE_FLIGHT = 11;
    public static final int MODULE_TRAIN = 22;
    public static final int MODULE_COMMON = 33;
    /**
     * Callers pass one of these values as flag. Any value outside 0 to 2 is checked with flight
     * rules by every switch below.
     */
    public static final int FLAG_ADD_FLIGHT_PASSENGER = 0;
    public static final int FLAG_ADD_TRAIN_PASSENGER = 1;
    public static final int FLAG_ADD_COMMON_PASSENGER = 2;
    public static final int FLAG_MODIFY_FLIGHT_PASSENGER = 0;
    public static final int FLAG_MODIFY_TRAIN_PASSENGER = 1;
    public static final int FLAG_MODIFY_COMMON_PASSENGER = 2;



    /**
     * 校验中文姓名
     *
     * @param context 上下文对象
     * @param name    姓名
     * @param flag    类型(来源)
     * @return 提示信息
     */
    public static String checkCNName(Context context, String name, int flag) {
        int module;
        // 新增与修改的标志值相同，火车与常用乘客按火车规则校验
        switch (flag) {
            case FLAG_ADD_FLIGHT_PASSENGER:
                module = MODULE_FLIGHT;
                break;
            case FLAG_ADD_TRAIN_PASSENGER:
            case FLAG_ADD_COMMON_PASSENGER:
                module = MODULE_TRAIN;
                break;
            default:
                module = MODULE_FLIGHT;
                break;
        }
        // An empty string means the name passed; every failure returns early with its own message.
        String result = "";

        //中文名不能为空
        if (StringUtils.isEmpty(name)) {
            return "请输入中文名字";
        }
        //姓名最短两个字符
        if (name.trim().length() < 2) {
            return "姓名最少两个字符";
        }

        //校验特殊字符
        if (!StringUtils.checkSpeical(name)) {
            return "中文姓名只能由中,英文字符组成";
        }

        // This is a GBK byte count: a Chinese character costs 2 and an ASCII letter 1, so 15
        // Chinese characters (30) pass and 16 (32) are rejected.
        int length = toUnicode(name.trim());
        //长度超过最多30
        if (length > 30) {
            return "乘客姓名长度过长，姓名最多30个字符";
        }
        // Train names only need to satisfy isTrainCNName; the ordering rule for mixed scripts
        // below applies to flight names alone.
        if (module == MODULE_TRAIN) {
            if (!StringUtils.isTrainCNName(name)) {
                return "中文姓名只能由中,英文字符组成";
            }
        } else if (module == MODULE_FLIGHT) {
            if (!StringUtils.isFlightCNName(name)) {
                return "中文姓名只能由中,英文字符组成";
            } else {
                //中文姓名中出现英文以后不能再出现中文
                int index = StringUtils.findFistEnCharInString(name.trim());
                if (index >= 0) {
                    String tmp = name.trim().substring(index, name.trim().length());
                    if (StringUtils.isContainChinese(tmp)) {
                        return "英文之后不可再输入中文";
                    }
                }
            }
        }
        // This is reached only when every check for the chosen rule set passed, so the empty
        // string is returned.
        return result;
    }

    /**
     * 校验英文姓名
     *
     * @param name 姓名
     * @param flag 类型(来源)
     * @return 提示信息
     */
    public static String checkENName(String name, int flag) {
        String result = "";
        int module;
        switch (flag) {
            case FLAG_ADD_FLIGHT_PASSENGER:
                module = MODULE_FLIGHT;
                break;
            case FLAG_ADD_TRAIN_PASSENGER:
            case FLAG_ADD_COMMON_PASSENGER:
                module = MODULE_TRAIN;
                break;
            default:
                module = MODULE_FLIGHT;
                break;
        }
        //英文名不能为空
        if (StringUtils.isEmpty(name)) {
            return "请输入英文姓名";
        }
        //姓名最短两个字符
        if (name.trim().length() < 2) {
            return "姓名最少两个字符";
        }
        if (!StringUtils.checkSpeical(name)) {
            return "英文文姓名只能由英文字符组成";
        }
        // This is the same 30-byte GBK cap as for Chinese names. For pure ASCII input the byte
        // count equals the trimmed length, so the later 28-character limits are the tighter bound.
        int length = toUnicode(name.trim());
        //长度超过最多30
        if (length > 30) {
            return "乘客姓名长度过长，姓名最多30个字符";
        }
        // Train names are split at the first space of the untrimmed name, so a leading space
        // leaves an empty Lastname, which fails the two-character check.
        if (module == MODULE_TRAIN) {
            if (name.contains(" ")) {
                if (!StringUtils.isTrainENName(name)) {
                    return "英文姓名中只能包含英文字母,空格，“.”和“·”";
                }
                length = name.trim().length();
                if (length > 28) {
                    return "英文姓名长度过长，英文姓名最多26个字符，请缩写";
                }
                int start = name.indexOf(" ");
                String firstName = name.substring(0, start);
                if (firstName.length() < 2) {
                    return "Lastname最少两个英文字符";
                } else if (firstName.contains(" ")) {
                    return "Lastname中间不能有空格";
                }
                // The text after the first space is split on single spaces and empty pieces are
                // dropped, so repeated spaces are tolerated. For example, "ZHANG SAN FENG" gives
                // two pieces and passes, "ZHANG A B C" gives three and is rejected, and a rest
                // made only of spaces gives zero and is also rejected.
                String secondAll = name.substring(start + 1, name.length());
                if (secondAll.contains(" ")) {
                    String str[] = secondAll.split(" ");
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < str.length; i++) {
                        if (str[i] != null && !str[i].equals("")) {
                            list.add(str[i]);
                        }
                    }
                    if (list.size() > 2) {
                        return "firstName中不能有空格,middleName中不能有空格";
                    } else if (list.size() == 0) {
                        return "firstName中不能有空格,middleName中不能有空格";
                    } else {
                        //返回成功
                        return result;
                    }
                } else {
                    //返回成功
                    return result;
                }
            } else {
                result = "英文姓名请按LastName(姓) FirstName(名) MiddleName(中间名)的格式输入";
                return result;
            }
        }
        // The flight format requires a slash in the trimmed name; the split into Lastname and the
        // rest then uses the first slash of the untrimmed name.
        if (module == MODULE_FLIGHT) {
            if (!name.trim().contains("/")) {
                result = "英文姓名请按LastName(姓)/FirstName(名) MiddleName(中间名)的格式输入";
                return result;
            } else {
                if (name.trim().length() > 28) {
                    result = "英文姓名长度过长，英文姓名最多26个字符，请缩写";
                    return result;
                }
                if (!StringUtils.isFlightENName(name)) {
                    return "英文姓名中只能输入英文字符，/和空格";
                }
                int begin = name.indexOf("/");
                // Text before the slash can contain spaces, so "LI MING/SAN" passes the length
                // test and is rejected by the space check that follows.
                String firstName = name.substring(0, begin);
                if (firstName.length() < 2) {
                    return "Lastname最少两个英文字符";
                } else if (firstName.contains(" ")) {
                    return "Lastname中间不能有空格";
                }
                String secondAll = name.substring(begin + 1, name.length());
                // The part after the slash needs at least 2 characters: "ZHANG/S" is rejected,
                // while "ZHANG/SAN" continues.
                if (secondAll.length() < 2) {
                    result = "请输入firstname，middleName";
                    return result;
                }
                if (secondAll.contains(" ")) {
                    // Pieces are counted as for train names, and only more than two non-empty
                    // pieces fail here. For example, "ZHANG/SAN LI FENG" yields three pieces and
                    // is rejected.
                    String str[] = secondAll.split(" ");
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < str.length; i++) {
                        if (str[i] != null && !str[i].equals("")) {
                            list.add(str[i]);
                        }
                    }
                    if (list.size() > 2) {
                        result = "firstName中不能有空格,middleName中不能有空格";
                        return result;
                    } else {
                        return result;
                    }
                } else {
                    return result;
                }

            }
        }
        return result;
    }


    /**
     * 按GBK编码计算字符串字节长度
     *
     * @param str 字符串
     * @return 长度
     */
    public static int toUnicode(String str) {
        // The single-space default means that if encoding or decoding throws, the exception is
        // swallowed and the reported length is 1.
        String convertED = " ";
        try {
            // ISO-8859-1 maps every byte to exactly one char, so the decoded length equals the
            // number of GBK bytes; for example, "张三A" gives 2+2+1 = 5.
            convertED = new String(str.getBytes(Charset.forName("GBK")), "ISO8859_1");
        } catch (Exception e) {
        }
        int length = convertED.length();
        return length;
    }

    /**
     * 校验乘客信息
     *
     * @param context     上下文
     * @param person      乘客model
     * @param flag        类型
     * @param isForPublic 是否因公
     * @return 错误提示
     */
    public static String checkPassengerData(Context context, PersonModel person, int flag, boolean isForPublic) {
        String result = "";
        // A missing person returns the empty string, which is the same value that signals a valid
        // name.
        if (person == null) {
            return result;
        }
        int module;
        switch (flag) {
            case NameUtils.FLAG_ADD_FLIGHT_PASSENGER:
                module = NameUtils.MODULE_FLIGHT;
                break;
            case NameUtils.FLAG_ADD_TRAIN_PASSENGER:
            case NameUtils.FLAG_ADD_COMMON_PASSENGER:
                module = NameUtils.MODULE_TRAIN;
                break;
            default:
                module = NameUtils.MODULE_FLIGHT;
                break;
        }
        // A non-empty userName selects the Chinese-name rules. Otherwise the name is assembled
        // from lastName, firstName and middleName and checked as English.
        if (!StringUtils.isEmpty(person.userName)) {
            //中文名
            String userName = person.userName;
            // Unlike checkCNName, this uses the untrimmed length. Each message is built by
            // formatting a string resource with the offending name.
            if (userName.length() < 2) {
                result = String.format(context.getString(R.string.name_length_error1), userName);
                return result;
            }
            if (module == NameUtils.MODULE_TRAIN) {
                // A train Chinese name must contain at least one Chinese character before the
                // pattern check and the GBK byte check run.
                if (!StringUtils.isContainChinese(userName)) {
                    result = String.format(context.getString(R.string.name_contain_chinese), userName);
                    return result;
                } else if (!StringUtils.isTrainCNName(userName)) {
                    result = String.format(context.getString(R.string.name_form_error), userName);
                    return result;
                }
                int length = toUnicode(userName.trim());
                if (length > 30) {
                    result = String.format(context.getString(R.string.name_length_error), userName);
                    return result;
                }
            } else if (module == NameUtils.MODULE_FLIGHT) {
                // The flight branch checks the pattern and the script order only; no GBK byte
                // count is taken here.
                if (!StringUtils.isFlightCNName(userName)) {
                    result = String.format(context.getString(R.string.name_form_error), userName);
                    return result;
                } else {
                    //中文姓名中出现英文以后不能再出现中文
                    int index = StringUtils.findFistEnCharInString(userName);
                    if (index >= 0) {
                        String tmp = userName.substring(index, userName.length());
                        if (StringUtils.isContainChinese(tmp)) {
                            result = String.format(context.getString(R.string.name_error_CN_EN_CN), userName);
                            return result;
                        }
                    }
                }
            }
        } else {
            //英文名
            String userName;
            if (module == NameUtils.MODULE_FLIGHT) {
                // For example, lastName ZHANG, firstName SAN and an empty middleName give
                // "ZHANG/SAN" (9 characters, within 28); a middleName of FENG would append "
                // FENG".
                userName = person.lastName + "/" + person.firstName + (StringUtils.isEmpty(person.middleName) ? "" : " " + person.middleName);
                if (!StringUtils.isFlightENName(userName)) {
                    result = String.format(context.getString(R.string.name_EN_name_error1), userName);
                    return result;
                }
                if (userName.length() > 28) {
                    result = String.format(context.getString(R.string.name_length_error2), userName);
                    return result;
                }
            } else {
                // Train names join the parts with a space instead of a slash and allow up to 32
                // characters; for example, "ZHANG SAN FENG" is 14.
                userName = person.lastName + " " + person.firstName + (StringUtils.isEmpty(person.middleName) ? "" : " " + person.middleName);
                if (!StringUtils.isTrainENName(userName)) {
                    result = String.format(context.getString(R.string.name_EN_name_error2), userName);
                    return result;
                }
                if (userName.length() > 32) {
                    result = String.format(context.getString(R.string.name_length_error), userName);
                    return result;
                }

            }
            // These locals take lastName and firstName respectively, and the per-part checks that
            // follow run for both modules after the combined-name checks.
            String firstName = person.lastName;
            String secondName = person.firstName;
            if (firstName.length() < 2) {
                result = String.format(context.getString(R.string.lastname_length_error), userName);
                return result;
            } else if (firstName.contains(" ")) {
                result = String.format(context.getString(R.string.lastname_form_error), userName);
                return result;
            } else if (secondName.contains(" ")) {
                result = String.format(context.getString(R.string.firstname_form_error), userName);
                return result;
            } else if (!StringUtils.isEmpty(person.middleName)) {
                if (person.middleName.contains(" ")) {
                    result = String.format(context.getString(R.string.middlename_form_error), userName);
                    return result;
                }
            }
        }
        return result;
    }
}
