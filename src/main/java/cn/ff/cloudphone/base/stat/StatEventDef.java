/*
 * Holds the analytics event names as String constants whose values are spelled exactly like their
 * constant names, so a recorded event reads the same as the identifier in code. A constant reaches
 * the backends by being passed to StatisticsManager.onEvent, which forwards the plain string to
 * every registered IStatistics; nothing here validates or registers names. Most names are either
 * screen clicks grouped by prefix, or request names with _SUCCESS, _ERROR_BUSINESS and
 * _ERROR_THROWABLE siblings. Backends see only the string value, so the order of declarations has
 * no effect.
 */
package cn.ff.cloudphone.base.stat;

/**
 * 统计事件定义
 */
public class StatEventDef {


    /**
     * First MAIN_MORE_ click events; the rest of this prefix is declared at the end of the class,
     * and splitting them changes nothing about the recorded strings.
     */
    public static final String MAIN_MORE_RESET_CLICK = "MAIN_MORE_RESET_CLICK";
    public static final String MAIN_MORE_SCREENSHOT_CLICK = "MAIN_MORE_SCREENSHOT_CLICK";
    public static final String MAIN_MORE_DELETE_CLICK = "MAIN_MORE_DELETE_CLICK";

    public static final String MAIN_DEVICES_RENEW_CLICK = "MAIN_DEVICES_RENEW_CLICK";

    /**
     * MAIN_DEVICES_ clicks, together with the renew click just above; each value is distinct, so a
     * backend counts them apart even though they share a prefix.
     */
    public static final String MAIN_DEVICES_BUYPHONE_CLICK = "MAIN_DEVICES_BUYPHONE_CLICK";
    public static final String MAIN_DEVICES_OPEN_CLICK = "MAIN_DEVICES_OPEN_CLICK";
    public static final String MAIN_DEVICES_START_CLICK = "MAIN_DEVICES_START_CLICK";
    public static final String MAIN_DEVICES_MODIFY_NAME_CLICK = "MAIN_DEVICES_MODIFY_NAME_CLICK";

    /**
     * BUY_PHONE_ clicks; TAB_FIRST and TAB_TWO give each tab its own event rather than one event
     * with a tab parameter, because onEvent carries nothing but a name.
     */
    public static final String BUY_PHONE_BUY_CLICK = "BUY_PHONE_BUY_CLICK";
    public static final String BUY_PHONE_TAB_FIRST_CLICK = "BUY_PHONE_TAB_FIRST_CLICK";
    public static final String BUY_PHONE_TAB_TWO_CLICK = "BUY_PHONE_TAB_TWO_CLICK";
    public static final String BUY_PHONE_ADD_CLICK = "BUY_PHONE_ADD_CLICK";
    public static final String BUY_PHONE_LESS_CLICK = "BUY_PHONE_LESS_CLICK";
    /**
     * The numbered _2 to _5 values are separate strings from BUY_PHONE_LESS_CLICK, so a backend
     * keeps five distinct counts; which one gets recorded is decided by the caller, not here.
     */
    public static final String BUY_PHONE_LESS_CLICK_2 = "BUY_PHONE_LESS_CLICK_2";
    public static final String BUY_PHONE_LESS_CLICK_3 = "BUY_PHONE_LESS_CLICK_3";
    public static final String BUY_PHONE_LESS_CLICK_4 = "BUY_PHONE_LESS_CLICK_4";
    public static final String BUY_PHONE_LESS_CLICK_5 = "BUY_PHONE_LESS_CLICK_5";


    /**
     * BUY_VPN_ clicks: the plain buy click plus one constant for each pairing of ALI or WX with
     * and without _SCAN, giving five independent counters.
     */
    public static final String BUY_VPN_BUY_CLICK = "BUY_VPN_BUY_CLICK";
    public static final String BUY_VPN_BUY_ALI_CLICK ="BUY_VPN_BUY_ALI_CLICK";
    public static final String BUY_VPN_PAY_WX_CLICK = "BUY_VPN_PAY_WX_CLICK";
    public static final String BUY_VPN_PAY_ALI_SCAN_CLICK = "BUY_VPN_PAY_ALI_SCAN_CLICK";
    public static final String BUY_VPN_PAY_WX_SCAN_CLICK = "BUY_VPN_PAY_WX_SCAN_CLICK";


    /**
     * BUY_ONEKEY_ clicks; the WX and scan payment variants of this prefix are declared further
     * down among the request names but are recorded the same way.
     */
    public static final String BUY_ONEKEY_BUY_CLICK = "BUY_ONEKEY_BUY_CLICK";
    public static final String BUY_ONEKEY_ADD_CLICK = "BUY_ONEKEY_ADD_CLICK";
    public static final String BUY_ONEKEY_LESS_CLICK = "BUY_ONEKEY_LESS_CLICK";
    public static final String BUY_ONEKEY_PAY_ALI_CLICK = "BUY_ONEKEY_PAY_ALI_CLICK";

    /**
     * SYS_BACK click of the PLAY_FLOAT_BUTTON_ family; its SYS_HOME, SYS_MENU, CLOSE and CIRCLE
     * siblings are spread through the class, which matters only when searching for them.
     */
    public static final String PLAY_FLOAT_BUTTON_SYS_BACK_CLICK = "PLAY_FLOAT_BUTTON_SYS_BACK_CLICK";

