/*
 * Holds the app's shared values in static fields: intent and broadcast action names, extra keys,
 * numeric status and request codes, database names and fixed command strings. Most fields are
 * final, but the rest are plain static variables that any code can reassign without locking.
 * String fields with literal initializers are compile-time constants and get inlined into callers.
 * The broadcast names near the end are built from the package name when the class first
 * initializes.
 */
package com.callatix.smasterFitment.utl;

import example.MyApp;

public class BaseVolume {

    /**
     * Six fixed command strings in hex-digit text. As final literals they are copied into each
     * calling class at compile time, so changing one means rebuilding those classes.
     */
    public static final String ControlDeviceOpen  = "aa0a010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb";
    public static final String ControlDeviceClose = "aa0a000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000abb";
    public static final String QueryDeviceState   = "aa0b000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000bbb";
    public static final String QueryNowTime       = "aa030000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000003bb";
    public static final String QueryFiveTimer     = "aa050000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000005bb";
    public static final String QueryAutoTimer     = "aa0c000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000cbb";




    public static final String STATUS = "status";
    public static final String OFFLINE = "offline";
    /**
     * The device status codes 1, 2 and -1 are distinct from each other. The socket states below
     * reuse 1 and 2, though, so an int alone does not show which of the two sets it came from.
     */
    public static final int DEVICE_NOT_LINE = 2;
    public static final int DEVICE_ON_LINE  = 1;
    public static final int DEVICE_NOT_ACTIVE  = -1;

    /**
     * Not final: any code may overwrite these at runtime. Because the fields are not volatile,
     * readers on other threads get no visibility guarantee for the new value.
     */
    public static String PRODUCTID = "YOUR_PRODUCT_ID" ;
    public static String PRODUCTPWD = "YOUR_PRODUCT_PWD" ;
    public static final int TIMEOUT = 10;


    public static final String APP_NAME = "APP_NAME";
    public static final String APP_USER = "APP_USER";
    public static final String APP_PWD = "APP_PWD";
    public static final String APP_PORTRAIT = "APP_PORTRAIT";

    public static final String ERROR_CODE = "ERROR_CODE";

    /**
     * Non-final IPv4 strings, so they can be replaced at runtime; a value copied into a local
     * before the change keeps the old address.
     */
    public static String ID_HEATER = "192.168.2.105" ;//控氢机
    public static String ID_PURIFY = "192.168.2.107" ;//杯净机


    // 存入Socket连接状态为上线
    public static final int SOCKET_STATE_ONLINE = 1;
    // 存入Socket连接状态为下线
    public static final int SOCKET_STATE_OFFLINE = 2;



    public static final String KEY = "key";


    /**
     * Unassigned static booleans start out false until some code sets them.
     */
    public static boolean isAutoFind ;
    public static boolean isOnline  ;



    /**
     * 开始验证的标识
     */
    public static final int STOP = 333;

    /***wifi*****/
    public static String IS_AUTH_LOGIN = "IS_AUTH_LOGIN";
    //服务端设备ssid WiFi热点广播信号 名称
    public static String SSID = "";
    public static String PSWD = "";

    /**
     * mAuthMode starts at 0 and mAuthString at null until assigned, so readers must handle null
     * before the string is set.
     */
    public static byte mAuthMode ;
    public static String mAuthString ;

    /**
     * Non-final and holding -99, so any reassignment is seen by every later reader of the field.
     */
    public static int NOT_GROUP = -99;

    /**
     * These action names have no package prefix, unlike the BROADCAST_RECVPIPE group that is built
     * from PACKAGE_NAME further down.
     */
    public static final String BROADCAST_CLOUD_DISCONNECT = "clouddisconnect";
    public static final String BROADCAST_LOCAL_DISCONNECT = "localdisconnect";
    public static final String BROADCAST_ON_LOGIN = "onLogin";
    public static final String BROADCAST_ON_START = "onStart";



    /**注册 登录 忘记密码 修改 密码 修改名称**/

    //本地数据库
    public static final String DB_NAME	= "device.db";

    //注册用户名密码
    public static final String REGISTER_USER = "REGISTER_USER";

    //注册成功
    public static final String REGISTER_SUCCESS = "REGISTER_SUCCESS";

    //注册失败
    public static final String REGISTER_ERROR = "REGISTER_ERROR";

    //登录用户名密码
    public static final String LOGIN_USER = "LOGIN_USER";

    //登录成功
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";

    //登录失败
    public static final String LOGIN_ERROR = "LOGIN_ERROR";
    //退出登录
    public static final String LOG_OUT = "LOG_OUT";

