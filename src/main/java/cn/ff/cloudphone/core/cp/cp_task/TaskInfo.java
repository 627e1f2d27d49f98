/*
 * Gson-mapped state of one app task on a device, with status codes and helpers that classify it.
 */
package cn.ff.cloudphone.core.cp.cp_task;

import com.google.gson.annotations.SerializedName;

/**
 * 任务信息
 */
public class TaskInfo
{
	/**
	 * Server status codes; status starts at STATUS_UNKNOWN until a response sets it.
	 */
	public static final int STATUS_UNKNOWN = -1;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_SUSPENDED = 2;
	public static final int STATUS_FINISHING = 3;
	public static final int STATUS_SUCCESS = 100;
	public static final int STATUS_FAILED = 400;

	/**
	 * Fields are package-private so TaskListInfo can search and fill them directly.
	 */
	@SerializedName("client_id")
	String clientId = "";
	@SerializedName("session_id")
	String sessionId = "";
	@SerializedName("packname")
	String packName = "";
	@SerializedName("appname")
	String appName = "";
	@SerializedName("fore_or_back")
	int foreground;
	@SerializedName("status")
	int status = -1;
	@SerializedName("picurl")
	String picUrl = "";
	@SerializedName("icon")
	String icon = "";
	@SerializedName("pval")
	int pVal = 0;
	@SerializedName("hostname")
	String hostname = "";

	public String getClientId()
	{
		return clientId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public String getPackName()
	{
		return packName;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public boolean isForeground()
	{
		return foreground != 0;
	}

	public int getStatus()
	{
		return status;
	}

	public String getIcon()
	{
		return icon;
	}

	public int getPVal()
	{
		return pVal;
	}

	public String getHostname()
	{
		return hostname;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * True only for STATUS_IDLE (0) or STATUS_FINISHING (3); together with isFinished it decides
	 * which tasks TaskListInfo.getTotalPVal sums.
	 */
	public boolean isActive()
	{
		return status == STATUS_IDLE || status == STATUS_FINISHING;
	}

	public boolean isFinished(){
		return status==STATUS_SUCCESS;
	}
}