    /**
     * Outcome names of IUSERCLIENT_RESETPSW; its base name without a suffix is declared much
     * lower, so all four names exist even though they are not adjacent.
     */
    public static final String IUSERCLIENT_RESETPSW_SUCCESS = "IUSERCLIENT_RESETPSW_SUCCESS";
    public static final String IUSERCLIENT_RESETPSW_ERROR_BUSINESS = "IUSERCLIENT_RESETPSW_ERROR_BUSINESS";
    public static final String IUSERCLIENT_RESETPSW_ERROR_THROWABLE = "IUSERCLIENT_RESETPSW_ERROR_THROWABLE";
    /**
     * IUSERCLIENT_SENDCAPTCHA in the complete four-name form: the base, then _SUCCESS,
     * _ERROR_BUSINESS and _ERROR_THROWABLE, each a separate event so the two error kinds are
     * counted apart from the successes.
     */
    public static final String IUSERCLIENT_SENDCAPTCHA = "IUSERCLIENT_SENDCAPTCHA";
    public static final String IUSERCLIENT_SENDCAPTCHA_SUCCESS = "IUSERCLIENT_SENDCAPTCHA_SUCCESS";
    public static final String IUSERCLIENT_SENDCAPTCHA_ERROR_BUSINESS = "IUSERCLIENT_SENDCAPTCHA_ERROR_BUSINESS";
    public static final String IUSERCLIENT_SENDCAPTCHA_ERROR_THROWABLE = "IUSERCLIENT_SENDCAPTCHA_ERROR_THROWABLE";
    /**
     * If each call records the base name and at most one outcome, the base count minus the three
     * outcome counts gives the calls left without an outcome, e.g. 10 − 7 − 2 − 0 = 1.
     */
    public static final String IPAYCLIENT_CHECKPAYRESULT = "IPAYCLIENT_CHECKPAYRESULT";
    public static final String IPAYCLIENT_CHECKPAYRESULT_SUCCESS = "IPAYCLIENT_CHECKPAYRESULT_SUCCESS";
    public static final String IPAYCLIENT_CHECKPAYRESULT_ERROR_BUSINESS = "IPAYCLIENT_CHECKPAYRESULT_ERROR_BUSINESS";
    public static final String IPAYCLIENT_CHECKPAYRESULT_ERROR_THROWABLE = "IPAYCLIENT_CHECKPAYRESULT_ERROR_THROWABLE";
    /**
     * IPAYCLIENT_GENPAY and IPAYCLIENT_GENVPNPAY are separate families; the strings differ right
     * after GEN (P against V), so a prefix filter on IPAYCLIENT_GENPAY selects only this family
     * and its outcomes.
     */
    public static final String IPAYCLIENT_GENPAY = "IPAYCLIENT_GENPAY";
    public static final String IPAYCLIENT_GENPAY_SUCCESS = "IPAYCLIENT_GENPAY_SUCCESS";
    public static final String IPAYCLIENT_GENPAY_ERROR_BUSINESS = "IPAYCLIENT_GENPAY_ERROR_BUSINESS";
    public static final String IPAYCLIENT_GENPAY_ERROR_THROWABLE = "IPAYCLIENT_GENPAY_ERROR_THROWABLE";
    public static final String IPAYCLIENT_GENVPNPAY = "IPAYCLIENT_GENVPNPAY";
    public static final String IPAYCLIENT_GENVPNPAY_SUCCESS = "IPAYCLIENT_GENVPNPAY_SUCCESS";
    public static final String IPAYCLIENT_GENVPNPAY_ERROR_BUSINESS = "IPAYCLIENT_GENVPNPAY_ERROR_BUSINESS";
    public static final String IPAYCLIENT_GENVPNPAY_ERROR_THROWABLE = "IPAYCLIENT_GENVPNPAY_ERROR_THROWABLE";
    /**
     * Complete four-name family and the only names with the IMARKETCLIENT_ prefix in the class.
     */
    public static final String IMARKETCLIENT_QINIU_TOKEN = "IMARKETCLIENT_QINIU_TOKEN";
    public static final String IMARKETCLIENT_QINIU_TOKEN_SUCCESS = "IMARKETCLIENT_QINIU_TOKEN_SUCCESS";
    public static final String IMARKETCLIENT_QINIU_TOKEN_ERROR_BUSINESS = "IMARKETCLIENT_QINIU_TOKEN_ERROR_BUSINESS";
    public static final String IMARKETCLIENT_QINIU_TOKEN_ERROR_THROWABLE = "IMARKETCLIENT_QINIU_TOKEN_ERROR_THROWABLE";
    /**
     * IDEVICECLIENT_NEW_MODEL has its base, _SUCCESS and _ERROR_BUSINESS here; its
     * _ERROR_THROWABLE is declared further down, just before the QUERY_MODEL family.
     */
    public static final String IDEVICECLIENT_NEW_MODEL = "IDEVICECLIENT_NEW_MODEL";
    public static final String IDEVICECLIENT_NEW_MODEL_SUCCESS = "IDEVICECLIENT_NEW_MODEL_SUCCESS";
    public static final String IDEVICECLIENT_NEW_MODEL_ERROR_BUSINESS = "IDEVICECLIENT_NEW_MODEL_ERROR_BUSINESS";
    /**
     * Payment clicks of the BUY_ONEKEY_ prefix, kept apart from the other BUY_ONEKEY_ names; with
     * PAY_ALI_CLICK above they give ALI, WX and both scan variants their own events.
     */
    public static final String BUY_ONEKEY_PAY_WX_CLICK = "BUY_ONEKEY_PAY_WX_CLICK";
    public static final String BUY_ONEKEY_PAY_ALI_SCAN_CLICK = "BUY_ONEKEY_PAY_ALI_SCAN_CLICK";
    public static final String BUY_ONEKEY_PAY_WX_SCAN_CLICK = "BUY_ONEKEY_PAY_WX_SCAN_CLICK";
    /**
     * VPN_SETTING_ names carry no _CLICK suffix, unlike most screen events, so a filter on names
     * ending in _CLICK misses them.
     */
    public static final String VPN_SETTING_RENEW = "VPN_SETTING_RENEW";
    public static final String VPN_SETTING_SAVE = "VPN_SETTING_SAVE";
    public static final String VPN_SETTING_SELECT = "VPN_SETTING_SELECT";
    /**
     * VPN_SETTING_ names do not start with SETTING_, and neither does MAIN_MENU_SETTING_CLICK, so
     * a prefix filter on SETTING_ returns only these three clicks.
     */
    public static final String SETTING_DEFINITION_CLICK = "SETTING_DEFINITION_CLICK";
    public static final String SETTING_PUSH_CLICK = "SETTING_PUSH_CLICK";
    public static final String SETTING_UPDATE_CLICK = "SETTING_UPDATE_CLICK";
    /**
     * A prefix filter on IUSERCLIENT_LOG would catch the LOGOUT and LOGIN families together, while
     * IUSERCLIENT_AUTOLOGIN starts with A after the underscore and stays out.
     */
    public static final String IUSERCLIENT_LOGOUT = "IUSERCLIENT_LOGOUT";
    public static final String IUSERCLIENT_LOGOUT_SUCCESS = "IUSERCLIENT_LOGOUT_SUCCESS";
    public static final String IUSERCLIENT_LOGOUT_ERROR_BUSINESS = "IUSERCLIENT_LOGOUT_ERROR_BUSINESS";
    public static final String IUSERCLIENT_LOGOUT_ERROR_THROWABLE = "IUSERCLIENT_LOGOUT_ERROR_THROWABLE";
    public static final String IUSERCLIENT_AUTOLOGIN = "IUSERCLIENT_AUTOLOGIN";
    public static final String IUSERCLIENT_AUTOLOGIN_SUCCESS = "IUSERCLIENT_AUTOLOGIN_SUCCESS";
    public static final String IUSERCLIENT_AUTOLOGIN_ERROR_BUSINESS = "IUSERCLIENT_AUTOLOGIN_ERROR_BUSINESS";
    public static final String IUSERCLIENT_AUTOLOGIN_ERROR_THROWABLE = "IUSERCLIENT_AUTOLOGIN_ERROR_THROWABLE";
    /**
     * The base name IUSERCLIENT_LOGIN is also the prefix of its three outcome names, so counting
     * attempts alone needs an exact match rather than a prefix match.
     */
    public static final String IUSERCLIENT_LOGIN = "IUSERCLIENT_LOGIN";
    public static final String IUSERCLIENT_LOGIN_SUCCESS = "IUSERCLIENT_LOGIN_SUCCESS";
    public static final String IUSERCLIENT_LOGIN_ERROR_BUSINESS = "IUSERCLIENT_LOGIN_ERROR_BUSINESS";
    public static final String IUSERCLIENT_LOGIN_ERROR_THROWABLE = "IUSERCLIENT_LOGIN_ERROR_THROWABLE";
    public static final String IUSERCLIENT_REGISTER = "IUSERCLIENT_REGISTER";
    public static final String IUSERCLIENT_REGISTER_SUCCESS = "IUSERCLIENT_REGISTER_SUCCESS";
    public static final String IUSERCLIENT_REGISTER_ERROR_BUSINESS = "IUSERCLIENT_REGISTER_ERROR_BUSINESS";
    public static final String IUSERCLIENT_REGISTER_ERROR_THROWABLE = "IUSERCLIENT_REGISTER_ERROR_THROWABLE";
    /**
     * Base name of the IUSERCLIENT_RESETPSW family whose outcome names are declared near the top
     * of the class.
     */
    public static final String IUSERCLIENT_RESETPSW = "IUSERCLIENT_RESETPSW";
    public static final String PLAY_FLOAT_BUTTON_SYS_HOME_CLICK = "PLAY_FLOAT_BUTTON_SYS_HOME_CLICK";
    /**
     * Outcome names of IDEVICECLIENT_ENABLEVPN; the base name is declared further down, right
     * after the DISABLEVPN family.
     */
    public static final String IDEVICECLIENT_ENABLEVPN_SUCCESS = "IDEVICECLIENT_ENABLEVPN_SUCCESS";
    public static final String IDEVICECLIENT_ENABLEVPN_ERROR_BUSINESS = "IDEVICECLIENT_ENABLEVPN_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_ENABLEVPN_ERROR_THROWABLE = "IDEVICECLIENT_ENABLEVPN_ERROR_THROWABLE";
    /**
     * IDEVICECLIENT_DELETE, UPDATEGPS, REPORT_UM_DEVICETOKEN, RENAME and RESET each have all four
     * names in one unbroken run.
     */
    public static final String IDEVICECLIENT_DELETE = "IDEVICECLIENT_DELETE";
    public static final String IDEVICECLIENT_DELETE_SUCCESS = "IDEVICECLIENT_DELETE_SUCCESS";
    public static final String IDEVICECLIENT_DELETE_ERROR_BUSINESS = "IDEVICECLIENT_DELETE_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_DELETE_ERROR_THROWABLE = "IDEVICECLIENT_DELETE_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_UPDATEGPS = "IDEVICECLIENT_UPDATEGPS";
    public static final String IDEVICECLIENT_UPDATEGPS_SUCCESS = "IDEVICECLIENT_UPDATEGPS_SUCCESS";
    public static final String IDEVICECLIENT_UPDATEGPS_ERROR_BUSINESS = "IDEVICECLIENT_UPDATEGPS_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_UPDATEGPS_ERROR_THROWABLE = "IDEVICECLIENT_UPDATEGPS_ERROR_THROWABLE";
    /**
     * Underscores are part of the value, so this name and a variant split or joined differently
     * would be recorded as different events.
     */
    public static final String IDEVICECLIENT_REPORT_UM_DEVICETOKEN = "IDEVICECLIENT_REPORT_UM_DEVICETOKEN";
    public static final String IDEVICECLIENT_REPORT_UM_DEVICETOKEN_SUCCESS = "IDEVICECLIENT_REPORT_UM_DEVICETOKEN_SUCCESS";
    public static final String IDEVICECLIENT_REPORT_UM_DEVICETOKEN_ERROR_BUSINESS = "IDEVICECLIENT_REPORT_UM_DEVICETOKEN_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_REPORT_UM_DEVICETOKEN_ERROR_THROWABLE = "IDEVICECLIENT_REPORT_UM_DEVICETOKEN_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_RENAME = "IDEVICECLIENT_RENAME";
    public static final String IDEVICECLIENT_RENAME_SUCCESS = "IDEVICECLIENT_RENAME_SUCCESS";
    public static final String IDEVICECLIENT_RENAME_ERROR_BUSINESS = "IDEVICECLIENT_RENAME_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_RENAME_ERROR_THROWABLE = "IDEVICECLIENT_RENAME_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_RESET = "IDEVICECLIENT_RESET";
    public static final String IDEVICECLIENT_RESET_SUCCESS = "IDEVICECLIENT_RESET_SUCCESS";
    public static final String IDEVICECLIENT_RESET_ERROR_BUSINESS = "IDEVICECLIENT_RESET_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_RESET_ERROR_THROWABLE = "IDEVICECLIENT_RESET_ERROR_THROWABLE";
    /**
     * IDEVICECLIENT_RESTART has three names here; its _ERROR_THROWABLE follows much later, just
     * before the CLOSE family.
     */
    public static final String IDEVICECLIENT_RESTART = "IDEVICECLIENT_RESTART";
    public static final String IDEVICECLIENT_RESTART_SUCCESS = "IDEVICECLIENT_RESTART_SUCCESS";
    public static final String IDEVICECLIENT_RESTART_ERROR_BUSINESS = "IDEVICECLIENT_RESTART_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_NEW_MODEL_ERROR_THROWABLE = "IDEVICECLIENT_NEW_MODEL_ERROR_THROWABLE";
    /**
     * QUERY_MODEL and NEW_MODEL share the _MODEL ending but not a prefix after IDEVICECLIENT_, so
     * each family is selected by its own prefix.
     */
    public static final String IDEVICECLIENT_QUERY_MODEL = "IDEVICECLIENT_QUERY_MODEL";
    public static final String IDEVICECLIENT_QUERY_MODEL_SUCCESS = "IDEVICECLIENT_QUERY_MODEL_SUCCESS";
    public static final String IDEVICECLIENT_QUERY_MODEL_ERROR_BUSINESS = "IDEVICECLIENT_QUERY_MODEL_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_QUERY_MODEL_ERROR_THROWABLE = "IDEVICECLIENT_QUERY_MODEL_ERROR_THROWABLE";
    /**
     * CLEARDATA, GET_DEVICEINFO, REPORTISP and CHANGE_LINK under IDEVICECLIENT_ are each complete
     * four-name runs.
     */
    public static final String IDEVICECLIENT_CLEARDATA = "IDEVICECLIENT_CLEARDATA";
    public static final String IDEVICECLIENT_CLEARDATA_SUCCESS = "IDEVICECLIENT_CLEARDATA_SUCCESS";
    public static final String IDEVICECLIENT_CLEARDATA_ERROR_BUSINESS = "IDEVICECLIENT_CLEARDATA_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_CLEARDATA_ERROR_THROWABLE = "IDEVICECLIENT_CLEARDATA_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_GET_DEVICEINFO = "IDEVICECLIENT_GET_DEVICEINFO";
    public static final String IDEVICECLIENT_GET_DEVICEINFO_SUCCESS = "IDEVICECLIENT_GET_DEVICEINFO_SUCCESS";
    public static final String IDEVICECLIENT_GET_DEVICEINFO_ERROR_BUSINESS = "IDEVICECLIENT_GET_DEVICEINFO_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_GET_DEVICEINFO_ERROR_THROWABLE = "IDEVICECLIENT_GET_DEVICEINFO_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_REPORTISP = "IDEVICECLIENT_REPORTISP";
    public static final String IDEVICECLIENT_REPORTISP_SUCCESS = "IDEVICECLIENT_REPORTISP_SUCCESS";
    public static final String IDEVICECLIENT_REPORTISP_ERROR_BUSINESS = "IDEVICECLIENT_REPORTISP_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_REPORTISP_ERROR_THROWABLE = "IDEVICECLIENT_REPORTISP_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_CHANGE_LINK = "IDEVICECLIENT_CHANGE_LINK";
    public static final String IDEVICECLIENT_CHANGE_LINK_SUCCESS = "IDEVICECLIENT_CHANGE_LINK_SUCCESS";
    public static final String IDEVICECLIENT_CHANGE_LINK_ERROR_BUSINESS = "IDEVICECLIENT_CHANGE_LINK_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_CHANGE_LINK_ERROR_THROWABLE = "IDEVICECLIENT_CHANGE_LINK_ERROR_THROWABLE";
    /**
     * DISABLEVPN is complete here; the ENABLEVPN base name right after it completes the family
     * whose outcomes are declared higher up.
     */
    public static final String IDEVICECLIENT_DISABLEVPN = "IDEVICECLIENT_DISABLEVPN";
    public static final String IDEVICECLIENT_DISABLEVPN_SUCCESS = "IDEVICECLIENT_DISABLEVPN_SUCCESS";
    public static final String IDEVICECLIENT_DISABLEVPN_ERROR_BUSINESS = "IDEVICECLIENT_DISABLEVPN_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_DISABLEVPN_ERROR_THROWABLE = "IDEVICECLIENT_DISABLEVPN_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_ENABLEVPN = "IDEVICECLIENT_ENABLEVPN";
    /**
     * SYS_MENU has no _CLICK suffix, unlike SYS_BACK and SYS_HOME, so it records under exactly
     * this shorter name.
     */
    public static final String PLAY_FLOAT_BUTTON_SYS_MENU = "PLAY_FLOAT_BUTTON_SYS_MENU";

