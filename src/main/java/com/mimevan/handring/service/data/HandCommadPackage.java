/*
 * Builds the hex command strings the app writes to the band and parses the band's replies. Each
 * get...Command method returns an unspaced hex string, most of them 20 bytes long and starting
 * with FC; callers turn it into bytes for a BLE write, as CustomPhoneStateListener does. Each
 * ReturnBoolean or ReturnInfo method splits a reply into space-separated tokens and compares the
 * leading tokens case-sensitively with lowercase codes such as "0f". It then reads fields at fixed
 * token positions, joining tokens before parsing so multi-byte fields are big-endian. Every parser
 * catches all exceptions, logs them and returns a default instead of throwing.
 */
package com.mimevan.handring.service.data;

import com.orhanobut.logger.Logger;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class HandCommadPackage {

    /**
     * 设置手环当前时间：FC 00 时间 星期（0-6）
     *
     * @param dt
     */
    public static String getSetDateTimeCommand(Date dt) {
        // The compact time text is spliced in verbatim between FC00 and the weekday, so its length
        // decides the frame length.
        String tm = DateUtils.formatCompact(dt);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the
        // 0–6 weekday the frame expects. A Wednesday gives 4 - 1 = 3, written as "03".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }

        // %02d fills the weekday byte, then 22 zero characters pad out the rest of the frame.
        return String.format("FC00%s%02d0000000000000000000000", tm, w);
    }

    public static boolean getSetDateTimeCommandReturnInfo(String serviceData) {
        boolean ret = false;
        try {
            // Only the first token is checked, and "00" gives true. Any other token, an empty
            // reply, or a null reply (through the caught NullPointerException) leaves the result
            // false.
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("00")) {
                ret = true;
            } else if (splitdata[0].equals("80")) {

            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 手环震动指令
     */
    public static String getShakeCommand() {
        String str = "FC 02 02 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        // The spaces in the literal are only for readability. Removing them yields the 40 hex
        // characters (20 bytes) the caller converts to bytes.
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getShakeReturnInfo(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            // A first token of "02" means success; anything else, including a malformed reply,
            // leaves the result false.
            if (splitdata[0].equals("02")) {
                ret = true;
            } else if (splitdata[0].equals("82")) {

            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 获取手环版本指令：FC 0F 05 00
     */
    public static String getVersionCommand() {
        String str = "FC 0F 05 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static String getVersionCommandReturnInfo(String serviceData) {
        String ret = "";
        try {
            String[] splitdata = serviceData.split(" ");

            // The version reply must start with "0f 05", and tokens 7, 8 and 9 become the three
            // version parts.
            if (splitdata[0].equals("0f") && splitdata[1].equals("05")) {
                String v0 = splitdata[7];
                String v1 = splitdata[8];
                String v2 = splitdata[9];

                // Each part is parsed as decimal, not hex, and leading zeros drop, so tokens "01",
                // "02", "10" give "1.2.10". A token containing a hex letter, such as "0a", throws;
                // the exception is caught and the method returns the empty string.
                ret = Integer.parseInt(v0) + "." +
                        Integer.parseInt(v1) + "." +
                        Integer.parseInt(v2);
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * Prints a set-time frame for the current moment when the class is run on its own.
     */
    public static void main(String[] args) {
        String commad = HandCommadPackage.getSetDateTimeCommand(new Date());

        System.out.println(commad);
    }

    /**
     * 立即查找手环 ：FC 10 00 03 00
     */
    public static String getFindCommand() {
        String str = "FC 10 00 03 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    /**
     * 0x10（成功返回），0x90（失败返回）
     *
     * @param serviceData
     */
    public static boolean getFindCommandReturnInfo(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            // A null reply, or one whose first token is neither code, also yields false, either
            // through the catch or through the default.
            if (splitdata[0].equals("10")) {
                ret = true;
            } else if (splitdata[0].equals("90")) {

            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * APP立即查询手环颜色   FC 0F 06 00
     */
    public static String getChangeCommand() {
        String str = "FC 0F 06 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    /**
     * Checks only the two-token header "0f 06" and ignores the payload, which
     * getChangeCommandReturnInfo reads.
     */
    public static boolean getChangeCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("0f") && splitdata[1].equals("06")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 0F 06（返回）
     *
     * @param serviceData
     */
    public static Map getChangeCommandReturnInfo(String serviceData) {
        // The TreeMap keeps its keys sorted. "success" starts at 0 and becomes 1 only after every
        // field has been read, so a short or malformed reply returns just {success=0}.
        Map ret = new TreeMap();
        ret.put("success", 0);

        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("0f") && splitdata[1].equals("06")) {
                String colorhex = splitdata[8];
                // Token 8 is read as hex into an int, so "0a" gives 10, while token 9 is stored as
                // the raw token string.
                int change = Integer.parseInt(colorhex, 16);
                String ischange = splitdata[9];

                ret.put("success", 1);
                ret.put("change", change);
                ret.put("ischange", ischange);
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 获取实时步数：FC 03 07 00
     */
    public static String getRealStepCommand() {
        String str = "FC 03 07 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getRealStepCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            // Like the other ReturnBoolean methods, this checks only the header; the matching
            // ReturnInfo parser repeats the same check before reading fields.
            if (splitdata[0].equals("03") && splitdata[1].equals("07")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 03 07（返回）
     * 步数、距离、卡路里
     */
    public static Map getRealStepCommandReturnInfo(String serviceData) {
        // Returns an empty map when the header is not "03 07" or any field is missing or not hex.
        // All three values are parsed before any put, so the map is never partial, and unlike the
        // colour parser it has no success key.
        Map ret = new TreeMap();

        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("03") && splitdata[1].equals("07")) {
                // Each field is three big-endian bytes joined before parsing, so tokens "00 27 10"
                // become "002710", which parses to 10000.
                String v2 = splitdata[2] + splitdata[3] + splitdata[4];
                String v5 = splitdata[5] + splitdata[6] + splitdata[7];
                String v8 = splitdata[8] + splitdata[9] + splitdata[10];

                Long step = Long.parseLong(v2, 16);
                Long distance = Long.parseLong(v5, 16);
                Long kallilus = Long.parseLong(v8, 16);

                ret.put("step", step);
                ret.put("distance", distance);
                ret.put("kallilus", kallilus);
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * app实时步数图表切天返回：1a 01
     */
    public static boolean getSelectionStepCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            // Only the "1a 01" header is checked; no payload is parsed for this reply.
            if (splitdata[0].equals("1a") && splitdata[1].equals("01")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 历史详细步数判断： FC 1A 02 00
     */
    public static String getHistoryStepCountCommand() {
        String str = "FC 1A 02 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getHistoryStepCountCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("1a") && splitdata[1].equals("02")) {
                ret = true;
            }

        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 1a 02（返回）：历史记录条数
     */
    public static int getHistoryStepCountCommandReturnInfo(String serviceData) {
        // Returns 0 both when the header does not match and when the reply is malformed, so the
        // result alone cannot tell these apart from zero records.
        int ret = 0;
        Map ret1 = new TreeMap();

        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("1a") && splitdata[1].equals("02")) {
                //总条数为三个字节的前12位
                String v2 = splitdata[2];
                String v3 = splitdata[3];
                String v4 = splitdata[4];
                int k0 = Integer.parseInt(v2, 16);
                int k1 = Integer.parseInt(v3, 16);
                int k2 = Integer.parseInt(v4, 16);

                String c0 = Integer.toBinaryString(k0);
                // Padding each byte to eight bits keeps the bit positions aligned when the three
                // bytes are joined; substring(0, 8) leaves an eight-bit string unchanged.
                c0 = addZeroForNum(c0, 8).substring(0, 8);

                String c1 = Integer.toBinaryString(k1);
                c1 = addZeroForNum(c1, 8).substring(0, 8);

                String c2 = Integer.toBinaryString(k2);
                c2 = addZeroForNum(c2, 8).substring(0, 8);

                String c = c0 + c1 + c2;

                char[] cv = new char[12];
                // Only the first 12 of the 24 bits form the count. For "01 23 45" the bits are
                // 00000001 00100011 …, and the first 12 bits, 000000010010, parse to 18.
                c.getChars(0, 12, cv, 0);
                c = new String(cv);
                int count = Integer.valueOf(c, 2);

                ret = count;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * Left-pads str with '0' until it reaches strLength, so ("101", 8) gives "00000101". Input
     * that is already that long or longer comes back unchanged.
     */
    public static String addZeroForNum(String str, int strLength) {

        int strLen = str.length();

        if (strLen < strLength) {

            while (strLen < strLength) {
                StringBuffer sb = new StringBuffer();
                sb.append("0").append(str);// 左补0
                str = sb.toString();
                strLen = str.length();
            }
        }
        return str;
    }

    /**
     * app请求读取一条历史步数记录：FC 1A 04 00
     */
    public static String getHistoryStepCommand() {
        String str = "FC 1A 04 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getHistoryStepCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("1a") && splitdata[1].equals("04")) {
                // If tokens 2–4, which hold the packed count and index, are all "00", the result
                // is false; any other value after "1a 04" gives true.
                if (splitdata[2].equals("00") && splitdata[3].equals("00") && splitdata[4].equals("00")) {

                } else {
                    ret = true;
                }

            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 1a 04（返回）
     *
     * @param serviceData
     */
    public static Map getHistoryStepCommandReturnInfo(String serviceData) {
        // Keys are put block by block, so if a later field fails, the keys already stored (count
        // and i, for example) stay and the partial map is returned.
        Map ret = new TreeMap();

        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("1a") && splitdata[1].equals("04")) {
                //条数，当前第几条
                {
                    String v2 = splitdata[2];
                    String v3 = splitdata[3];
                    String v4 = splitdata[4];
                    int k0 = Integer.parseInt(v2, 16);
                    int k1 = Integer.parseInt(v3, 16);
                    int k2 = Integer.parseInt(v4, 16);

                    String c0 = Integer.toBinaryString(k0);
                    c0 = addZeroForNum(c0, 8).substring(0, 8);

                    String c1 = Integer.toBinaryString(k1);
                    c1 = addZeroForNum(c1, 8).substring(0, 8);

                    String c2 = Integer.toBinaryString(k2);
                    c2 = addZeroForNum(c2, 8).substring(0, 8);

                    String c = c0 + c1 + c2;

                    // The 24 bits split into two 12-bit numbers, count first and index second. "00
                    // 30 05" gives 000000000011 = 3 and 000000000101 = 5.
                    char[] cv0 = new char[12];
                    char[] cv1 = new char[12];
                    c.getChars(0, 12, cv0, 0);
                    c.getChars(12, 24, cv1, 0);

                    int count = Integer.valueOf(new String(cv0), 2);
                    int i = Integer.valueOf(new String(cv1), 2);

                    ret.put("count", count);
                    ret.put("i", i);
                }

                //步数、距离、卡路里热量
                {
                    // These are three-byte big-endian fields at tokens 5–7, 8–10 and 11–13. Here
                    // tokens 8–10 are stored as kallilus and 11–13 as distance, the opposite order
                    // to the real-time step reply.
                    String v3 = splitdata[5] + splitdata[6] + splitdata[7];
                    String v4 = splitdata[8] + splitdata[9] + splitdata[10];
                    String v5 = splitdata[11] + splitdata[12] + splitdata[13];
                    Long step = Long.parseLong(v3, 16);
                    Long distance = Long.parseLong(v5, 16);
                    Long kallilus = Long.parseLong(v4, 16);

                    ret.put("step", step);
                    ret.put("distance", distance);
                    ret.put("kallilus", kallilus);
                }

                //开始时间（秒）和时长（分钟）
                {
                    String v6 = splitdata[14] + splitdata[15] + splitdata[16] + splitdata[17];
                    // Tokens 14–17 are a four-byte count of seconds; multiplying by 1000 gives the
                    // milliseconds that formatUtcMillis takes.
                    Long timelong = Long.parseLong(v6, 16);
                    Long time = timelong * 1000;

                    String date = DateUtils.formatUtcMillis(time);

                    ret.put("startDate", date);

                    String v7 = splitdata[18];
                    // Token 18 is a duration in minutes, read as hex, and added to the re-parsed
                    // start time to produce endDate.
                    int mins = Integer.parseInt(v7, 16);

                    String enddate = DateUtils.addMinutes(DateUtils.parseDateTime(date), mins);
                    enddate = DateUtils.convertShortToDateTime(enddate);
                    ret.put("endDate", enddate);
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 手环睡眠提醒返回：0c 00 00
     */
    public static boolean getSleepUpCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            // Returns true only for the exact three-token prefix "0c 00 00".
            if (splitdata[0].equals("0c") && splitdata[1].equals("00") && splitdata[2].equals("00")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 获取总睡眠数据  FC 23 01 00
     */
    public static String getSumSleepCommand() {
        String str = "FC 23 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    //返回： 23 01（接收成功）
    public static boolean getSumSleepCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("23") && splitdata[1].equals("01")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 0x23(返回)
     *
     * @param serviceData
     */
    public static Map getSumSleepCommandReturnInfo(String serviceData) {
        // Each field is put as soon as it is read, so a reply that is cut short keeps the keys
        // read before the failure.
        Map ret = new TreeMap();

        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("23") && splitdata[1].equals("01")) {
                //开始时间、结束时间（秒），以及各项睡眠分钟数
                {

                    // The start and end times are four-byte big-endian second counts, turned into
                    // milliseconds before formatting, the same way as in the step history record.
                    String v2 = splitdata[2] + splitdata[3] + splitdata[4] + splitdata[5];

                    Long value = Long.parseLong(v2, 16);
                    Long time = value * 1000;

                    String startDate = DateUtils.formatUtcMillis(time);

                    ret.put("startDate", startDate);
                }

                {
                    String v2 = splitdata[6] + splitdata[7] + splitdata[8] + splitdata[9];
                    Long value = Long.parseLong(v2, 16);
                    Long time = value * 1000;

                    String endDate = DateUtils.formatUtcMillis(time);

                    ret.put("endDate", endDate);
                }

                {
                    // The four sleep totals are two-byte big-endian values, so "01 e0" becomes
                    // "01e0", which parses to 480.
                    String v2 = splitdata[10] + splitdata[11];

                    Long value = Long.parseLong(v2, 16);
                    ret.put("sum", value);
                }

                {
                    String v2 = splitdata[12] + splitdata[13];

                    Long value = Long.parseLong(v2, 16);
                    ret.put("deep", value);
                }

                {
                    String v2 = splitdata[14] + splitdata[15];

                    Long value = Long.parseLong(v2, 16);
                    ret.put("qian", value);
                }
                {
                    String v2 = splitdata[16] + splitdata[17];

                    Long value = Long.parseLong(v2, 16);
                    ret.put("week", value);
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 获取睡眠段数   FC 0C 02 00
     */
    public static String getCountSleepCommand() {
        String str = "FC 0C 02 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getCountSleepCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("0c") && splitdata[1].equals("02")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 0c 02 数据返回：睡眠段数
     *
     * @param serviceData
     */
    public static int getCountSleepCommandReturnInfo(String serviceData) {
        // Token 2 is a single hex byte, so the count ranges from 0 to 255. A mismatched or
        // malformed reply also returns 0.
        int ret = 0;
        Map ret1 = new TreeMap();

        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("0c") && splitdata[1].equals("02")) {
                {
                    String count = splitdata[2];
                    ret = Integer.parseInt(count, 16);
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 获取睡眠段数/详细  FC 0C 01 00
     */
    public static String getHistorySleepCommand() {
        String str = "FC 0C 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getHistorySleepCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("0c") && splitdata[1].equals("01")) {
                // A count token of "00" returns false even when the header matches.
                if (!splitdata[2].equals("00")) {
                    ret = true;
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    /**
     * 0c 01 数据返回：条数、当前第几条、开始时间、结束时间、CN、类型
     *
     * @param serviceData
     */
    public static Map getHistorySleepCommandReturnInfo(String serviceData) {
        Map ret = new TreeMap();

        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("0c") && splitdata[1].equals("01")) {
                {
                    String count = splitdata[2];
                    String i = splitdata[3];

                    // Here count and index are single hex bytes each, unlike the 12-bit fields
                    // packed into three bytes in the step history reply.
                    int count0 = Integer.parseInt(count, 16);
                    int i0 = Integer.parseInt(i, 16);

                    ret.put("count", count0);
                    ret.put("i", i0);
                }

                {
                    // The five date tokens are joined as raw text, not parsed as hex, and passed
                    // unchanged to convertShortToDateTime.
                    String startDate = splitdata[4] + splitdata[5] + splitdata[6] + splitdata[7] + splitdata[8];
                    startDate = DateUtils.convertShortToDateTime(startDate);
                    ret.put("startDate", startDate);
                }

                {
                    String endDate = splitdata[9] + splitdata[10] + splitdata[11] + splitdata[12] + splitdata[13];
                    endDate = DateUtils.convertShortToDateTime(endDate);
                    ret.put("endDate", endDate);

                }

                {
                    String v2 = splitdata[14] + splitdata[15];
                    // CN is a two-byte big-endian hex value; type, below it, is a single hex byte.
                    int CN = Integer.parseInt(v2, 16);
                    ret.put("CN", CN);
                }

                {
                    String type = splitdata[16];
                    int type0 = Integer.parseInt(type, 16);
                    ret.put("type", type0);
                }
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }


    /**
     * Lock开始
     * FindBand int（手环查找是否开启）
     * LoseBand int（手环掉线是否提醒）
     * IsAutoSleep int（是否开启自动睡眠）
     * 三个字符串参数均为 "xx:xx" 形式，按 ":" 拆成两个字节
     *
     * @param lastName
     * @param phoneName
     * @param pwd
     */
    public static String getLockCommand(String lastName, String phoneName, String pwd, int findBand, int loseBand, int isAutoSleep) {

        // Each switch flag maps 0 to "02" and any other value to "01".
        String v0 = findBand == 0 ? "02" : "01";
        String v1 = loseBand == 0 ? "02" : "01";
        String v2 = isAutoSleep == 0 ? "02" : "01";
        // Each "xx:xx" argument is split on ":" and its two halves go in verbatim as two tokens,
        // so "12:34" supplies "12" and "34". An argument without ":" throws
        // ArrayIndexOutOfBoundsException and a null argument throws NullPointerException; nothing
        // here catches either, so both reach the caller.
        String command = String.format("FC 01 00 %s %s %s 02 02 %s %s %s %s %s %s 00 00 00 00 00 00",
                v0, v1, v2, lastName.split(":")[0], lastName.split(":")[1], phoneName.split(":")[0],
                phoneName.split(":")[1], pwd.split(":")[0], pwd.split(":")[1]);
        command = command.replaceAll(" ", "");
        return command;
    }

    public static boolean getLockCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            // Accepts any reply whose first two tokens are "01 00".
            if (splitdata[0].equals("01") && splitdata[1].equals("00")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    //来电提醒：FC 08 00
    public static String getPhoneCommand() {
        String str = "FC 08 00 SS 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getPhoneCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("08") && splitdata[1].equals("00")) {

                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    //重置手环：FC 0F 0B
    public static String getResetCommand() {
        String str = "FC 0F 0B 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getResetCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            // The reset reply must be the lowercase pair "0f 0b"; an uppercase "0F 0B" would not
            // match.
            if (splitdata[0].equals("0f") && splitdata[1].equals("0b")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    //清除步数：FC 04 00
    public static String getClearStepCommand() {
        String str = "FC 04 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    public static boolean getClearStepCommandReturnBoolean(String serviceData) {
        boolean ret = false;
        try {
            String[] splitdata = serviceData.split(" ");
            if (splitdata[0].equals("04") && splitdata[1].equals("00")) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return ret;
    }

    //设置目标步数：FC 07 01，固定为 0x002710
    public static String getSetStepCommand() {
        // The target is fixed in the literal; getSetStepCommandV2 builds the same frame for any
        // step value.
        String str = "FC 07 01 00 27 10 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        str = str.replaceAll(" ", "");
        return str;
    }

    //设置目标步数：FC 07 01，步数转为三字节十六进制
    public static String getSetStepCommandV2(String step) {
        // The decimal step string is converted to hex before padding, so "10000" gives "2710",
        // which padLeftWithZeros is asked to widen to the six characters of a three-byte field. A
        // non-numeric step throws NumberFormatException to the caller.
        String str = String.format("FC 07 01 %s 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                StringUtils.padLeftWithZeros(Long.toHexString(Long.parseLong(step)), 6));
        str = str.replaceAll(" ", "");
        return str;
    }

    //用户信息：FC 06
    public static String getUserInfoCommand(int weight, int height, String sex, int age) {
        // Each value fills one byte, zero-padded: 5 becomes "05". sex is inserted verbatim.
        String str = String.format("FC 06 %s %s %s %s 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                StringUtils.padLeftWithZeros(Integer.toHexString(weight), 2),
                StringUtils.padLeftWithZeros(Integer.toHexString(height), 2), sex,
                StringUtils.padLeftWithZeros(Integer.toHexString(age), 2));
        str = str.replaceAll(" ", "");
        return str;
    }

    /**
     * Converts each decimal digit to its own 4-bit binary string and joins them, returning bit
     * characters rather than bytes. For example, "29" gives "0010" + "1001" = "00101001". An empty
     * input gives "", and a non-digit character throws NumberFormatException.
     */
    public static String DecimaltoBcd(String bcdStr) {

        String BCDStr = "";

        for (int i = 0; i < bcdStr.length(); i++) {
            int ch = Integer.parseInt(bcdStr.charAt(i) + "");
            String str = Integer.toBinaryString(ch);
//左补0
            int btc = 4 - str.length();

            for (int n = 0; n < btc; n++) {
                str = "0" + str;
            }

            BCDStr = BCDStr + str;
        }

        return BCDStr;
    }
}
