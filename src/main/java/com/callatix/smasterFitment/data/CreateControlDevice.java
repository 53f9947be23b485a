package com.callatix.smasterFitment.data;

import android.text.format.Time;

import java.util.List;

/**
 * 设备控温、亮灯等操作类
 */
public class CreateControlDevice {


    /**
     * 创建白、蓝、夜蓝三路彩灯的控制指令
     * @param white 白色灯亮度
     * @param blue 蓝色灯亮度
     * @param nightBlue 夜间蓝色灯亮度
     * @return 16进制的控制字符串
     */
    public static String ControlLightColor(int white, int blue, int nightBlue) {
        // Every frame is 80 bytes: "aa" start, a command byte, a payload zero-padded up to byte
        // 78, a checksum and the "bb" end. white, blue and nightBlue must be 0–255 so each adds
        // exactly two hex digits.
        String instruct = "aa01"; //指令开始的数据位
        //亮度
        String ColorWhite = Integer.toHexString(white);  //白色灯
        String ColorBlue = Integer.toHexString(blue);  //蓝色灯
        String ColorNightBlue = Integer.toHexString(nightBlue);  //夜间蓝色灯

        // A single hex digit is padded to two, so 5 becomes "05".
        ColorWhite = (ColorWhite.length() < 2) ? "0" + ColorWhite : ColorWhite;
        ColorBlue = (ColorBlue.length() < 2) ? "0" + ColorBlue : ColorBlue;
        ColorNightBlue = (ColorNightBlue.length() < 2) ? "0" + ColorNightBlue : ColorNightBlue;
        //拼接指令
        instruct += ColorWhite + ColorBlue + ColorNightBlue;
        //剩余补零
        for (int i = 5; i < 78; i++) {
            // The payload ends at byte 5 (2 header bytes + 3 colour bytes), so 73 zero bytes fill
            // it to 78.
            instruct += "00";
        }
        //计算校验和
        String CheckCode = getCheckCode(instruct.substring(2));
        // The checksum skips the leading "aa" start byte but includes the command byte and every
        // payload byte.
        instruct += CheckCode + "bb"; //指令结束的数据位
        return instruct;
    }

    /**
     * 创建彩灯的更新时间指令

     * @return 16进制的控制字符串
     */
    public static String ControlLightUpdateTime() {

        Time time = new Time();
        time.setToNow();
        // The year is sent as years since 2000 so that it fits in one byte.
        String instruct = "aa02"; //指令开始的数据位
        //时间转码
        int year = time.year - 2000;
        // Time.month counts from 0, hence the +1.
        int month = time.month + 1;
        int day = time.monthDay;
        int h = time.hour;
        int m = time.minute;
        int s = time.second;
        // Time.weekDay runs 0–6, with 0 for Sunday.
        int week = time.weekDay;
        //数据进制转换
        String date = Integer.toHexString(day);    //日期
        String Month = Integer.toHexString(month); //月
        String Week = Integer.toHexString(week);   //星期
        String Year = Integer.toHexString(year);   //年
        String Hour = Integer.toHexString(h);    //时
        String Minute = Integer.toHexString(m);  //分
        String Second = Integer.toHexString(s);  //秒

        //0补齐
        Hour = Hour.length() < 2 ? "0" + Hour : Hour;
        Minute = Minute.length() < 2 ? "0" + Minute : Minute;
        Second = Second.length() < 2 ? "0" + Second : Second;

        Year = Year.length() < 2 ? "0" + Year : Year;
        Month = Month.length() < 2 ? "0" + Month : Month;
        Week = Week.length() < 2 ? "0" + Week : Week;
        date = date.length() < 2 ? "0" + date : date;

        //拼接指令
        instruct += Second + Minute + Hour + date + Month + Week + Year;

        //剩余补零
        for (int i = 9; i < 78; i++) {
            // The 2 header bytes plus seven one-byte fields end at byte 9. The fields go second
            // first, year last.
            instruct += "00";
        }

        //计算校验和
        String CheckCode = getCheckCode(instruct.substring(2));
        instruct += CheckCode + "bb"; //指令结束的数据位
        return instruct;
    }

    /**
     * 创建彩灯的工作模式指令
     * @param type 彩灯模式值
     * @return 16进制的控制字符串
     */
    public static String ControlLightWorkMode(String type) {
        String instruct = "aa07"; //指令开始的数据位
        //拼接指令
        instruct += type;
        //剩余补零
        for (int i = 3; i < 78; i++) {
            // type must be exactly two hex digits, because padding starts at byte 3 on the
            // assumption of one payload byte.
            instruct += "00";
        }
        //计算校验和
        String CheckCode = getCheckCode(instruct.substring(2));
        instruct += CheckCode + "bb"; //指令结束的数据位
        return instruct;
    }

