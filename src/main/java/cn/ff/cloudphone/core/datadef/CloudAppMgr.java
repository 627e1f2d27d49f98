/*
 * Keeps the app list of one CloudDevice and runs list, install, uninstall and start calls through
 * RequestManager's app client, each returning an Observable of Result. Successful list, install
 * and uninstall responses update this list in place and post an AppListChangedEvent on EventBus,
 * keyed by device id. The device must be set before any request, since every call addresses it by
 * device id. An optional BuildInAppProcessor adds built-in apps at the front on each fetch.
 */
package cn.ff.cloudphone.core.datadef;

import android.text.TextUtils;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.ListDataSet;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.eventdef.AppListChangedEvent;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IAppClient;

import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 云主机应用集合
 */
public class CloudAppMgr extends ListDataSet<CloudApp>
{
	private CloudDevice device;    //所属设备

	private BuildInAppProcessor processor;

	public void setDevice(CloudDevice device)
	{
		this.device = device;
	}

	/**
	 * Linear scan; TextUtils.equals lets a null packName match an app whose package is null.
	 */
	public CloudApp findByPackName(String packName)
	{
		for (CloudApp cloudApp : this)
		{
			if (TextUtils.equals(packName, cloudApp.getPackName()))
				return cloudApp;
		}
		return null;
	}

	public Observable<Result> fetchAppList()
	{
		return RequestManager.getInstance().getAppClient().list(getDeviceName())
				.compose(RxTransformer.applySchedulers())
				.flatMap(new Function<IAppClient.ListResp, ObservableSource<Result>>()
				{
					@Override
					public ObservableSource<Result> apply(IAppClient.ListResp resp) throws Exception
					{
						// The list is rebuilt from scratch, built-ins first and then server apps,
						// so a failed response leaves only the built-ins after setList.
						ArrayList<CloudApp> appList = new ArrayList<>();
						addBuiltInApps(appList);
						if (resp.isSuccess())
						{
							for (IAppClient.AppInfo appInfo : resp.appList)
							{
								appList.add(new CloudApp(CloudAppMgr.this, appInfo));
							}
							XLog.i("app list load succeed.  device:%s. appCount:%d", getDeviceName(), resp.appList.size());
						} else
						{
							XLog.e("app list load fail.  device:%s.  err:%s", getDeviceName(), resp.toString());
						}
						setList(appList);
						// Posted on both success and failure, since the list was replaced either
						// way.
						EventBus.getDefault().post(new AppListChangedEvent(device.getDeviceId()));
						return Observable.just((Result) resp);
					}
				})
				.compose(RequestManager.errorHandler());
	}

	public Observable<Result> installApp(final String appId, final String appName, final String packName, final int version)
	{
		// An app already listed under this package returns ITEM_EXISTS without a request.
		if (isInstalled(packName))
			return Observable.just(Result.ITEM_EXISTS);
		return RequestManager.getInstance().getAppClient().install(new IAppClient.InstallReq(getDeviceName(), appId, appName, packName, version))
				.compose(RxTransformer.applySchedulers())
				.flatMap(new Function<IAppClient.InstallResp, ObservableSource<Result>>()
				{
					@Override
					public ObservableSource<Result> apply(IAppClient.InstallResp resp) throws Exception
					{
						if (resp.isSuccess())
						{
							// Adds the app locally instead of refetching; appId goes into the icon
							// slot that getAppId reads.
							add(new CloudApp(CloudAppMgr.this, appId, appName, packName, version));
							EventBus.getDefault().post(new AppListChangedEvent(getDeviceName()));
							XLog.i("install app succeed. device:%s  pack:%s  appName:%s", getDeviceName(), packName, appName);
						} else
							XLog.e("install app fail. device:%s  pack:%s  err:%s", getDeviceName(), packName, resp.toString());
						return Observable.just((Result) resp);
					}
				})
				.compose(RequestManager.errorHandler());
	}