    /**
     * The mixed-case IOemProxyClient_ prefix is kept as written; string comparison is
     * case-sensitive, so these names do not match a filter on an all-caps spelling. The
     * GET_PROXY_LINK_LIST base name is declared lower, after the GET_VPN_USE_COUNT family.
     */
    public static final String IOemProxyClient_GET_PROXY_LINK_LIST_SUCCESS = "IOemProxyClient_GET_PROXY_LINK_LIST_SUCCESS";
    public static final String IOemProxyClient_GET_PROXY_LINK_LIST_ERROR_BUSINESS = "IOemProxyClient_GET_PROXY_LINK_LIST_ERROR_BUSINESS";
    public static final String IOemProxyClient_GET_PROXY_LINK_LIST_ERROR_THROWABLE = "IOemProxyClient_GET_PROXY_LINK_LIST_ERROR_THROWABLE";
    public static final String IOemProxyClient_GET_PROXY_PLAN_LIST = "IOemProxyClient_GET_PROXY_PLAN_LIST";
    public static final String IOemProxyClient_GET_PROXY_PLAN_LIST_SUCCESS = "IOemProxyClient_GET_PROXY_PLAN_LIST_SUCCESS";
    public static final String IOemProxyClient_GET_PROXY_PLAN_LIST_ERROR_BUSINESS = "IOemProxyClient_GET_PROXY_PLAN_LIST_ERROR_BUSINESS";
    public static final String IOemProxyClient_GET_PROXY_PLAN_LIST_ERROR_THROWABLE = "IOemProxyClient_GET_PROXY_PLAN_LIST_ERROR_THROWABLE";
    /**
     * IOEMPAYCLIENT_ is all caps, unlike IOemProxyClient_ and IOemMachinesClient_, so the three
     * groups need separate case-exact filters.
     */
    public static final String IOEMPAYCLIENT_GET_ORDER_STATE = "IOEMPAYCLIENT_GET_ORDER_STATE";
    public static final String IOEMPAYCLIENT_GET_ORDER_STATE_SUCCESS = "IOEMPAYCLIENT_GET_ORDER_STATE_SUCCESS";
    public static final String IOEMPAYCLIENT_GET_ORDER_STATE_ERROR_BUSINESS = "IOEMPAYCLIENT_GET_ORDER_STATE_ERROR_BUSINESS";
    public static final String IOEMPAYCLIENT_GET_ORDER_STATE_ERROR_THROWABLE = "IOEMPAYCLIENT_GET_ORDER_STATE_ERROR_THROWABLE";
    public static final String IOEMPAYCLIENT_GEN_ONEKEY_PAY = "IOEMPAYCLIENT_GEN_ONEKEY_PAY";
    public static final String IOEMPAYCLIENT_GEN_ONEKEY_PAY_SUCCESS = "IOEMPAYCLIENT_GEN_ONEKEY_PAY_SUCCESS";
    public static final String IOEMPAYCLIENT_GEN_ONEKEY_PAY_ERROR_BUSINESS = "IOEMPAYCLIENT_GEN_ONEKEY_PAY_ERROR_BUSINESS";
    public static final String IOEMPAYCLIENT_GEN_ONEKEY_PAY_ERROR_THROWABLE = "IOEMPAYCLIENT_GEN_ONEKEY_PAY_ERROR_THROWABLE";
    /**
     * GET_PLAN_CATEGORYS is the exact stored spelling; queries against this event must use it as
     * written.
     */
    public static final String IOEMPAYCLIENT_GET_PLAN_CATEGORYS = "IOEMPAYCLIENT_GET_PLAN_CATEGORYS";
    public static final String IOEMPAYCLIENT_GET_PLAN_CATEGORYS_SUCCESS = "IOEMPAYCLIENT_GET_PLAN_CATEGORYS_SUCCESS";
    public static final String IOEMPAYCLIENT_GET_PLAN_CATEGORYS_ERROR_BUSINESS = "IOEMPAYCLIENT_GET_PLAN_CATEGORYS_ERROR_BUSINESS";
    public static final String IOEMPAYCLIENT_GET_PLAN_CATEGORYS_ERROR_THROWABLE = "IOEMPAYCLIENT_GET_PLAN_CATEGORYS_ERROR_THROWABLE";
    public static final String IOEMPAYCLIENT_GET_ORDER_LIST = "IOEMPAYCLIENT_GET_ORDER_LIST";
    public static final String IOEMPAYCLIENT_GET_ORDER_LIST_SUCCESS = "IOEMPAYCLIENT_GET_ORDER_LIST_SUCCESS";
    public static final String IOEMPAYCLIENT_GET_ORDER_LIST_ERROR_BUSINESS = "IOEMPAYCLIENT_GET_ORDER_LIST_ERROR_BUSINESS";
    public static final String IOEMPAYCLIENT_GET_ORDER_LIST_ERROR_THROWABLE = "IOEMPAYCLIENT_GET_ORDER_LIST_ERROR_THROWABLE";
    /**
     * GET_PLAN_LIST has three names here and its _ERROR_THROWABLE after
     * PLAY_FLOAT_BUTTON_CLOSE_CLICK; a prefix filter on IOEMPAYCLIENT_GET_PLAN_ matches both this
     * family and GET_PLAN_CATEGORYS.
     */
    public static final String IOEMPAYCLIENT_GET_PLAN_LIST = "IOEMPAYCLIENT_GET_PLAN_LIST";
    public static final String IOEMPAYCLIENT_GET_PLAN_LIST_SUCCESS = "IOEMPAYCLIENT_GET_PLAN_LIST_SUCCESS";
    public static final String IOEMPAYCLIENT_GET_PLAN_LIST_ERROR_BUSINESS = "IOEMPAYCLIENT_GET_PLAN_LIST_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_RESTART_ERROR_THROWABLE = "IDEVICECLIENT_RESTART_ERROR_THROWABLE";
    /**
     * IDEVICECLIENT_CLOSE and IDEVICECLIENT_START are complete four-name runs.
     */
    public static final String IDEVICECLIENT_CLOSE = "IDEVICECLIENT_CLOSE";
    public static final String IDEVICECLIENT_CLOSE_SUCCESS = "IDEVICECLIENT_CLOSE_SUCCESS";
    public static final String IDEVICECLIENT_CLOSE_ERROR_BUSINESS = "IDEVICECLIENT_CLOSE_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_CLOSE_ERROR_THROWABLE = "IDEVICECLIENT_CLOSE_ERROR_THROWABLE";
    public static final String IDEVICECLIENT_START = "IDEVICECLIENT_START";
    public static final String IDEVICECLIENT_START_SUCCESS = "IDEVICECLIENT_START_SUCCESS";
    public static final String IDEVICECLIENT_START_ERROR_BUSINESS = "IDEVICECLIENT_START_ERROR_BUSINESS";
    public static final String IDEVICECLIENT_START_ERROR_THROWABLE = "IDEVICECLIENT_START_ERROR_THROWABLE";
    /**
     * The only family with the IPROCESSCLIENT_ prefix.
     */
    public static final String IPROCESSCLIENT_LIST = "IPROCESSCLIENT_LIST";
    public static final String IPROCESSCLIENT_LIST_SUCCESS = "IPROCESSCLIENT_LIST_SUCCESS";
    public static final String IPROCESSCLIENT_LIST_ERROR_BUSINESS = "IPROCESSCLIENT_LIST_ERROR_BUSINESS";
    public static final String IPROCESSCLIENT_LIST_ERROR_THROWABLE = "IPROCESSCLIENT_LIST_ERROR_THROWABLE";
    /**
     * IAPPCLIENT_CUSTOMINSTALL and IAPPCLIENT_PREUPLOAD are complete four-name runs and the only
     * IAPPCLIENT_ names.
     */
    public static final String IAPPCLIENT_CUSTOMINSTALL = "IAPPCLIENT_CUSTOMINSTALL";
    public static final String IAPPCLIENT_CUSTOMINSTALL_SUCCESS = "IAPPCLIENT_CUSTOMINSTALL_SUCCESS";
    public static final String IAPPCLIENT_CUSTOMINSTALL_ERROR_BUSINESS = "IAPPCLIENT_CUSTOMINSTALL_ERROR_BUSINESS";
    public static final String IAPPCLIENT_CUSTOMINSTALL_ERROR_THROWABLE = "IAPPCLIENT_CUSTOMINSTALL_ERROR_THROWABLE";
    public static final String IAPPCLIENT_PREUPLOAD = "IAPPCLIENT_PREUPLOAD";
    public static final String IAPPCLIENT_PREUPLOAD_SUCCESS = "IAPPCLIENT_PREUPLOAD_SUCCESS";
    public static final String IAPPCLIENT_PREUPLOAD_ERROR_BUSINESS = "IAPPCLIENT_PREUPLOAD_ERROR_BUSINESS";
    public static final String IAPPCLIENT_PREUPLOAD_ERROR_THROWABLE = "IAPPCLIENT_PREUPLOAD_ERROR_THROWABLE";
    /**
     * Complete GET_VPN_USE_COUNT family; the base name that follows belongs to
     * GET_PROXY_LINK_LIST, whose outcomes are declared higher up.
     */
    public static final String IOemProxyClient_GET_VPN_USE_COUNT = "IOemProxyClient_GET_VPN_USE_COUNT";
    public static final String IOemProxyClient_GET_VPN_USE_COUNT_SUCCESS = "IOemProxyClient_GET_VPN_USE_COUNT_SUCCESS";
    public static final String IOemProxyClient_GET_VPN_USE_COUNT_ERROR_BUSINESS = "IOemProxyClient_GET_VPN_USE_COUNT_ERROR_BUSINESS";
    public static final String IOemProxyClient_GET_VPN_USE_COUNT_ERROR_THROWABLE = "IOemProxyClient_GET_VPN_USE_COUNT_ERROR_THROWABLE";
    public static final String IOemProxyClient_GET_PROXY_LINK_LIST = "IOemProxyClient_GET_PROXY_LINK_LIST";
    public static final String PLAY_FLOAT_BUTTON_CLOSE_CLICK = "PLAY_FLOAT_BUTTON_CLOSE_CLICK";
    public static final String IOEMPAYCLIENT_GET_PLAN_LIST_ERROR_THROWABLE = "IOEMPAYCLIENT_GET_PLAN_LIST_ERROR_THROWABLE";
    /**
     * HOWMUCH and HOWMANY share the prefix IOemMachinesClient_HOWM, so that filter matches both
     * families while the full base names keep them apart.
     */
    public static final String IOemMachinesClient_HOWMUCH = "IOemMachinesClient_HOWMUCH";
    public static final String IOemMachinesClient_HOWMUCH_SUCCESS = "IOemMachinesClient_HOWMUCH_SUCCESS";
    public static final String IOemMachinesClient_HOWMUCH_ERROR_BUSINESS = "IOemMachinesClient_HOWMUCH_ERROR_BUSINESS";
    public static final String IOemMachinesClient_HOWMUCH_ERROR_THROWABLE = "IOemMachinesClient_HOWMUCH_ERROR_THROWABLE";
    public static final String IOemMachinesClient_HOWMANY = "IOemMachinesClient_HOWMANY";
    public static final String IOemMachinesClient_HOWMANY_SUCCESS = "IOemMachinesClient_HOWMANY_SUCCESS";
    public static final String IOemMachinesClient_HOWMANY_ERROR_BUSINESS = "IOemMachinesClient_HOWMANY_ERROR_BUSINESS";
    public static final String IOemMachinesClient_HOWMANY_ERROR_THROWABLE = "IOemMachinesClient_HOWMANY_ERROR_THROWABLE";