    //忘记密码
    public static final String FORGOT_PWD = "FORGOT_PWD";

    //忘记密码修改成功
    public static final String FORGOT_SUCCESS = "FORGOT_SUCCESS";

    //忘记密码修改失败
    public static final String FORGOT_ERROR = "FORGOT_ERROR";

    //旧密码
    public static final String OLD_PWD = "OLD_PWD";

    //新密码
    public static final String NEW_PWD = "NEW_PWD";

    //修改密码
    public static final String UPDATE_PWD = "UPDATE_PWD";

    //修改名称
    public static final String UPDATE_NAME = "UPDATE_NAME";

    //修改头像
    public static final String PORTRAIT_SUCCESS = "PORTRAIT_SUCCESS";

    //服务器端错误提示
    public static final String SEND_ERROR = "SEND_ERROR";

    /**设备设置 分享 设置密码 修改资料**/

    //切换账号
    public static final String CHANGE_USER = "CHANGE_USER";

    //修改密码标识
    public static final String SET_DEVICE_PWD = "SET_DEVICE_PWD";

    /**
     * 获取设备列表
     * 更新设备列表
     * 更新设备状态
     */
    public static final String DEVICE_LIST = "deviceList";
    public static final String UPDATE_ACTION_DEVICELIST = "UPDATE_ACTION_DEVICELIST";
    public static final String UPDATE_DEVICE_STATE = "UPDATE_DEVICE_STATE";

    public static final String WEEKCHECK = "WEEKCHECK";
    //工作次数
    public static final String WORKNUMBER = "WORKNUMBER";

    /**
     * These two keys are not final, unlike WORKNUMBER above, so their values can change at runtime
     * and are not inlined into callers.
     */
    public static String WORK_NUMBER = "WORK_NUMBER";
    public static String WORK_WEEK = "WORK_WEEK";

    //改变设备列表集合
    public static final String CHANGE_DEVICE_LIST = "CHANGE_DEVICE_LIST";

    //获取设备列表集合
    public static final String GET_DEVICELIST_OK = "GET_DEVICELIST_OK";

    //APP和设备连接没有异常
    public static final String CONNECTION_KO = "CONNECTION_KO";

    //查询用户信息
    public static final String GET_USERINFO = "GET_USERINFO";

    //修改用户名
    public static final String UPDATE_USER_NAME = "UPDATE_USER_NAME";

    //修改用户密码
    public static final String UPDATE_USER_PWD = "UPDATE_USER_PWD";

    //开机运行最多三次有上限，如果三次都连接失败 则提示一个错误提示
    public static final String USER_NOT_LINE = "USER_NOT_LINE";

    /**二维码 添加设备**/

    //添加设备
    public static final String ADD_DEVICE = "ADD_DEVICE";

    //请求连接 传输的数据集合
    public static final String DEVICE_PUR_DATA = "DEVICE_PUR_DATA";

    //设备添加请求码
    public static final int REQUEST_CODE = 101;
    //注册组复用的页面配网
    public static final int REG_GREQUEST_CODE = 110;

    /**
     * The request-style codes 101, 110, 3, -1, 0, 111, 220 and 222 are all distinct from each
     * other. RESULT still equals DEVICE_NOT_ACTIVE (-1), and LOGIN equals DEVICE_CONNECTING (0).
     */
    public static final int CONNECT_DEVICE = 3;
    //设备添加结果码
    public static final int RESULT = -1;

    //设备请求码
    public static final int LOGIN = 0;

    public static final int FIND_DEVICE = 111;

    //设备添加请求码
    public static final int SCANNIN_GREQUEST_CODE = 220;

    //设备添加请求码
    public static final int CONFIG_DEVICE = 222;

    //taskAction  初始化
    public static final String INIT_DEVICE = "INIT_DEVICE";

    //binderAction  添加设备
    public static final String DEVICE_ADD_ACTION = "DEVICE_ADD_ACTION";

    //binderAction  删除绑定关系
    public static final String DELETE_BINDRELATION = "DELETE_BINDRELATION";

    //删除设备提示
    public static final String BROADCAST_DEVICE_STATUE = "BROADCAST_DEVICE_STATUE";

    // 绑定Service时的BinderAction
    public static final String DEVICE_STATE_ACTION = "DEVICE_STATE_ACTION";

    /**
     * 密码错误状态
     */
    public static final String BROADCAST_DEVICE_PWD_ERROR = "BROADCAST_DEVICE_PWD_ERROR";
    /**
     * 发送指令时发送的广播
     */
    public  static final String COMMAND_DEVICE = "COMMAND_DEVICE";
    /**
     * 设备状态已经发生变化
     */
    public static final String DEVICE_STATUE = "DEVICE_STATUE";
    /**
     * 控制设备命令
     */
    public static final String CONTROL_DEVICE = "CONTROL_DEVICE";