	/**
	 * 自定义安装应用
	 *
	 * @param appName    app 名称
	 * @param iconUrl    App图标
	 * @param packName   包名
	 * @param version    APK 下载地址 (apk_url)
	 */
	public Observable<Result> customInstallApp(final String appName, final String iconUrl, final String packName, final String version)
	{
		// Counts the attempt before the request; unlike installApp, this leaves the local list and
		// event alone.
		StatisticsManager.getInstance().onEvent("IAPPCLIENT_CUSTOMINSTALL");
		return RequestManager.getInstance().getAppClient().customInstall(new IAppClient.CustomInstallReq(getDeviceName(), version, iconUrl, packName, appName))
				.doOnError(new Consumer<Throwable>()
				{
					// Only records the error; doOnError still passes it on to the subscriber.
					@Override
					public void accept(Throwable throwable) throws Exception
					{
						StatisticsManager.getInstance().onEvent("IAPPCLIENT_CUSTOMINSTALL_ERROR_THROWABLE");
					}
				})
				.doOnNext(new Consumer<Result>()
				{
					@Override
					public void accept(Result resp) throws Exception
					{
						// A delivered response that is not a success counts as a business error,
						// separate from a thrown one.
						if (resp.isSuccess())
						{
							StatisticsManager.getInstance().onEvent("IAPPCLIENT_CUSTOMINSTALL_SUCCESS");
						} else
						{
							StatisticsManager.getInstance().onEvent("IAPPCLIENT_CUSTOMINSTALL_ERROR_BUSINESS");
						}
					}
				})
				.compose(RxTransformer.applySchedulers());
	}

	public Observable<Result> uninstallApp(final String packName)
	{
		// An app not listed under this package returns ITEM_NOT_FOUND without a request.
		if (!isInstalled(packName))
			return Observable.just(Result.ITEM_NOT_FOUND);
		return RequestManager.getInstance().getAppClient().uninstall(new IAppClient.UnInstallReq(getDeviceName(), packName))
				.compose(RxTransformer.applySchedulers())
				.doOnNext(new Consumer<Result>()
				{
					@Override
					public void accept(Result resp) throws Exception
					{
						if (resp.isSuccess())
						{
							// Removes the first entry with this package only after the server
							// confirms.
							removeApp(packName);
							EventBus.getDefault().post(new AppListChangedEvent(getDeviceName()));
							XLog.i("uninstall app succeed. device:%s    pack:%s", getDeviceName(), packName);
						} else
							XLog.e("uninstall app fail. device:%s  pack:%s  err:%s", getDeviceName(), packName, resp.toString());
					}
				})
				.compose(RequestManager.errorHandler());
	}

	public Observable<Result> startApp(String packName, int version)
	{
		// Starting an app leaves the list unchanged.
		return RequestManager.getInstance().getAppClient().start(new IAppClient.StartReq(getDeviceName(), packName, version))
				.compose(RxTransformer.applySchedulers());
	}

	private void addBuiltInApps(ArrayList<CloudApp> appList)
	{
		if (processor == null)
			return;
		List<CloudApp> buildInList = processor.loadBuiltInApps(this);
		if (buildInList != null && buildInList.size() > 0)
		{
			for (CloudApp app : buildInList)
			{
				// Rebinds each built-in to this manager so its getManager points here.
				app.setManager(this);
			}
			// Index 0 puts the built-ins ahead of the server apps.
			appList.addAll(0, buildInList);
		}
	}

	/**
	 * Same match as findByPackName; install and uninstall use it to skip requests that need not be
	 * sent.
	 */
	private boolean isInstalled(String packName)
	{
		for (CloudApp cloudApp : this)
		{
			if (TextUtils.equals(cloudApp.getPackName(), packName))
				return true;
		}
		return false;
	}

	private boolean removeApp(String packName)
	{
		for (int i = 0; i < size(); ++i)
		{
			CloudApp cloudApp = get(i);
			if (TextUtils.equals(cloudApp.getPackName(), packName))
			{
				// Returns right after removal, so the shifted indices after i are never visited.
				remove(i);
				return true;
			}
		}
		return false;
	}

	public CloudDevice getDevice()
	{
		return device;
	}

	/**
	 * Calls the device's getDeviceId, so setDevice must come first.
	 */
	public String getDeviceName()
	{
		return this.device.getDeviceId();
	}

	/**
	 * Package-private; with a null processor, addBuiltInApps does nothing.
	 */
	void setProcessor(BuildInAppProcessor processor)
	{
		this.processor = processor;
	}

	public BuildInAppProcessor getProcessor()
	{
		return this.processor;
	}
}