    /**
     * UPLOAD_ names do not follow the four-name pattern: a lone SUCCESS for FAST, ERROR and
     * SUCCESS for ICON and APK, a lone ERROR for ANALYSIS_APK; the prefix UPLOAD_APK_ does not
     * match UPLOAD_ANALYSIS_APK_ERROR.
     */
    public static final String UPLOAD_FAST_SUCCESS = "UPLOAD_FAST_SUCCESS";
    public static final String UPLOAD_ICON_ERROR = "UPLOAD_ICON_ERROR";
    public static final String UPLOAD_ICON_SUCCESS = "UPLOAD_ICON_SUCCESS";
    public static final String UPLOAD_APK_ERROR = "UPLOAD_APK_ERROR";
    public static final String UPLOAD_APK_SUCCESS = "UPLOAD_APK_SUCCESS";
    public static final String UPLOAD_ANALYSIS_APK_ERROR = "UPLOAD_ANALYSIS_APK_ERROR";

    //手机播放
    public static final String PLAY_START = "PLAY_START";
    /**
     * PLAY_ATTACH is a separate event from PLAY_START and does not share its prefix.
     */
    public static final String PLAY_ATTACH = "PLAY_ATTACH";
    //回调
    public static final String PLAY_CALLBACK_START_FAIL = "PLAY_CALLBACK_START_FAIL";
    /**
     * Four separate callback names, each counted on its own; none of them has a success
     * counterpart with the PLAY_CALLBACK_ prefix.
     */
    public static final String PLAY_CALLBACK_CONNECT_ERROR = "PLAY_CALLBACK_CONNECT_ERROR";
    public static final String PLAY_CALLBACK_APPCRASH = "PLAY_CALLBACK_APPCRASH";
    public static final String PLAY_CALLBACK_INTERRUPT = "PLAY_CALLBACK_INTERRUPT";
    /**
     * PLAY_START_SUCCESS begins with PLAY_START, so counting PLAY_START by prefix would add these
     * successes to the start events; match it exactly.
     */
    public static final String PLAY_START_SUCCESS = "PLAY_START_SUCCESS";