    //taskAction  控制设备
    public static final String SOCKET_STATE = "SOCKET_STATE";

    //taskAction  获取设备列表
    public static final String GET_DEVICELIST = "GET_DEVICELIST";

    //taskAction  重连
    public static final String RECONNECTION = "RECONNECTION";
    public static final String RECONNECTION_STOP = "RECONNECTION_STOP";

    //taskAction  sendErrorReconnection
    public static final String Send_ERROR_RECONNECTION = "Send_ERROR_RECONNECTION";

    //设备结果数据
    public static final String RESULT_DATA = "RESULT_DATA";

    //发现设备
    public static final int DEVICE_CONNECTING = 0;

    /**
     * FAULT, COMMAND_RECIVICE and COMMAND_NOT hold 12, 88 and 99, and none of these values appears
     * in any other int field of this class.
     */
    public static final int FAULT = 12;



    public static final int COMMAND_RECIVICE = 88;

    public static final int COMMAND_NOT = 99;

    //发现设备 获取到的设备对象
    public static final String RESULT_XDEVICE = "RESULT_XDEVICE";

    /**
     * Read from MyApp while BaseVolume initializes. The first access to any non-constant static
     * field, such as PRODUCTID, therefore runs MyApp.getApp(). If that call throws, initialization
     * fails and every later use of the class throws NoClassDefFoundError.
     */
    public static final String PACKAGE_NAME  = MyApp.getApp().getPackageName();

    /**
     * Built by concatenation during class initialization, so these are not compile-time constants.
     * For a package name p, the value here is p + ".recv-pipe" with "lan" appended. RecvPipe and
     * the two _GOOD names below carry no prefix.
     */
    public static final String BROADCAST_RECVPIPE_LAN = PACKAGE_NAME + ".recv-pipelan"; // 接收入口
    public static final String BROADCAST_RECVPIPE  = PACKAGE_NAME + ".recv-pipe"; // 接收入口
    public static final String RecvPipe  = "recv-pipe"; // 接收入口
    public static final String BROADCAST_DEVICE_CHANGED = PACKAGE_NAME + ".device-changed";
    public static final String BROADCAST_DEVICE_SYNC = PACKAGE_NAME + ".device-sync";
    public static final String BROADCAST_RECVPIPE_GOOD = "BROADCAST_RECVPIPE_GOOD";// 接收入口
    public static final String BROADCAST_RECVPIPE_LAN_GOOD = "BROADCAST_RECVPIPE_LAN_GOOD"; // 接收入口
    public static final String BROADCAST_CODE = "broadcast-code";

    //控氢机渲染
    public static final String UPDATE_ACTION_GROUPLIST = "UPDATE_ACTION_GROUPLIST";

    //指定设备开关机
    public static final String DEVICE_PUR = "DEVICE_PUR";
    //添加组 渲染界面
    public static final String UPDATE_ACTION_ADD_GROUP = "UPDATE_ACTION_ADD_GROUP";


    public static final String YAN_START = "YAN_START";

    public static final String SHOW_MENU_VIEW_TAG_LIST = "SHOW_MENU_VIEW_TAG_LIST";
    public static final String SHOW_MENU_VIEW_TAG = "SHOW_MENU_VIEW_TAG";

    public static String GOTO_CONTROL = "GOTO_CONTROL";
    public static final String UPDATA_DEVICE_WORK_TIME = "UPDATA_DEVICE_WORK_TIME";

    /**
     * Defaults to 0 until code assigns it, and it is shared across the whole process.
     */
    public static int READ_PWD_NUMBER;

    public static final String DEVICE_MAC = "DEVICE_MAC";
    /**
     * This value is "DEVICE_NAME", not the "name" column held in TableObject.DEVICE_NAME, so the
     * two are not interchangeable.
     */
    public static final String DEVICE_NAME = "DEVICE_NAME";


//-------------------------------------------------杯净机和控氢机------------------------------------------------------

    public static final String INTENT_SOCKET_ID = "INTENT_SOCKET_ID";
    public static final String INTENT_SOCKET_NAME = "INTENT_SOCKET_NAME";
    public static final String INTENT_STOP = "INTENT_STOP";
    public static final String GROUPID = "GROUPID";

    //设备连接状态
    public static final String DEVICE = "device";
    //设备绑定状态
    public static final String TYPE = "type";
    //上一次链接的sid
    public static final String DATA = "data";





}
