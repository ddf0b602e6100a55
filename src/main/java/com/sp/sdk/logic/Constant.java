/*
 * Holds the SDK's shared constants: relative server paths, full host URLs, broadcast action names,
 * and key names for stored preferences and configuration. Most members are final compile-time
 * constants. The base URLs, several page paths, TAG, JLibraryInit and sessionId are plain static
 * fields that any code in the process can overwrite. Their current value is therefore whatever was
 * last assigned, not necessarily the literal written here.
 */
package com.sp.sdk.logic;

public class Constant {
    public static final String ANTI_ADDICTION = "/user/center/anti_addiction";
    /**
     * BASE_BOX_DOWN_URL, BASE_BOX_HOME_URL, BASE_BOX_MSG_URL, BASE_MALL_HOME_URL and BASE_URL
     * start empty and are not final. Readers see an empty string until some code assigns a value,
     * and the latest assignment after that.
     */
    public static  String BASE_BOX_DOWN_URL ="";
    public static  String BASE_BOX_HOME_URL ="";
    public static String BASE_BOX_MSG_URL ="";
    /**
     * Unlike the empty BASE_ fields, BASE_BOX_URL and BASE_H5_URL start with a full
     * scheme-and-host value, which a later assignment can still replace.
     */
    public static String BASE_BOX_URL ="https://box.sdk-host.example";
    public static String BASE_H5_URL ="https://m.sdk-host.example";
    public static String BASE_MALL_HOME_URL ="";
    public static String BASE_URL ="";
    // 域名动态更新
    public static final String BCR_DOMAIN_UPDATE = "com.sp.domainupdate";
    
    public static final String BEHAVIOR_RECORD_LOGIN = "/user/behavior_record/login";
    public static final String BEHAVIOR_RECORD_LOOUT = "/user/behavior_record/logout";

    public static final String BINDING_PHONE = "/user/center/cellphone";
    public static final String BIND_CELLPHONE = "/user/phone/bind_cellphone";
    public static final int BIND_PHONE = 1;
    public static final int BIND_PHONE_CHANGE = 2;

    public static final String BOX_LOGIN = "/api/v1/login";
    public static final String BOX_PACKAGE_NAME = "com.sp.helper";
    public static final String BOX_REFRESH_TOKEN = "/api/v1/auth/refresh";
    public static final String BOX_SP_SESSION_LOGIN = "/api/v1/login/sp_session";

    public static final String CALLBACK_PAY_LOG = "/sdk/callback_pay_log";
    public static final String CHANGE_CELLPHONE = "/user/phone/change_cellphone";
    public static final String CHANGE_PASSWORD = "/user/center/edit_pass";
    /**
     * CHANNEL_SDK_PAY, CHANNEL_SDK_PAY_RESULT and PLATFORM_SDK_LOGIN end with a slash, so a value
     * appended to them becomes the last path segment without needing another separator.
     */
    public static final String CHANNEL_SDK_PAY = "/pay/open_auth/order/!/platform/";
    public static final String CHANNEL_SDK_PAY_RESULT = "/pay/open_auth/callback/!/platform/";
    public static final long CHECK_CODE_INSTANCE = 60000;
    public static final String CHECK_USER_PHONE_CAPTCHA = "/user/phone/check_user_phone_captcha";
    public static final String COMBINE_SDK_LOGIN = "/game/combine_sdk/login";
    public static final String COMBINE_SDK_PAY = "/game/combine_sdk/pay";

    public static String CUSTOMER_AGREEMENT ="err_page/agreement.html";
    public static String CUSTOMER_SERVICE ="/kefu/kefu.html?sdk\u003d3";

    public static final String DEVICE_ACTIVE = "/sdk/device_active";

    public static final String ENTER_GAME = "/sdk/enter_game";
    public static final String ENTER_LEVEL = "/reward/reward/game_level";
    public static final String ENTER_ROLE = "/reward/reward/create_role";
    public static String FIND_PASSWORD ="/getpass.php";
    public static String GAME_GIFT ="game_gift/card/list/game_id/";
    public static final String GET_PASSWORD = "/user/center/get_pass";
    public static String GET_PASSWORD_PAGE ="/user/center/get_pass?sdk\u003d3";

    public static final String GET_PUSH_ORDERS = "/pay/order/get_push_orders";
    /**
     * InitSdkUrl.getJsonArr reads its stored domain lists with the literal keys "main_services"
     * and "get_services" rather than GET_SERVICES and MAIN_SERVICES. Changing the values here
     * therefore does not change those reads.
     */
    public static final String GET_SERVICES = "get_services";
    public static String IMG_CODE_URL = "index/captcha";
    /**
     * Key of a stored boolean. InitSdkUrl.addParams reads it with a default of false and sends the
     * device fields only when it is true, so an absent entry means no device details are added.
     */
    public static String IS_AGREE_LOGIN_SCHEME ="isAgreeLoginScheme";