    //超时弹窗
    public static final String PLAY_SHOW_TIME_OUT = "PLAY_SHOW_TIME_OUT";
    /**
     * PLAY_SHOW_TIME_OUT prefixes both follow-ups; if each showing records at most one of them,
     * showings minus CANCEL minus BUY gives the ones with neither, e.g. 20 − 12 − 5 = 3.
     */
    public static final String PLAY_SHOW_TIME_OUT_CANCEL = "PLAY_SHOW_TIME_OUT_CANCEL";
    public static final String PLAY_SHOW_TIME_OUT_BUY = "PLAY_SHOW_TIME_OUT_BUY";

    //悬浮球
    public static final String PLAY_FLOAT_BUTTON_CIRCLE_CLICK = "PLAY_FLOAT_BUTTON_CIRCLE_CLICK";

    //APK安装列表
    public static final String APK_INSTALL_LIST_ITEM_CLICK = "APK_INSTALL_LIST_ITEM_CLICK";
    //APK未安装列表
    public static final String APK_UNINSTALL_LIST_ITEM_CLICK = "APK_UNINSTALL_LIST_ITEM_CLICK";

    /**
     * EVENT_APK_ and EVENT_UPLOAD_ names put CLICK in the middle rather than at the end, so a
     * filter on names ending in _CLICK misses them.
     */
    public static final String EVENT_APK_CLICK_UPLOAD = "EVENT_APK_CLICK_UPLOAD";
    /**
     * The value is spelled CANCLE here and in EVENT_UPLOAD_CLICK_CANCLE; queries must use that
     * exact spelling.
     */
    public static final String EVENT_APK_CLICK_CANCLE = "EVENT_APK_CLICK_CANCLE";

