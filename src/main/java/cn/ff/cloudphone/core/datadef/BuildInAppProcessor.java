/*
 * Hook for built-in apps; CloudAppMgr puts loadBuiltInApps results first on every app list fetch.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.uibase.BaseActivity;

import java.util.List;

/**
 * App内置逻辑处理
 */
public interface BuildInAppProcessor
{
	boolean isBuildInApp(String packName);
	void showInstallDialog(BaseActivity activity, String icon, String packName);
	List<CloudApp> loadBuiltInApps(CloudAppMgr appMgr);
}
