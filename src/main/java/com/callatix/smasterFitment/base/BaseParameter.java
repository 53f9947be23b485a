/*
 * Holds app-wide settings and shared state in static fields: ports, device IDs, command strings,
 * database and table names, socket timing, and a few flags and counters. The final fields are
 * constants. The others, such as HEATER_ID, OPEN, isOnLine and number, can be reassigned by any
 * code, and every later reader sees the new value.
 */
package com.callatix.smasterFitment.base;

import java.util.ArrayList;
import java.util.List;

public class BaseParameter {
    //网络容器
    public static List<String> listIp = new ArrayList<String>();

    public static final int DEFAULT_PORT=988;
    public static final int DEFAULT_SOCKET_PORT=8080;
    //加热棒设备ID
    public static  String HEATER_ID="MT7681882B002326";
    //净水器
    public static  String PURIFY_ID = "MT7681882B002327";
    //查询酸奶机
    public static  String QUER_YOGHOURT = "a102880076aa";
    //协议头 aa
    public static final String pacageHead_PUR = "aa";
    //协议尾 44
    public static final String pacageEnd_PUR = "44";

    //协议头 aa
    public static final String pacageHead_HEAT = "aa";
    //包长度
    public static final int pacageLength = 36;
    //查询加热棒指令
    public static String QUER_HEATER = "BB010100000000000000FE44";
    //开启热负荷指令
    public static String OPEN = "BB020100000000000000FD44";

    //关闭热负荷指令
    public static String CLOSE = "BB020000000000000000FE44";

    //命令长度
    public static final int LEN_COMMAN_REQUEST_PUR = 2;
    public static final int LEN_COMMAN_REQUEST_HEATER = 22;

    //处理数据库
    public static String DB_NAME = "fitment.db";
    /**
     * DB_NAME and TABLE_NAME are not final, so code that changes them at runtime changes which
     * database file and table later readers use.
     */
    public static String TABLE_NAME = "ssidInfo";

    //创建socket
    public static String SOCKET_SERVER = "";

    //socket睡眠秒数
    public static final int SOCKET_SLEEP_SECOND = 3;

    public static boolean isData = false;

    //MCU编号
    public static String McuNumber = "00";

    //是否重复登录
    public static boolean isOnLine = false;

    //Socket接口返回时间
    public static final int SOCKET_READ_TIMOUT = 5000;

    //绑定次数
    public static int number = 0;

}