    public static final String EVENT_UPLOAD_CLICK_CANCLE = "EVENT_UPLOAD_CLICK_CANCLE";

    public static final String EVENT_UPLOAD_CLICK_RETRY = "EVENT_UPLOAD_CLICK_RETRY";

    /**
     * MAIN_MENU_CLICK is not a prefix of the other MAIN_MENU_ names, because they insert their
     * item before _CLICK, so it counts only itself.
     */
    public static final String MAIN_MENU_CLICK = "MAIN_MENU_CLICK";
    public static final String MAIN_MENU_LOGOUT_CLICK = "MAIN_MENU_LOGOUT_CLICK";
    public static final String MAIN_MENU_LOGIN_CLICK = "MAIN_MENU_LOGIN_CLICK";
    public static final String MAIN_MENU_BUYPHONE_CLICK = "MAIN_MENU_BUYPHONE_CLICK";
    public static final String MAIN_MENU_BUYONEKEY_CLICK = "MAIN_MENU_BUYONEKEY_CLICK";
    public static final String MAIN_MENU_ORDER_CLICK = "MAIN_MENU_ORDER_CLICK";
    public static final String MAIN_MENU_SETTING_CLICK = "MAIN_MENU_SETTING_CLICK";
    public static final String MAIN_MENU_SEARCH_CLICK = "MAIN_MENU_SEARCH_CLICK";
    /**
     * Remaining MAIN_MORE_ clicks, continuing the group declared at the top of the class.
     */
    public static final String MAIN_MORE_MORE_CLICK = "MAIN_MORE_MORE_CLICK";
    public static final String MAIN_MORE_UPLOAD_CLICK = "MAIN_MORE_UPLOAD_CLICK";
    public static final String MAIN_MORE_PHONE_CLICK = "MAIN_MORE_PHONE_CLICK";
    /**
     * MAIN_MORE_CLICK_UPLOAD and MAIN_MORE_UPLOAD_CLICK are different strings, so a backend
     * records them as two separate events even though the words match.
     */
    public static final String MAIN_MORE_CLICK_UPLOAD = "MAIN_MORE_CLICK_UPLOAD";
    public static final String MAIN_MORE_ONEKEY_CLICK = "MAIN_MORE_ONEKEY_CLICK";
    public static final String MAIN_MORE_RESTART_CLICK = "MAIN_MORE_RESTART_CLICK";
    public static final String MAIN_MORE_CLEAN_CLICK = "MAIN_MORE_CLEAN_CLICK";
}