    /**
     * 创建设置彩灯的自动模式
     * @param data  保存24小时的数据
     * @param hour 当前设置的时间
     * @param id 哪种亮度（白色、蓝色、夜间蓝色）
     * @param value 亮度值
     * @return 16进制的控制字符串
     */
    public static String ControlLightAutoTimer(List<TimerInfoCache> data, int hour, int id, int value){
        // data needs at least 24 entries, one per hour, and each light value must already be 0–255
        // (not the -1 default) so every hour adds three bytes. Only the entry at index hour takes
        // value, and only for id 1, 2 or 3. Other ids change nothing, and data itself is never
        // modified.
        String instruct = "aa08"; //指令开始的数据位

        for (int i = 0; i < 24; i++) {
            int white = data.get(i).getWhiteLight();
            int blue = data.get(i).getBlueLight();
            int nightBlue = data.get(i).getNightBlueLight();
            if (i == hour) {
                switch (id) {
                    case 1:  //白色灯
                        white = value;
                        break;
                    case 2:  //蓝色灯
                        blue = value;
                        break;
                    case 3:  //夜间蓝色灯
                        nightBlue = value;
                        break;
                }
            }
            String ColorWhite = Integer.toHexString(white);  //白色
            String ColorBlue = Integer.toHexString(blue);  //蓝色灯
            String ColorNightBlue = Integer.toHexString(nightBlue);  //夜间蓝色灯

            ColorWhite = (ColorWhite.length() < 2) ? "0" + ColorWhite : ColorWhite;
            ColorBlue = (ColorBlue.length() < 2) ? "0" + ColorBlue : ColorBlue;
            ColorNightBlue = (ColorNightBlue.length() < 2) ? "0" + ColorNightBlue : ColorNightBlue;
            //拼接指令
            instruct += ColorWhite + ColorBlue + ColorNightBlue;
        }
        //剩余补零
        for (int i = instruct.length() / 2; i < 78; i++) {
            // 2 header bytes + 24 hours × 3 bytes = 74, so 4 zero bytes are added. Padding counts
            // from the actual length.
            instruct += "00";
        }
        //计算校验和
        String CheckCode = getCheckCode(instruct.substring(2));
        instruct += CheckCode + "bb"; //指令结束的数据位
        return instruct;
    }

    /**
     * 五组亮灯定时
     * @param group 组号
     * @param sh 开始小时
     * @param sm 开始分钟
     * @param white 白光亮度
     * @param blue 蓝光亮度
     * @param nightBlue 夜蓝光亮度
     * @param flag 启用状态 (00停用 01开启 02禁用)
     * @return 16进制的控制字符串
     */
    public static String ControlLightFiveTimer(int group, int sh, int sm, int white, int blue, int nightBlue, String flag) {
        // group is written as a decimal digit after "0", which forms one byte only for 0–9. flag
        // must be two hex digits, since padding starts at byte 9.
        String instruct = "aa04"; //指令开始的数据位
        //拼接指令
        String bianhao = "0" + group;
        String startHour = Integer.toHexString(sh);  //开始时间-时
        String startMinute = Integer.toHexString(sm);  //开始时间-分

        String whiteLight = Integer.toHexString(white);  //白光亮度
        String blueLight = Integer.toHexString(blue);  //蓝光亮度

        String nightBlueLight = Integer.toHexString(nightBlue);  //夜蓝光亮度

        startHour = (startHour.length() < 2) ? "0" + startHour : startHour;
        startMinute = (startMinute.length() < 2) ? "0" + startMinute : startMinute;
        whiteLight = (whiteLight.length() < 2) ? "0" + whiteLight : whiteLight;
        blueLight = (blueLight.length() < 2) ? "0" + blueLight : blueLight;
        nightBlueLight = (nightBlueLight.length() < 2) ? "0" + nightBlueLight : nightBlueLight;
        instruct += bianhao + flag + startHour + startMinute + whiteLight + blueLight + nightBlueLight;
        //剩余补零
        for (int i = 9; i < 78; i++) {
            instruct += "00";
        }

        //计算校验和
        String CheckCode = getCheckCode(instruct.substring(2));
        instruct += CheckCode + "bb"; //指令结束的数据位
        return instruct;
    }


    /**
     * 恢复默认模式
     */
    public static String ControlLightDefaultMode(String type) {
        String instruct = "aa09"; //指令开始的数据位

        // type must be one byte (two hex digits), because padding starts at byte 3.
        instruct+=type;

        //剩余补零
        for (int i = 3; i < 78; i++) {
            instruct += "00";
        }

        //计算校验和
        String CheckCode = getCheckCode(instruct.substring(2));
        instruct += CheckCode + "bb"; //指令结束的数据位
        return instruct;
    }


    /*
    计算校验和
     */
    private static String getCheckCode(String data) {
        // data must be an even-length hex string, since an odd length throws on the last pair. An
        // empty string yields "00". Example: bytes 01 ff 00 10 sum to 272, and 272 % 256 = 16 is
        // returned as "10".
        int i = 0;
        String checkcode;
        String data2 = data;

        //累计求和
        while (data2.length() > 0) {
            i += Integer.parseInt(data2.substring(0, 2), 16);
            data2 = data2.substring(2);
        }

        //这里与0xff相同
        if (i > 255) {
            // Only the low byte is sent. Sums up to 255 pass through unchanged.
            i = i % 256;
        }
        checkcode = Integer.toHexString(i);
        checkcode = (checkcode.length() < 2) ? "0" + checkcode : checkcode;
        return checkcode;
    }


}
