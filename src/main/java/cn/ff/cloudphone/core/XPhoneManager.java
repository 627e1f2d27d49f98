/*
 * Holds the process-wide state of the cloud-phone client: device id, context, app mode, server
 * type, config, user and device list. init2 must run first: it stores the context and config,
 * normalizes the persisted mode and server type, and sets up paths, logging and event
 * subscription. start then uses that state to bring up the third-party services and the request
 * layers, and returns an Observable that initializes the QC SDK. After that, EventBus login,
 * logout and token-expiry events drive device loading, push setup and session clearing, while
 * setAppMode and setServerType persist changes and broadcast them as events.
 */
package cn.ff.cloudphone.core;

import android.content.Context;

import anet.channel.util.Utils;

import cn.ff.cloudphone.R;
import cn.ff.cloudphone.base.PathManager;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.SettingStorage;
import cn.ff.cloudphone.base.log.CloudLogPrinter;
import cn.ff.cloudphone.base.util.EmptyObserver;
import cn.ff.cloudphone.base.util.SysInfoUtils;
import cn.ff.cloudphone.core.datadef.AppMode;
import cn.ff.cloudphone.core.datadef.BuildInAppProcessor;
import cn.ff.cloudphone.core.datadef.CloudDevice;
import cn.ff.cloudphone.core.datadef.CloudDeviceMgr;
import cn.ff.cloudphone.core.datadef.ServerType;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.core.db.CloudAppStorage;
import cn.ff.cloudphone.core.eventdef.AppModeChangedEvent;
import cn.ff.cloudphone.core.eventdef.ServerTypeChangedEvent;
import cn.ff.cloudphone.core.eventdef.UserLoginEvent;
import cn.ff.cloudphone.core.eventdef.UserLogoutEvent;
import cn.ff.cloudphone.core.eventdef.UserTokenExpiredEvent;
import cn.ff.cloudphone.core.push.PushDeviceTokenEvent;
import cn.ff.cloudphone.core.push.Pusher;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.logging.PrintLogReq;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.garretix.sdk.QCInitCallback;
import com.garretix.sdk.QCManager;
import com.garretix.sdk.QCNetTestItem;
import com.garretix.sdk.datadef.QCCode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XPhoneManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the instance
     * has no context or appConfig until init2 has run.
     */
    private static XPhoneManager instance = new XPhoneManager();

    /**
     * Set by the first start call; later calls skip service setup and only retry the QC SDK init.
     */
    private boolean started = false;
    private String deviceId;
    private Context context;
    private AppMode appMode = AppMode.Normal;
    private ServerType serverType = ServerType.Release;
    private AppConfig appConfig;
    /**
     * Only created by initLogger when no printer was supplied; the login and logout handlers
     * update its uid and skip it when it is null.
     */
    private PrintLogReq printLogReq;
    private boolean debug = false;
    private User user = new User();
    private CloudDeviceMgr deviceMgr = new CloudDeviceMgr();
    /**
     * A printer set through setLogPrinter before init2 replaces the default one; one set
     * afterwards is stored but never attached to XLog, because initLogger has already run.
     */
    private CloudLogPrinter logPrinter;
    /**
     * Becomes true only after the SDK reports OK, so a failed init can be retried by calling start
     * again.
     */
    private boolean qcInitialized = false;

    public static XPhoneManager getInstance() {
        return instance;
    }

    public CloudDeviceMgr getDeviceMgr() {
        return deviceMgr;
    }

    public User getUser() {
        return user;
    }

    public CloudDevice getDevice() {
        return deviceMgr.getCurrentDevice();
    }

    /**
     * Must precede start, which reads the context and appConfig stored here. An empty deviceId
     * makes the class derive one from hardware identifiers.
     */
    public void init2(Context context, AppConfig appConfig, final String deviceId, boolean debug) {
        this.context = context;
        if (StringUtils.isEmpty(deviceId)) {
            this.deviceId = generateDeviceId();
        } else {
            this.deviceId = deviceId;
        }
        this.appConfig = appConfig;
        this.debug = debug;

        SettingStorage.getInstance().init(this.context);
        this.appMode = SettingManager.getInstance().getAppMode();
        // An Unknown stored mode falls back to Normal and is written back, so the next launch
        // reads Normal.
        if (appMode == AppMode.Unknown) {
            appMode = AppMode.Normal;
            SettingManager.getInstance().setAppMode(appMode);
        }
        this.serverType = SettingManager.getInstance().getServerType();
        // The Test server is only kept in Dev mode: a stored Test with mode Normal, or a stored
        // Unknown, becomes Release and is persisted.
        if ((serverType == ServerType.Test && appMode == AppMode.Normal) || (serverType == ServerType.Unknown)) {
            serverType = ServerType.Release;
            SettingManager.getInstance().setServerType(serverType);
        }

        // PathManager must be ready before initLogger, which takes the log directory from it;
        // initLogger also reads the appConfig and appMode set above.
        PathManager.getInstance().init(this.context);
        initLogger();

        // EventBus throws if this object is already registered, so a repeated init2 ignores that
        // exception and keeps the first registration.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }

        CloudAppStorage.getInstance().init(this.context);
    }

    /**
     * Requires init2 to have run, since it reads appConfig and context.
     */
    public Observable<Result> start() {
        // Repeat calls skip all service setup and only return the SDK init Observable, which is an
        // immediate SUCCESS once an init has succeeded.
        if (started) {
            return initQcSdk(context, appConfig.getKey());
        }
        started = true;
        deviceMgr.setShowAddEntry(appConfig.isEnabled());

        // The third-party services and both request layers are all keyed by the device id and
        // server type settled in init2.
        TrdService.initBugly(context, appConfig.getChannel(), appConfig.getEnv(), getDeviceId(), debug);
        TrdService.reportStatistics(context, appConfig.getAppId(), appConfig.getEnv(),getDeviceId(), debug, appConfig.getAppSecret());
        TrdService.initPush(context, appConfig.getAppId(), appConfig.getEnv(), getDeviceId(), debug);

        RequestManager.getInstance().init(getDeviceId(), serverType);
        OemRequester.getInstance().init(serverType);
        user.setCredentials(appConfig.getFlavor(), appConfig.getEnv());

        // Nothing in the SDK runs until the caller subscribes to the returned Observable.
        return initQcSdk(context, appConfig.getKey());
    }

    /**
     * Until an init has succeeded, each call returns an Observable that performs the SDK init, and
     * that init runs only once the Observable is subscribed. Later calls get an immediate SUCCESS.
     */
    private Observable<Result> initQcSdk(final Context context, final String appId) {
        if (qcInitialized) {
            return Observable.just(Result.SUCCESS);
        }
        return Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(final ObservableEmitter<Result> emitter) throws Exception {
                // The SDK receives the config key as appId, and the application context from Utils
                // rather than the context argument.
                QCManager.get().getDefaultApp().init(Utils.getAppContext(), appId, AppUtils.getAppName(), false, new QCInitCallback() {
                    @Override
                    public void onInitComplete(QCCode code, String message, List<QCNetTestItem> items) {
                        if (code == QCCode.OK) {
                            // The flag is set before emitting, so a subscriber reacting to SUCCESS
                            // already sees the initialized state; any non-OK code leaves it false
                            // and emits ERROR.
                            qcInitialized = true;
                        }
                        emitter.onNext(code == QCCode.OK ? Result.SUCCESS : Result.ERROR);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    public void setLogPrinter(CloudLogPrinter logPrinter) {
        this.logPrinter = logPrinter;
    }

    private void initLogger() {
        // Integer.MIN_VALUE as the level lets every log call through to all printers.
        LogConfiguration configuration = new LogConfiguration.Builder().logLevel(Integer.MIN_VALUE).tag("xplog").build();
        if (logPrinter == null) {
            // The default printer reports through a PrintLogReq built from flavor, device id, app
            // mode and version code; its uid is filled in at login.
            printLogReq = new PrintLogReq(appConfig.getFlavor(), getDeviceId(), false, getInstance().getAppMode().toString(), "" + SysInfoUtils.getVersionCode(context));
            logPrinter = new CloudLogPrinter(printLogReq);
        }

        // Each log line goes to three printers: a file in the log directory, Android logcat and
        // the cloud printer.
        XLog.init(configuration, new Printer[]{
                new FilePrinter.Builder(PathManager.getInstance().getLogDir())
                        .fileNameGenerator(new DateFileNameGenerator() {
                            @Override
                            public String generateFileName(int logLevel, long timestamp) {
                                // Each daily file name from DateFileNameGenerator gets a .log
                                // suffix.
                                return super.generateFileName(logLevel, timestamp) + ".log";
                            }
                        })
                        .backupStrategy(new NeverBackupStrategy())
                        .cleanStrategy(new FileLastModifiedCleanStrategy(3 * 24 * 60 * 60 * 1000))
                        .build(),
                new AndroidPrinter(),
                logPrinter,
        });
    }

    public void clearDevices() {
        getDeviceMgr().clear();
    }

    public void addProcessor(BuildInAppProcessor processor) {
        deviceMgr.setAppProcessor(processor);
    }

    /**
     * Runs on the main thread after login: loads the device list, discarding the result through
     * EmptyObserver, tags log lines with the session id and starts push for that session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserLoginEvent event) {
        XLog.d("xp mgr event. user login event");
        getDeviceMgr().loadDevices().subscribe(new EmptyObserver());
        if (printLogReq != null)
            printLogReq.setUid(user.getSessionId());

        Pusher pusher = Pusher.getInstance();
        pusher.initPush(XPhoneManager.getInstance().getUser().getSessionId());
        // Feeds the device token Pusher already holds back in as a sticky event, after push has
        // been initialized for the session.
        pusher.onStickyEvent(new PushDeviceTokenEvent(Pusher.getInstance().getDeviceToken()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserLogoutEvent event) {
        if (printLogReq != null)
            printLogReq.setUid("");
        clearDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserTokenExpiredEvent event) {
        XLog.d("xp mgr. user token expired");
        if (user != null) {
            user.clearSession();
            ToastUtils.showShort(R.string.user_token_expired);
        }
    }

    // Derives a stable device id from a keyed hash of hardware identifiers
    private static String generateDeviceId() {
        // Android ID, MAC address, model and manufacturer are joined with hyphens, so the same
        // hardware yields the same input string.
        String id = String.format("%s-%s-%s-%s", DeviceUtils.getAndroidID(), DeviceUtils.getMacAddress(), DeviceUtils.getModel(), DeviceUtils.getManufacturer());
        id = EncryptUtils.encryptHmacMD5ToString(id, "DEVICE_ID_KEY_PLACEHOLDER");
        // HMAC-MD5 gives 16 bytes, that is 32 hex characters, which are lowercased here.
        return id.toLowerCase();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannel() {
        return appConfig.getChannel();
    }

    public Context getContext() {
        return context;
    }

    public void showModeToast() {
        // Shows a toast naming the current server only in Dev mode; otherwise does nothing.
        if (getAppMode() == AppMode.Dev) {
            ToastUtils.showShort("当前处于开发模式, 连接" + getServerType().getDesc());
        }
    }

    public boolean setAppMode(AppMode appMode) {
        // Returns false with no side effects if the mode is unchanged; otherwise it persists the
        // mode, shows a toast and posts AppModeChangedEvent.
        if (appMode == this.appMode) {
            return false;
        }
        this.appMode = appMode;
        SettingManager.getInstance().setAppMode(this.appMode);
        if (this.appMode == AppMode.Dev) {
            ToastUtils.showShort("开发者模式已经打开");
        } else {
            // Leaving Dev mode on the Test server switches to Release first, the same rule init2
            // applies; that switch posts its own ServerTypeChangedEvent before the mode event.
            if (serverType == ServerType.Test) {
                setServerType(ServerType.Release);
            }
            ToastUtils.showShort("开发者模式已经关闭");
        }
        EventBus.getDefault().post(new AppModeChangedEvent(this.appMode));
        return true;
    }

    public AppMode getAppMode() {
        return appMode;
    }

    public boolean isDebugMode() {
        return debug;
    }

    public boolean isDevMode() {
        return appMode == AppMode.Dev;
    }

    public boolean setServerType(ServerType serverType) {
        // Returns false if unchanged. Otherwise it persists the type, rebuilds the Retrofit
        // clients of both request layers against it, clears the user session and then posts
        // ServerTypeChangedEvent.
        if (this.serverType == serverType) {
            return false;
        }
        this.serverType = serverType;
        SettingManager.getInstance().setServerType(this.serverType);
        RequestManager.getInstance().initRetrofit(this.serverType);
        OemRequester.getInstance().initRetrofit(this.serverType);
        ToastUtils.showShort("切换到" + this.serverType.getDesc());
        user.clearSession();
        EventBus.getDefault().post(new ServerTypeChangedEvent(this.serverType));
        return true;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public boolean isTestServer() {
        return serverType == ServerType.Test;
    }

    public String getVersionName() {
        if (getAppMode() == AppMode.Dev) {
            return String.format("%s.%d", "1.1.19", 113);
        }
        return String.format("%s", "1.1.19");
    }
}
