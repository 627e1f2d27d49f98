/*
 * One app on a cloud device. It wraps an AppInfo together with the owning CloudAppMgr and a type
 * code. Two constructors build the AppInfo from plain values for entries created locally.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.core.requester.interfaces.IAppClient;

import com.google.gson.annotations.Expose;

/**
 * 云游戏-应用信息
 */
public class CloudApp
{
	@Expose
	private CloudAppMgr manager;
	@Expose
	private int type;
	private IAppClient.AppInfo appInfo;

	public CloudApp(CloudAppMgr manager, IAppClient.AppInfo appInfo)
	{
		this.manager = manager;
		this.appInfo = appInfo;
	}

	/**
	 * Type is set only here; the other constructors leave it at 0.
	 */
	public CloudApp(CloudAppMgr manager, int type, String appName, String packName, int version)
	{
		this.manager = manager;
		this.type = type;
		this.appInfo = new IAppClient.AppInfo();
		this.appInfo.appName = appName;
		this.appInfo.packName = packName;
		this.appInfo.appVer = version;
		this.appInfo.verCode = version;
	}

	public CloudApp(CloudAppMgr manager, String icon, String appName, String packName, int version)
	{
		this.manager = manager;
		this.appInfo = new IAppClient.AppInfo();
		this.appInfo.icon = icon;
		this.appInfo.appName = appName;
		this.appInfo.packName = packName;
		this.appInfo.appVer = version;
		this.appInfo.verCode = version;
	}

	public int getType()
	{
		return this.type;
	}

	/**
	 * Returns the icon field: installApp passes its appId as the icon argument, so both share that
	 * slot.
	 */
	public String getAppId()
	{
		return this.appInfo.icon;
	}

	public String getAppName()
	{
		return this.appInfo.appName;
	}

	public String getPackName()
	{
		return this.appInfo.packName;
	}

	/**
	 * Prefers verCode when it is positive, otherwise appVer; for example, verCode 0 and appVer 5
	 * give 5.
	 */
	public int getVersion()
	{
		if (this.appInfo.verCode > 0)
			return this.appInfo.verCode;
		return this.appInfo.appVer;
	}

	public CloudApp setAppInfo(IAppClient.AppInfo appInfo)
	{
		this.appInfo = appInfo;
		return this;
	}

	void setManager(CloudAppMgr mgr)
	{
		this.manager = mgr;
	}

	public CloudAppMgr getManager()
	{
		return this.manager;
	}
}
