/*
 * Defines numeric result codes and their messages. Codes 200 to 219 come from the server, while 0
 * and 100 to 106 are codes the client sets itself, such as the empty-response and pack-error codes
 * used by Requester. getMessage turns any code into text, and mapHttpCode reduces an HTTP status
 * to success or server error.
 */
package cn.ff.cloudphone.core.cp.cp_req;

public class ResultDef {
    static final int CODE_BASE = 200;
    public static final int CODE_OK = CODE_BASE + 0;
    public static final int CODE_REQUEST_TOO_FAST = CODE_BASE + 1;
    public static final int CODE_REQUEST_BODY_ERROR = CODE_BASE + 2;
    public static final int CODE_RESPONSE_BODY_ERROR = CODE_BASE + 3;
    public static final int CODE_ERROR_DEVICE_PARAM = CODE_BASE + 4;
    public static final int CODE_BINDING_DEVICE_ERROR = CODE_BASE + 5;
    public static final int CODE_ACCOUNT_REPETITION = CODE_BASE + 6;
    public static final int CODE_ACCOUNT_LOGIN_ERROR = CODE_BASE + 7;
    public static final int CODE_ACCOUNT_ABNORMAL = CODE_BASE + 8;
    public static final int CODE_AUTOKEY_ERROR = CODE_BASE + 9;
    public static final int CODE_REQUEST_INDEX_ERROR = CODE_BASE + 10;
    public static final int CODE_APP_ALREADY_EXIST = CODE_BASE + 11;
    public static final int CODE_NO_SUCH_APP = CODE_BASE + 12;
    public static final int CODE_UPLOAD_ALREADY_EXIST = CODE_BASE + 13;
    public static final int CODE_SESSION_TOKEN_ERROR = CODE_BASE + 14;
    public static final int CODE_SESSION_TOKEN_TIMEOUT = CODE_BASE + 15;
    public static final int CODE_NO_SUCH_ACCOUNT = CODE_BASE + 16;
    public static final int CODE_CODE_WRONG = CODE_BASE + 17;
    public static final int CODE_APP_FORBID_UPLOAD = CODE_BASE + 18;
    public static final int CODE_PASSWORD_WRONG = CODE_BASE + 19;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNKNOWN_ERROR = 100;
    public static final int CODE_DNS_ERROR = 101;
    public static final int CODE_NETWORK_ERROR = 102;
    public static final int CODE_PACK_ERROR = 103;
    public static final int CODE_VERIFY_FAIL = 104;
    public static final int CODE_SERVER_ERROR = 105;
    public static final int CODE_RESP_EMPTY = 106;

    static final String MSG_SUCCEED = "succeed";
    static final String MSG_UNKNOWN_ERROR = "unknown error";
    static final String MSG_DNS_ERROR = "dns error";
    static final String MSG_NETWORK_ERROR = "network error";
    static final String MSG_PACK_ERROR = "pack error";
    static final String MSG_VERIFY_FAIL = "verify fail";
    static final String MSG_SERVER_ERROR = "server error";
    static final String MSG_RESP_EMPTY = "resp empty";

    /**
     * Ordered so that entry i is the message for code CODE_BASE + i; the 20 entries cover 200
     * through 219.
     */
    private static final String[] ERROR_MESSAGES = new String[]{
            "Server Error Unknow", "Request Too Fast", "Request Body Error",
            "Response Body Error", "Error Device Param", "Binding Device Error",
            "Account Repetition", "Account Login Error", "Account Abnormal",
            "AutoKey Error", "Request Index Error", "App Already Exist",
            "Have No This App", "Upload Already Exist", "Session Token Error",
            "Session Token Timeout", "No This Account", "Code Is Wrong",
            "App Forbid Upload", "Password Is Wrong",
    };
    private static final int ERROR_MESSAGE_COUNT = ERROR_MESSAGES.length;

    public static String getMessage(int code) {
        // Codes 200 to 219 index the table, so 215 gives index 15, "Session Token Timeout";
        // anything else goes through the switch, where 103 gives "pack error" and 250 or 100 give
        // "unknown error".
        int index = code - CODE_BASE;
        if (index >= 0 && index < ERROR_MESSAGES.length) {
            return ERROR_MESSAGES[index];
        }
        String msg;
        switch (code) {
            case CODE_SUCCESS:
                msg = MSG_SUCCEED;
                break;
            case CODE_DNS_ERROR:
                msg = MSG_DNS_ERROR;
                break;
            case CODE_NETWORK_ERROR:
                msg = MSG_NETWORK_ERROR;
                break;
            case CODE_PACK_ERROR:
                msg = MSG_PACK_ERROR;
                break;
            case CODE_VERIFY_FAIL:
                msg = MSG_VERIFY_FAIL;
                break;
            case CODE_RESP_EMPTY:
                msg = MSG_RESP_EMPTY;
                break;
            case CODE_SERVER_ERROR:
                msg = MSG_SERVER_ERROR;
                break;
            default:
                msg = MSG_UNKNOWN_ERROR;
                break;
        }
        return msg;
    }

    public static int mapHttpCode(int httpCode) {
        // Any status of 400 or more becomes CODE_SERVER_ERROR (105); everything below, including a
        // redirect such as 302, becomes CODE_SUCCESS (0).
        int result = CODE_SUCCESS;
        if (httpCode >= 400) {
            result = CODE_SERVER_ERROR;
        }
        return result;
    }
}
