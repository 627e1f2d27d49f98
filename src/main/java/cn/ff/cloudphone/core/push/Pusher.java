/*
 * Connects the Umeng push SDK to the app's EventBus. initPush tags the device with the user id as
 * an alias and installs a handler that moves custom messages onto the main thread and posts them.
 * The refresh text goes out as PushEventBus, and anything else goes out as CustomPushessage. The
 * singleton registers on the default EventBus when it is created, receives those CustomPushessage
 * posts itself, and turns device or network exception payloads into reposted DeviceException
 * objects. It also reports the sticky push device token to the server and keeps the last token it
 * tried.
 */
package cn.ff.cloudphone.core.push;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.ff.cloudphone.app.ThisApplication;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.elvishew.xlog.XLog;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Pusher {

    /**
     * Compared for an exact, case-sensitive match against the whole custom text; text with extra
     * whitespace or a JSON wrapper falls through to the CustomPushessage path.
     */
    public static final String refreshDeviceList = "refresh_device_list";
    /**
     * Created when the class loads, which runs the constructor and its EventBus registration at
     * that moment.
     */
    private static Pusher instance = new Pusher();
    /**
     * Stays null until a report attempt has finished. It is then set whether the server accepted
     * the token, rejected it, or the request failed.
     */
    private String deviceToken;

    public static Pusher getInstance() {
        return instance;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Registration makes EventBus deliver the latest sticky PushDeviceTokenEvent at once, even if
     * it was posted before this singleton existed.
     */
    private Pusher() {
        EventBus.getDefault().register(this);
    }

    /**
     * Must run before custom messages can reach this class, because the message handler is
     * installed only here. The alias callback ignores its result.
     */
    public void initPush(String uid) {
        /**
         * 初始化 消息推送
         */
        PushAgent mPushAgent = PushAgent.getInstance(ThisApplication.getInstance());
        mPushAgent.setAlias(uid, "uid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {

            }
        });


        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {

                XLog.i("dealWithCustomMessage +uMessage.custom=%s", uMessage.custom);

                // Posting through a main-looper Handler makes the EventBus posts below happen on
                // the main thread, whatever thread the SDK calls this from.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The exact refresh string is forwarded as is. Other custom messages go
                        // to onMessageEvent(CustomPushessage), which reads their action type.
                        if (refreshDeviceList.equals(uMessage.custom)) {
                            EventBus.getDefault().post(new PushEventBus(uMessage.custom));
                        } else {
                            EventBus.getDefault().post(new CustomPushessage(uMessage));
                        }
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // Leaves notification building to the SDK's default behaviour.
                return super.getNotification(context, uMessage);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
    }


    /**
     * 上报DeviceToken
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(final PushDeviceTokenEvent event) {
        // A null token is only logged: no request is made and deviceToken is not changed.
        if (event.getDeviceToken() != null) {
            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORT_UM_DEVICETOKEN");
            // Sends the token to the server. doOnError records the failure statistic before the
            // observer's onError runs, so failures are counted only there.
            RequestManager.getInstance().getDeviceClient()
                    .reportUMDeviceToken(new IDeviceClient.UMDeviceTokenReq(event.getDeviceToken()))
                    .compose(RxTransformer.applySchedulers())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // 上报失败异常事件
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORT_UM_DEVICETOKEN_ERROR_THROWABLE");
                        }
                    })
                    .subscribe(new ObserverImpl<Result>() {
                        @Override
                        public void onNext(Result result) {
                            // A response that arrives but is not successful counts as a business
                            // failure, separate from the transport errors handled in onError.
                            if (result.isSuccess()) {
                                // 上报成功事件
                                StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORT_UM_DEVICETOKEN_SUCCESS");
                                XLog.i("上报友盟DeviceToken：成功。 DeviceToken 是 %s", event.getDeviceToken());
                            } else {
                                // 上报失败业务事件
                                StatisticsManager.getInstance().onEvent("IDEVICECLIENT_REPORT_UM_DEVICETOKEN_ERROR_BUSINESS");
                                XLog.i("上报友盟DeviceToken失败： DeviceToken 是 %s . err:%s", event.getDeviceToken(), result.toString());
                            }
                            // The token is kept in both branches, so getDeviceToken returns the
                            // attempted token even when the server refused it.
                            deviceToken = event.getDeviceToken();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error path keeps the token as well, which means every outcome of
                            // the report leaves deviceToken set.
                            deviceToken = event.getDeviceToken();
                            super.onError(e);
                            // onError方法没上报事件统计
                            XLog.i("上报友盟DeviceToken出错： DeviceToken 是 %s . err:%s", event.getDeviceToken(), e.getMessage());
                        }
                    });
        } else {
            XLog.d(" push um Device Token error： DeviceToken is null");
        }
    }

    /**
     * Runs on the main thread for each CustomPushessage posted by the handler in initPush.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomPushessage customPushessage) {
        XLog.d("processMessage() called with: customUMessage = [" + (customPushessage.getMessage().custom) + "]");
        if (customPushessage.getMessage() != null) {
            if (!TextUtils.isEmpty(customPushessage.getMessage().custom)) {
                String customStr = customPushessage.getMessage().custom;
                // Removes every backslash so that escaped JSON parses. For example,
                // {\"action_type\":\"device_exception\"} becomes
                // {"action_type":"device_exception"}. Backslashes inside values are removed as
                // well.
                customStr = customStr.replace("\\", "");
                XLog.d("customStr ==" + customStr);
                String action_type = JsonUtils.getString(customStr, "action_type");
                XLog.d("action_type ==" + action_type);
                // Only these two action types are handled; any other payload is dropped without a
                // post.
                if ("device_exception".equals(action_type) || "network_exception".equals(action_type)) {
                    DeviceException deviceException = GsonUtils.fromJson(customStr, DeviceException.class);
                    Log.i("device_exception", " size " + (deviceException.getDeviceList() == null ? 0 : deviceException.getDeviceList().size()));
                    // The payload is dropped when device_list is missing or empty. For example,
                    // "device_list":[] returns here.
                    if (deviceException.getDeviceList() == null || deviceException.getDeviceList().isEmpty()) {
                        return;
                    }
                    // Only the first entry is checked, so [null, {...}] is dropped while [{...},
                    // null] is posted.
                    if (deviceException.getDeviceList().get(0) == null) {
                        return;
                    }
                    // Reposts the parsed object so that other subscribers receive the full
                    // DeviceException, including its whole device list.
                    EventBus.getDefault().post(deviceException);
                }
            }

        }
    }
}
