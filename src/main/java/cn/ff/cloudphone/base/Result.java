/*
 * Carries an operation's outcome as a numeric code, a message, an optional description and an
 * optional Task; Gson maps the first three from rtn, err_msg and err_desc. Static constants name
 * the known codes, with 0 as success, 30001 upward for general errors and 10001 for DNS failure.
 * isSuccess and isNetworkError compare only the code. The constants are shared instances, and
 * setters such as update and setErrorDesc change the object they are called on and return it for
 * chaining.
 */
package cn.ff.cloudphone.base;

import cn.ff.cloudphone.core.cp.cp_task.Task;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

//一般返回结果都会1.有个错误码或者是成功的OK,然后要包含个消息
public class Result {

    /**
     * Code 0 is the value isSuccess compares against.
     */
    public static final Result SUCCESS = new Result(0, "");
    public static final Result ERROR = new Result(30001, "error");
    public static final Result FORBIDDEN = new Result(30002, "forbidden");
    public static final Result DB_ERROR = new Result(30003, "db error");
    public static final Result INVALID_PARAM = new Result(30004, "invalid param"); //参数错误
    public static final Result USER_NOT_FOUND = new Result(30005, "user not found");
    public static final Result ITEM_NOT_FOUND = new Result(30006, "item not found");
    public static final Result NETWORK_ERROR = new Result(30007, "network"); //网络错误
    public static final Result API_ERROR = new Result(30008, "api error");
    public static final Result NETWORK_PACK_ERROR = new Result(30009, "network pack");
    public static final Result NO_DATA = new Result(30010, "not data");
    public static final Result NO_MORE_DATA = new Result(30011, "not more data");
    public static final Result ITEM_EXISTS = new Result(30012, "item exists"); //名字有重复
    public static final Result TOO_FAST = new Result(30013, "too fast");
    public static final Result OUT_OF_DATE = new Result(30014, "out date");
    public static final Result VERIFY_ERROR = new Result(30015, "verify error");
    public static final Result USER_EXISTS = new Result(30016, "user exists");
    public static final Result USER_NOT_LOGIN = new Result(30017, "user not login");
    public static final Result DISABLED = new Result(30018, "disabled");
    public static final Result DEVICE_LIMIT = new Result(30019, "device limit"); //包装机已达上限
    public static final Result DEVICE_CLOSING = new Result(30020, "device closing"); //包装机正在关闭中
    public static final Result APP_RUNNING = new Result(30021, "app is running"); //APP正在运行中
    public static final Result SESSION_NOT_FOUND = new Result(30022, "session not found");
    public static final Result DISPATCH_BLOCKED = new Result(30023, "dispatch block");
    public static final Result DUPLICATE = new Result(30024, "duplicate"); //请求重复
    public static final Result NOT_ENOUGH_BALANCE = new Result(30025, "not enought balance");
    public static final Result TOO_LARGE = new Result(30026, "too large ");
    public static final Result MODULE_CLOSED = new Result(30027, "module closed");
    public static final Result INVALID_OPERATION = new Result(30028, "invalid operation");
    public static final Result BUSINESS_TASK_COMPLETE = new Result(30029, "business task complete");
    public static final Result NO_PHONE_NUMBER = new Result(30030, "no phone num");
    public static final Result SEND_MSG_FAILED = new Result(30031, "send msg fail");
    public static final Result VPN_LINKS_EMPTY = new Result(30032, "vpn links is empty");

    public static final Result DNS_ERROR = new Result(10001, "dns error");


    //TODO:需要一个错误码归属的map ?

    @SerializedName("rtn")
    private int returnCode = 0;

    @SerializedName("err_msg")
    private String errorMessage = "";

    @SerializedName("err_desc")
    private String errorDesc = ""; //类似userId:nnnn

    /**
     * Set only through setTask; neither the copy constructor nor copyFrom copies it.
     */
    private Task task = null;

    /**
     * Gson uses this constructor when present, so JSON without rtn reads as code 0, a success.
     */
    public Result() {
        returnCode = SUCCESS.returnCode;
        errorMessage = SUCCESS.errorMessage;
    }

    public Result(int no, String msg) {
        this.returnCode = no;
        this.errorMessage = msg;
    }

    public Result(int no, String msg, String desc) {
        this.returnCode = no;
        this.errorMessage = msg;
        this.errorDesc = desc;
    }

    /**
     * Clears the message but leaves errorDesc as it was.
     */
    public Result setReturnCode(int rtnCode) {
        this.returnCode = rtnCode;
        this.errorMessage = "";
        return this;
    }

    public Result(Result res) {
        returnCode = res.returnCode;
        errorMessage = res.errorMessage;
        errorDesc = res.errorDesc;
    }

    /**
     * Returns shared constants, not copies. Subclasses match too, yet
     * java.net.SocketTimeoutException is not a TimeoutException, so it maps to ERROR rather than
     * NETWORK_ERROR; null maps to SUCCESS.
     */
    public static Result fromException(Exception e) {
        if (e == null) {
            return SUCCESS;
        }

        if (e instanceof UnknownHostException) {
            return DNS_ERROR;
        } else if (e instanceof JsonSyntaxException) {
            return NETWORK_PACK_ERROR;
        } else if (e instanceof TimeoutException) {
            return NETWORK_ERROR;
        }

        return ERROR;
    }

    @Override
    public String toString() {
        // NETWORK_ERROR prints as "res(30007)  msg(network), desc()", with two spaces after the
        // code.
        return String.format("res(%d) " + " msg(%s), desc(%s)", getReturnCode(), errorMessage, errorDesc);
    }

    public boolean isNetworkError() {
        // A Result with code 30007 counts as a network error whatever its message.
        return getReturnCode() == Result.NETWORK_ERROR.returnCode;
    }

    /**
     * Overwrites all three fields in place, including on a shared constant.
     */
    public Result update(int no, String msg, String desc) {
        this.returnCode = no;
        this.errorMessage = msg;
        this.errorDesc = desc;
        return this;
    }

    public Result copyFrom(Result other) {
        returnCode = other.returnCode;
        errorMessage = other.errorMessage;
        errorDesc = other.errorDesc;

        return this;
    }

    public Result setErrorDesc(String desc) {
        this.errorDesc = desc;
        return this;
    }

    public boolean isSuccess() {
        return getReturnCode() == Result.SUCCESS.returnCode;
    }

    /**
     * When StringUtils.isEmpty(errorDesc) is false, appends errorDesc after a comma. For example, "fail"
     * with "userId:12" gives "fail,userId:12".
     */
    public String withDesc(String ori) {
        if (!StringUtils.isEmpty(errorDesc)) {
            ori += "," + errorDesc;
        }

        return ori;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrorMessage() {
        // A null message, for example from a constructor argument, is stored back as "" so later
        // calls and callers see a non-null string.
        if (errorMessage == null) {
            errorMessage = "";
        }

        return errorMessage;
    }

    /**
     * Resets only the code, so isSuccess turns true while the old message and description stay.
     */
    public void reset3() {
        this.returnCode = SUCCESS.returnCode;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
