/*
 * Names the database tables and columns for saved devices and WiFi entries as non-final static
 * strings.
 */
package com.callatix.smasterFitment.utl;

/**
 * 数据库实体类
 */

public class TableObject {


    public static String DEVICE_TABLE_NAME ="deviceInfo";//设备连接状态表名


    public static String DEVICE_ID = "_id";//设备连接状态的字段__id

    public static String DEVICE_NAME = "name";//设备名称

    public static String DEVICE_PORT = "port";//设备端口

    public static String PASSWORD = "password";//密码

    public static String DEVICE_TYPE = "type";//设备类型

    public static String USERNAME = "username";//用户名

    public static String DEVICE_URL = "url";//设备地址

    public static String SSID_TABLE_NAME ="ssidInfo";//WiFi信息表名


    /**
     * SSID_ID and SSID_PWD reuse "_id" and "password" from the device table, so each name refers
     * to whichever table a query targets.
     */
    public static String SSID_ID = "_id";//WiFi信息的字段__id

    public static String SSID_PWD = "password";//密码

}