    public static final String IS_HAD_VOUCHER = "user/voucher/is_had_available_voucher";
    /**
     * Static and not final, starting false; nothing in this class ever sets it.
     */
    public static boolean JLibraryInit =false;
    public static final String LOGIN = "/login";
    public static final String LOGIN_FILE = "cslogin";
    public static String LOGIN_H5 ="/login?sdk\u003d3";
    public static final String LOGIN_PAGE_RECEIVER = "com.sp.loginpage";
    public static final String MAIN_SERVICES = "main_services";
    /**
     * The META_ values are the key names to look up, not the configured values themselves. Each
     * must match its stored entry name exactly, case included; for example GAME_ID is upper case
     * while game_name is lower case.
     */
    public static final String META_AGREEMENT_KEY = "agreement_confirmation_switch";
    public static final String META_CHANNELS = "SP_CHANNEL";
    public static final String META_DEVELOPER_SERVER = "developer_server";
    public static final String META_ENVIRONMENT = "ENVIRONMENT";
    public static final String META_GAME_ID = "GAME_ID";
    public static final String META_GAME_NAME = "game_name";
    public static final String META_IS_REVIEW = "IS_REVIEW";
    public static final String META_PLATFORM = "platform";
    public static final String META_TAG = "DEBUG_TAG";
    public static final String META_TEST_URL = "SDK_TEST_URL";
    public static final String META_URL = "SDK_URL";
    public static final String META_WS_URL = "WS_URL";
    public static String MIDAS_PAY ="/api/combine_sdk/pay.php";
    public static final String MSG_RECEIVER = "com.sp.msg";
    public static final String NATIVE_INTERFACE = "Native";
    public static final String NEW_ADVERTISE_CONFIG="/advertise/positions";

    public static final String PAY_ACTIVITY_NAME = "SPWebviewActivity";
    public static final String PAY_STATUS_QUERY = "/pay/order/sdk_query";
    public static final String PAY_SUBMIT = "/pay/order/submit";
    public static final String PHONE_LOGIN = "/login/openid/!/type/cellphone";
    public static final String PLATFORM_SDK_LOGIN = "/login/open_auth/!/platform/";

    public static final String PRODUCE_QRCODE = "/user/qrcode_auth/produce_qrcode";

    /**
     * QR_MOBLIE_URL and SP_MOBLIE_URL are separate final fields that hold the same host, so code
     * using either reaches the same server.
     */
    public static final String QR_MOBLIE_URL = "https://s.sdk-host.example";

    public static final String REAL_NAME_AUTHENTICATION = "/user/center/certification";
    public static final String REGISTER = "/register";
    public static final String REGISTER_FILE = "csregister";
    public static final String REWARD_CONFIG = "/reward/reward/config";
    public static final String REWARD_DETAIL = "/reward/reward/receive_detail";
    public static final String REWARD_RECEIVE = "/reward/reward/receive";
    public static final String SP_MOBLIE_URL = "https://s.sdk-host.example";

    public static final String SDK_CONFIG = "/sdk/config";
    public static final String SDK_FILTER_SWITCH = "/sdk/filter_data";
    public static final String SDK_PAY_SWITCH = "/sdk/yapsw";
    public static final String SEND_BIND_CAPTCHA = "/user/phone/send_bind_captcha";
    public static final String SEND_NEW_PHONE_CAPTCHA = "/user/phone/send_new_phone_captcha";
    public static final String SEND_USER_PHONE_CAPTCHA = "/user/phone/send_user_phone_captcha";
    public static final String SET_PASS_BY_PHONE_LOGIN = "/user/center/set_pass_by_phone_login";

    public static String SCROLL_TEXT_URL = "form/item/get/model/game_announcement";

    public static final String ADVERTISE_CONFIG = "/advertise/config"; //广告配置接口

    public static final String AD_TYPE = "ad_type"; //广告接口类型
    public static final String AD_ENTER_GAME = "ad_enter_game";
    public static final String AD_LOGIN = "ad_login";
    public static final String AD_REGISTER = "ad_register";
    public static final String AD_PURCHASE = "ad_purchase";
    public static final String AD_PARAMS = "ad_params";
    public static final String AD_SEND_RECEIVER = "com.sp.ad";          //发送广播的action

    public static final String  START_TIMES = "start_times";
    public static final int     SPF_KEY_SDKVERSION_DEFVALUE = 100;
    //广告参数名称
    public static final String  META_AD_PARAM = "ad_param";

    /**
     * Log tag that InitSdkUrl passes to LogUtil.d; being non-final, a new value changes the tag of
     * every later call that reads it. The Log.d calls in InitSdkUrl pass the literal "SPSDK" and
     * do not follow this field.
     */
    public static String  TAG = "SPSDK";
    public static String  TASK_CENTER_URL = "/api/taskSystem.php?do\u003dtaskList";
    public static final String  WEBVIEW_ISMALLS = "webview_ismalls";
    public static final String  WEBVIEW_LAYOUT = "weblayout";
    /**
     * WEBSOCKET_LOGIN_URLDATA and WEBSOCKET_URLDATA end with '?', so any text appended to them is
     * read as the query string.
     */
    public static final String WEBSOCKET_LOGIN_URLDATA ="/user/qrcode_auth/socket_connect?";
    /**
     * Starts equal to CALLBACK_PAY_LOG but, not being final, can differ from it after
     * reassignment. WEBSOCKET_URL below starts empty.
     */
    public static String WEBSOCKET_PAYMSG_URL ="/sdk/callback_pay_log";
    public static String WEBSOCKET_URL ="";
    public static String WEBSOCKET_URLDATA ="/pay/order/socket_connect?";
    public static final String VALID_USER = "sdk/valid_user";
    public static final String VERIFY_QRCODE = "/user/qrcode_auth/verify_qrcode";

    /*返回状态码，0=成功*/
    public static final String SUCCESS = "0";

    public static final String       SAVE_DIR = "SPSDK";

    private static boolean isInit;
    /**
     * Static, not final and with no initializer, so it is null until some code assigns it, and one
     * value is shared across the whole process.
     */
    public static String sessionId;

}
