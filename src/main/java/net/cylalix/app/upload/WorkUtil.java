/*
 * Helpers for date strings in the yyyy-MM-dd HH:mm:ss shape, plus a few unrelated text and number
 * conversions. The date methods split the text at the space and the dashes, or parse it with a
 * SimpleDateFormat created on each call, and compare it against the current date from Calendar or
 * System.currentTimeMillis. The pattern fields are public and not final, so assigning one changes
 * what getTwoDay, isToday and setDefPlanFinishTime read. Most methods catch parse failures and
 * return a fallback value instead of throwing.
 */
package net.cylalix.app.upload;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.cylalix.app.utils.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkUtil {

    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY_OF_MONTH = 2;

    /**
     * Takes the date part before the first space and picks dash-separated field 0, 1 or 2. Any
     * other value of which returns "". A date part with fewer than three dash fields throws when
     * MONTH or DAY_OF_MONTH is asked for.
     */
    public static String getYearOrMonth(int which, String timeLong) {
        String year_and_time[] = timeLong.split(" ");
        String resultStr = "";
        String[] mDate = year_and_time[0].split("-");

        if (YEAR == which) {
            resultStr = mDate[0];
        } else if (MONTH == which) {
            resultStr = mDate[1];
        } else if (DAY_OF_MONTH == which) {
            resultStr = mDate[2];
        }

        return resultStr;
    }


    //判读日期是不是当前年份
    public static boolean isSomeYear(String time) {

        Date nowDate = new Date();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date2 = df.parse(time);
            // getYear counts years from 1900 for both dates, so comparing the two values still
            // compares calendar years. A date-only string fails the full pattern and gives false.
            if (nowDate.getYear() == date2.getYear()) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String format = "yyyy-MM-dd";
    /**
     * 格式化 时间
     */
    public static String formatDateTime = "yyyy-MM-dd HH:mm:ss";
    /**
     * 格式化 年月
     */
    public static String formatYearMonth = "yyyy-MM";
    /**
     * 格式化 年月日 时间
     */
    public static String formatDateHourMinute = "yyyy-MM-dd HH:mm";
    /**
     * 格式化 月 日 小时 分钟
     */
    public static String formatMonthDayHourMinute = "MM-dd HH:mm";
    /**
     * 格式化 小时 分钟
     */
    public static String formatHourMinute = "HH:mm";
    /**
     * 格式化 月 日
     */
    public static String formatMonthDay = "MM-dd";
    /**
     * 格式化 年
     */
    public static String formatYear = "yyyy";

    /**
     * 格式化 年/月/日
     */
    public static String formatDateSlash = "yyyy/MM/dd";

    public static long getTwoDay(String sj1, String sj2) {
        SimpleDateFormat myFormatter = new SimpleDateFormat(format);
        long day = 0;
        Date date = null;
        Date mydate = null;
        try {
            date = myFormatter.parse(sj1);
            mydate = myFormatter.parse(sj2);
            // The millisecond gap is divided by 86400000 and truncated toward zero, so the result
            // is negative when sj1 is before sj2. Any parse failure also returns 0, the same as
            // two equal dates.
            day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            return 0;
        }
        return day;
    }


    //判读日期是不是今天

    public static boolean isToday(String mtime) {
        if (TextUtils.isEmpty(mtime)) {
            return false;
        }
        // Splitting non-empty text always gives at least one element, so the date part is whatever
        // comes before the first space.
        String[] time = mtime.split(" ");

        String referDateStr = time.length > 0 ? time[0] : mtime;

        // This is a plain text comparison, so the input must use the exact zero-padded yyyy-MM-dd
        // form to match.
        return referDateStr.equals(formatDate(System.currentTimeMillis(), format));
    }

    //判读日期是不是前一天
    public static boolean isPreDay(String mtime) {
        if (TextUtils.isEmpty(mtime)) {
            return false;
        }
        String[] time = mtime.split(" ");

        String referDateStr = time.length > 0 ? time[0] : mtime;
        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(now);
        // Calendar.add carries the change across month and year boundaries, so the first day of a
        // month yields the last day of the previous one.
        c.add(Calendar.DAY_OF_MONTH, -1);
        Date day = c.getTime();
        String predayStr = new SimpleDateFormat("yyyy-MM-dd").format(day);

        return referDateStr.equals(predayStr);
    }

    //判读日期是不是后一天
    public static boolean isNextDay(String mtime) {

        if (TextUtils.isEmpty(mtime)) {
            return false;
        }
        String[] time = mtime.split(" ");
        String referDateStr = time.length > 0 ? time[0] : mtime;

        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(now);
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date day = c.getTime();
        String nextdayStr = new SimpleDateFormat("yyyy-MM-dd").format(day);

        return referDateStr.equals(nextdayStr);
    }


    /**
     * @param mtime
     * @param type  1:时:分   2:月-日 时:分  3:年-月-日 时:分
     * @return
     */
    public static String gethour(String mtime, int type) {

        try {
            if (TextUtils.isEmpty(mtime)) {
                return "";
            }

            // Text without a space has no time[1], so the exception is caught and the input is
            // returned unchanged. The same happens for a type other than 1, 2 or 3.
            String[] time = mtime.split(" ");
            String ymd = "";
            String hms = "";
            if (time.length > 0) {
                ymd = time[0];
                hms = time[1];
            }


            if (type == 1) {
                mtime = hms.substring(0, hms.lastIndexOf(":"));
            } else if (type == 2) {
                // For type 2, everything up to and including the first dash is removed, then the
                // seconds, so the year-month-day hour:minute:second form becomes month-day
                // hour:minute.
                mtime = mtime.substring(mtime.indexOf("-") + 1);
                mtime = mtime.substring(0, mtime.lastIndexOf(":"));
            } else if (type == 3) {
                mtime = mtime.substring(0, mtime.lastIndexOf(":"));
            }
        } catch (Exception e) {

        }


        return mtime;
    }

    // 设置默认预计完成时间(当前日期两天后的 22:00:00)
    public static String setDefPlanFinishTime() {

        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(now);
        // Two days are added to the current date, with Calendar carrying the change past the end
        // of a month.
        c.add(Calendar.DAY_OF_MONTH, 2);
        Date day = c.getTime();
        String nextdayStr = new SimpleDateFormat(format).format(day);
        // The result has the shape of formatDateTime: the date two days ahead, always at 22:00:00.
        nextdayStr = nextdayStr + " " + "22:00:00";

        return nextdayStr;
    }

    /**
     * 格式化 时间
     *
     * @param d
     * @param format
     * @return
     */
    public static String formatDate(long d, String format) {
        Date date = new Date(d);

        // The formatter uses the device's default time zone, so the same millisecond value can
        // give different text on other devices.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(date);
    }

    //月份从1-12转汉字
    public static String getMonth(String monthStr) {

        if (TextUtils.isEmpty(monthStr)) {
            return monthStr;
        }

        // Only one leading zero is removed, and a lone "0" is kept because of the length check, so
        // "03" becomes "3" before the lookup.
        if (monthStr.length() > 1 && monthStr.indexOf("0") == 0) {
            monthStr = monthStr.substring(1);
        }
        try {
            // Numbers outside 1 to 12 keep their digits, for example "13" gives "13月". Non-numeric
            // text is logged and returned with 月 added. Empty or null input returns early without
            // 月.
            if (Integer.parseInt(monthStr) == 1) {
                monthStr = "一";
            } else if (Integer.parseInt(monthStr) == 2) {
                monthStr = "二";
            } else if (Integer.parseInt(monthStr) == 3) {
                monthStr = "三";
            } else if (Integer.parseInt(monthStr) == 4) {
                monthStr = "四";
            } else if (Integer.parseInt(monthStr) == 5) {
                monthStr = "五";
            } else if (Integer.parseInt(monthStr) == 6) {
                monthStr = "六";
            } else if (Integer.parseInt(monthStr) == 7) {
                monthStr = "七";
            } else if (Integer.parseInt(monthStr) == 8) {
                monthStr = "八";
            } else if (Integer.parseInt(monthStr) == 9) {
                monthStr = "九";
            } else if (Integer.parseInt(monthStr) == 10) {
                monthStr = "十";
            } else if (Integer.parseInt(monthStr) == 11) {
                monthStr = "十一";
            } else if (Integer.parseInt(monthStr) == 12) {
                monthStr = "十二";
            }
        } catch (Exception e) {
            Log.d("T9", " e = " + e.getMessage());
        }
        return monthStr + "月";
    }

    // replaceCharacter 替换字符：去掉所有反斜杠，并把 "[ 和 ]" 替换为 [ 和 ]
    public static String replaceCharacter(String before) {
        // The regex "\\\\" matches one literal backslash. For example the text "[{\"k\":1}]"
        // becomes [{"k":1}], which turns an escaped JSON array string back into an array.
        String oneStep = before.replaceAll("\\\\", "");
        String twoStep = oneStep.replaceAll("\"\\[", "\\[");
        String threeStep = twoStep.replaceAll("\\]\"", "\\]");

        Log.d("lq", " threeStep = " + threeStep);

        return threeStep;

    }

    public static String getResourceId(String json) {
        String resourceId = "";
        if (TextUtils.isEmpty(json)) {
            return resourceId;
        }

        try {
            JSONObject data = new JSONObject(json);
            // getString throws when the key is missing, so a missing key and malformed JSON both
            // return "". A non-string value comes back as its text form.
            resourceId = data.getString("resourceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resourceId;
    }

    /**
     * 格式化浮点数
     *
     * @param d
     * @param pattern 需要保留小数点后几位传入 #.0
     */
    public static String decimalToPercent(double d, String pattern) {
        // The value is formatted as it is, not multiplied by 100, using DecimalFormat's default
        // HALF_EVEN rounding. With "#.0", 12.34 gives "12.3" and 12.25 gives "12.2".
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(d);
    }

    public static double roundNum(double num) {
        // BigDecimal.valueOf reads the double's shortest decimal form, so HALF_UP acts on the
        // digits shown: 2.25 rounds to 2.3 and 0.15 to 0.2.
        BigDecimal b = BigDecimal.valueOf(num);
        // HALF_UP rounds away from zero, so -2.25 becomes -2.3.
        num = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return num;
    }

    /**
     * 将字母转换为数字，其中：
     * a - 0，b - 1，c - 2，d - 3，e - 4...
     *
     * @param letter 字母
     * @return 对应数字
     */
    public static int letterToNum(String letter) {
        if (TextUtils.isEmpty(letter))
            return -1;

        StringBuffer buffer = new StringBuffer();//保存最终的转换结果
        String tempContent = letter.toLowerCase();//用于过渡转换的变量

        if (tempContent == null || "".equals(tempContent)) {
            return -1;
        }

        char[] contentArray = tempContent.toCharArray();
        // Each letter adds the decimal text of its offset from 'a' and other characters are copied
        // as they are, then the whole string is parsed. So "b" gives 1, "bc" gives "12", which is
        // 12, and "a5" gives "05", which is 5.
        for (char c : contentArray) {
            if (String.valueOf(c).matches("[a-zA-Z]")) { //是字母
                int k = c;
                int num = k - 97;
                //a 的编码为 97，减去后 a 对应 0
                buffer.append(num);
            } else {
                //不是字母的直接输出
                buffer.append(c);
            }
        }
        // Characters that are neither digits nor letters, or a result past Integer.MAX_VALUE such
        // as five 'z's giving "2525252525", make Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(buffer.toString());
    }
}
