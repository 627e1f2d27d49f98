/*
 * Places orders for cloud-phone packages, pays for them through WeChat Pay or Alipay, then polls
 * the server until it confirms the order is paid. A start* method stores the caller's
 * WXPayResultCallBack and requests an order, and dispatchPay sends a successful reply to
 * launchWxPay or launchAlipay and reports any other reply as a failure. Alipay returns its result
 * inline and starts polling itself. WeChat answers later through onWxPayResult, which reads the
 * payResp and orderType that launchWxPay saved. checkOrderResult picks the polling path by order
 * type, each poll retries through RetryWithDelay, and the result reaches the caller through
 * onPaySuccess, onPayFailed, onPayError or the callback's onCancel.
 */
package cn.ff.cloudphone.product.oem.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.EmptyObserver;
import cn.ff.cloudphone.base.util.ObserverImpl;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.requester.interfaces.IPayClient;
import cn.ff.cloudphone.product.oem.net.IOemPayClient;
import cn.ff.cloudphone.product.oem.net.OemRequester;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PayManager {

    /**
     * Holds the subscriptions of running payment polls so clearDisposables can cancel them
     * together; only the two poll methods add to it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Order reply kept by launchWxPay so onWxPayResult can later find the order number to poll;
     * null until a WeChat payment has been launched.
     */
    private IPayClient.GenPayResp payResp;
    /**
     * Order type saved together with payResp, read by onWxPayResult to choose the polling path.
     */
    private int orderType;
    /**
     * Receiver of the final outcome; each start* method and setPayCallBack replace it, so with
     * overlapping payments only the latest caller is notified.
     */
    private WXPayResultCallBack payCallBack;
    /**
     * WeChat API handle, set only by the Activity constructor; the WeChat branch of dispatchPay
     * calls it, so a manager built with the no-argument constructor can only use the Alipay path.
     */
    private IWXAPI wxApi;

    /**
     * Error codes passed to WXPayResultCallBack.onFailure, each paired with the text that
     * showToast falls back to when no message is given.
     */
    public enum PayError {
        ERROR_PAY(2, "支付失败"),
        ERROR_ORDER(3, "订单拉取失败"),
        WX_APP_NO_INSTALLED(4, "未安装微信客户端"),
        NO_FREE_DEVICE(30019, "没有多余设备");

        private PayError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int code;
        public String msg;

        /**
         * Linear search over the constants; any code with no match, for example 500, maps to
         * ERROR_PAY so a toast always has some text.
         */
        public static PayError find(int errorCode) {
            for (PayError error : PayError.values()) {
                if (error.code == errorCode) {
                    return error;
                }
            }
            return PayError.ERROR_PAY;
        }
    }

    /**
     * Order kinds as the numeric types sent to the server; checkOrderResult treats any type at or
     * above ONEKEY's 7 as a one-key order, so ONEKEY must stay the largest value.
     */
    public enum OrderType {
        NEW_NORMAL_PACKAGE(1),
        RENEW_NORMAL_PACKAGE(2),
        NEW_VPN_PACKAGE(3),
        RENEW_VPN_PACKAGE(4),
        NEW_SUPER_PACKAGE(5),
        RENEW_SUPER_PACKAGE(6),
        ONEKEY(7);

        OrderType(int type) {
            this.type = type;
        }
        /**订单类型*/
        public int type;

    }

    /**
     * Registers the app id with the WeChat SDK before any payment request is sent through wxApi.
     */
    public PayManager(Activity activity) {
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }
    /**
     * Leaves wxApi null, so only order generation, polling and Alipay payments work with this
     * instance.
     */
    public PayManager() {
    }
    /**
     * Creates a package order with genPay2 and pays for it in one go; an exception from the order
     * request is reported as ERROR_PAY, and a business failure is passed on with the reply's own
     * return code.
     */
    @SuppressLint("CheckResult")
    public void startPay(final String payType, String goodsId, final int orderType, int count, float money, String couponNo,
                         final int appPayType, final Activity activity,
                         WXPayResultCallBack payCallBack) {
        this.payCallBack = payCallBack;

        XPhoneManager.getInstance()
                .getUser()
                .genPay2(payType, goodsId, orderType, count, money, couponNo, appPayType)
                .subscribe(genPayResp -> dispatchPay(genPayResp, payType, activity, genPayResp.getReturnCode(), orderType),
                        throwable -> onPayFailed(PayError.ERROR_PAY.code));
    }
    /**
     * 下单
     * @param payType
     * @param id
     * @param lineType
     * @param money
     * @param orderType
     * @param activity
     * @param payCallBack
     */
    @SuppressLint("CheckResult")
    public void startSimplePay(final String payType, String id, int lineType, float money, final int orderType,
                         final Activity activity,
                         WXPayResultCallBack payCallBack) {
        // Same flow as startPay, but the order is created through genVpnPay, and lineType is sent
        // along with the id and amount.
        this.payCallBack = payCallBack;

        XPhoneManager.getInstance()
                .getUser()
                .genVpnPay(payType, id, orderType, money, lineType)
                .subscribe(genPayResp -> dispatchPay(genPayResp, payType, activity, genPayResp.getReturnCode(), orderType),
                        throwable -> onPayFailed(PayError.ERROR_PAY.code));
    }

    /**
     * 一键购下单
     * @param payType
     * @param id
     * @param orderType
     * @param activity
     * @param payCallBack
     */
    @SuppressLint("CheckResult")
    public void startOnekeyPay(final String payType, final int id, final int orderType, final Activity activity,
                               WXPayResultCallBack payCallBack) {
        // Records that a one-key order was requested; the success, business-error and throwable
        // events below record how each request ended.
        StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GEN_ONEKEY_PAY");
        this.payCallBack = payCallBack;

        // Builds the request from the caller's values: id is sent as useCount and uid is filled
        // from the current user's session id.
        IOemPayClient.GenOnekeyPayReq req = new IOemPayClient.GenOnekeyPayReq();
        req.channel = payType;
        req.useCount = id;
        req.uid = XPhoneManager.getInstance().getUser().getSessionId();
        req.orderType = orderType;

        OemRequester.getInstance()
                .getPayClient()
                .genOnkePay(req)
                .compose(RxTransformer.applySchedulers())
                .flatMap(new Function<IOemPayClient.GenOnekeyResp, ObservableSource<IPayClient.GenPayResp>>() {
                    @Override
                    public ObservableSource<IPayClient.GenPayResp> apply(IOemPayClient.GenOnekeyResp genOnekeyResp) throws Exception {
                        // Converts the one-key reply into the GenPayResp shape that dispatchPay
                        // expects, so both kinds of order share one launch path; order fields are
                        // copied only when the reply succeeded and carries an order.
                        IPayClient.GenPayResp payResp0 = new IPayClient.GenPayResp();
                        if (genOnekeyResp.isSuccess() && genOnekeyResp.order != null) {
                            payResp0.order = new IPayClient.Order();
                            payResp0.order.expireMinute = genOnekeyResp.order.expireMinute;
                            payResp0.order.channel = genOnekeyResp.order.channel;
                            payResp0.order.orderStr = genOnekeyResp.order.orderStr;
                            payResp0.order.orderStr = genOnekeyResp.order.orderStr;
                            payResp0.order.orderNo = genOnekeyResp.order.orderNo;
                        } else {
                            // Taken when the call failed or the order is missing, for example a
                            // success flag with a null order; order is not assigned here and the
                            // whole reply goes through copyFrom instead.
                            payResp0.copyFrom(genOnekeyResp);
                        }
                        return Observable.just(payResp0);
                    }
                })
                .subscribe(genPayResp -> {
                            if (genPayResp.isSuccess()) {
                                StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GEN_ONEKEY_PAY_SUCCESS");
                            } else {
                                StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GEN_ONEKEY_PAY_ERROR_BUSINESS");
                            }
                            // Dispatches in both cases, because dispatchPay itself sends a failed
                            // reply to onPayError with its return code.
                            dispatchPay(genPayResp, payType, activity, genPayResp.getReturnCode(), orderType);
                        },
                        throwable -> {
                            StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GEN_ONEKEY_PAY_ERROR_THROWABLE");
                            onPayFailed(PayError.ERROR_PAY.code);
                        });
    }



    /**
     * Routes a created order. A failed reply is reported with the server's error text and
     * resultCode. A successful one goes to WeChat when payType is exactly "WX" and to Alipay for
     * any other value. payType must not be null because equals is called on it.
     */
    private void dispatchPay(IPayClient.GenPayResp genPayResp, String payType, Activity activity, int resultCode, int type) {
        if (genPayResp.isSuccess()) {
            if (payType.equals("WX")) {
                // Stops before building a request when the WeChat app is absent and reports
                // WX_APP_NO_INSTALLED (code 4).
                if (!wxApi.isWXAppInstalled()) {
                    onPayFailed(PayError.WX_APP_NO_INSTALLED.code);
                    return;
                }

                launchWxPay(genPayResp, type);
            } else {
                launchAlipay(genPayResp.order, activity, type);
            }
        } else {
            onPayError(genPayResp.getErrorDesc(), resultCode);
        }
    }

    /**
     * Saves the reply and type for onWxPayResult, then turns the server's order string into a
     * WeChat PayReq; the payment result does not come back here but later through onWxPayResult.
     */
    private void launchWxPay(IPayClient.GenPayResp genPayResp, int type) {
        payResp = genPayResp;
        this.orderType = type;
        XLog.d("wxPay genPayResp.mOrder.mOrderStr==" + genPayResp.order.orderStr);

        // 订单串是query格式, 借助Uri解析出各参数
        Uri uri = Uri.parse("wwww.xxxx.com?" + genPayResp.order.orderStr);
        // A prefix ending in '?' makes Uri.parse read the whole order string as a query; for an
        // order string like appid=a&partnerid=p, appId becomes "a" and partnerId "p", and any key
        // that is absent leaves its field null.
        String appId = uri.getQueryParameter("appid");
        String partnerId = uri.getQueryParameter("partnerid");
        String prepayId = uri.getQueryParameter("prepayid");
        String nonceStr = uri.getQueryParameter("noncestr");
        String timeStamp = uri.getQueryParameter("timestamp");
        String sign = uri.getQueryParameter("sign");
        PayReq payRequest = new PayReq();
        payRequest.appId = appId;
        payRequest.partnerId = partnerId;
        payRequest.prepayId = prepayId;
        // Fixed package value; unlike the other fields it is not read from the order string.
        payRequest.packageValue = "Sign=WXPay";
        payRequest.nonceStr = nonceStr;
        payRequest.timeStamp = timeStamp;
        payRequest.sign = sign;
        wxApi.sendReq(payRequest);
    }

    /**
     * Runs the Alipay SDK on an io thread instead of the calling thread, since payV2 waits while
     * the user completes the Alipay screen; the result is handled on that same background thread.
     */
    private void launchAlipay(IPayClient.Order order, Activity activity, int type) {
        XLog.d("alipay genPayResp.mOrder.mOrderStr==" + order.orderStr);
        Observable.just(order)
                .observeOn(Schedulers.io())
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        payWithAlipay((IPayClient.Order) o);
                    }

                    private void payWithAlipay(IPayClient.Order order) {
                        PayTask alipay = new PayTask(activity);
                        Map<String, String> result = alipay.payV2(order.orderStr, true);
                        PayResult payResult = new PayResult(result);
                        payResult.setOrderNo(order.orderNo);

                        String resultInfo = payResult.getResultInfo();
                        XLog.i("alipay result info : %s", resultInfo);
                        String resultStatus = payResult.getResultStatus();
                        // Status "9000" counts as paid and starts server polling, at most three
                        // requests two seconds apart; "6001" goes to onCancel; any other status,
                        // including null, is reported as ERROR_PAY.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            checkOrderResult(type, order.orderNo, 3, 2000);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            payCallBack.onCancel();
                        } else {
                            onPayFailed(PayError.ERROR_PAY.code);
                        }
                    }
                });
    }
    /**
     * Callback for genOrder and genOrderSimple, which only create an order and never launch
     * payment or polling.
     */
    public interface GenOrderResultCallBack {

        /**
         * 生成订单成功
         */
        void onSuccess(IPayClient.GenPayResp response);

        /**
         * 生成订单失败
         */
        void onError(int errorCode);

    }

    /**
     * 生成订单
     *
     * @param payType 支付类型(微信/支付宝)
     */
    @SuppressLint("CheckResult")
    public void genOrderSimple(final String payType, String id, int orderType, int lineType, float money,
                               GenOrderResultCallBack callBack) {

        // A failed reply or an exception gives the callback ERROR_PAY; the toast shows the
        // server's message when there is one, and the exception path shows the ERROR_PAY text. A
        // null callBack is allowed.
        XPhoneManager.getInstance()
                .getUser()
                .genVpnPay(payType, id, orderType, money, lineType)
                .subscribe(genPayResp -> {
                    if (genPayResp.isSuccess()) {
                        if (callBack != null) {
                            callBack.onSuccess(genPayResp);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onError(PayError.ERROR_PAY.code);
                        }
                        showToast(genPayResp.getErrorDesc(), PayError.ERROR_PAY.code);
                    }
                }, throwable -> {
                    if (callBack != null) {
                        callBack.onError(PayError.ERROR_PAY.code);
                    }
                    showErrorCode(PayError.ERROR_PAY.code);
                });
    }

    /**
     * 生成订单
     *
     * @param payType 支付类型(微信/支付宝)
     */
    @SuppressLint("CheckResult")
    public void genOrder(final String payType, String couponId, final int orderType, int deviceCount, float totalFee,
                         String couponNo, int payChannel, GenOrderResultCallBack callBack) {

        // Same handling as genOrderSimple, but the order is created through genPay2 with a device
        // count, a coupon and a pay channel.
        XPhoneManager.getInstance()
                .getUser()
                .genPay2(payType, couponId, orderType, deviceCount, totalFee, couponNo, payChannel)
                .subscribe(genPayResp -> {
                    if (genPayResp.isSuccess()) {
                        if (callBack != null) {
                            callBack.onSuccess(genPayResp);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onError(PayError.ERROR_PAY.code);
                        }
                        showToast(genPayResp.getErrorDesc(), PayError.ERROR_PAY.code);
                    }
                }, throwable -> {
                    if (callBack != null) {
                        callBack.onError(PayError.ERROR_PAY.code);
                    }
                    showErrorCode(PayError.ERROR_PAY.code);
                });
    }

    /**
     * 生成一键购订单
     *
     * @param payType 支付类型(微信/支付宝)
     */
    @SuppressLint("CheckResult")
    public Observable<IOemPayClient.GenOnekeyResp> requestOnekeyPay(final String payType, final int id, final int orderType) {
        // Builds the same request as startOnekeyPay but returns the observable without
        // subscribing, so nothing is sent until the caller subscribes, and no callback or
        // statistics event is involved.
        IOemPayClient.GenOnekeyPayReq req = new IOemPayClient.GenOnekeyPayReq();
        req.channel = payType;
        req.useCount = id;
        req.uid = XPhoneManager.getInstance().getUser().getSessionId();
        req.orderType = orderType;

        Observable<IOemPayClient.GenOnekeyResp> genOnekeyRespObservable = OemRequester.getInstance()
                .getPayClient()
                .genOnkePay(req)
                .compose(RxTransformer.applySchedulers());
        return genOnekeyRespObservable;
    }

    /**
     * 确认订单是否支付
     *
     * @param orderType   订单类型
     * @param orderId     订单id
     * @param delayCount  轮询次数
     * @param delayMillis 每次延迟时间
     */
    public void checkOrderResult(int orderType, String orderId, int delayCount, int delayMillis) {
        // Chooses the polling endpoint by type: 7 (ONEKEY) or above goes to pollOnekeyOrderState,
        // while for example type 2 goes to pollPayResult.
        if (orderType >= OrderType.ONEKEY.type) {
            pollOnekeyOrderState(orderId, delayCount, delayMillis);
        } else {
            pollPayResult(orderId, delayCount, delayMillis);
        }
    }


    /**
     * Asks the server whether orderId is paid and retries through RetryWithDelay until it answers
     * success with status 0. With maxRetryCount 3 and a delay of 2000 there are at most three
     * requests about two seconds apart, and after that onError reports ERROR_ORDER (code 3).
     */
    public void pollPayResult(String orderId, int maxRetryCount, int delayMilliSeconds) {
        StatisticsManager.getInstance().onEvent("IPAYCLIENT_CHECKPAYRESULT");
        XPhoneManager.getInstance()
                .getUser()
                .checkPayResult2(orderId)
                .flatMap(new Function<IPayClient.CheckPayResultResp, ObservableSource<IPayClient.CheckPayResultResp>>() {
                    @Override
                    public ObservableSource<IPayClient.CheckPayResultResp> apply(IPayClient.CheckPayResultResp checkPayResultResp) throws Exception {
                        // Turns an unpaid answer into an error because retryWhen resubscribes only
                        // on errors; passing it through as a value would end polling after the
                        // first reply.
                        if (checkPayResultResp.isSuccess() && checkPayResultResp.status == 0) {
                            XLog.d("check pay result until true");
                            return Observable.just(checkPayResultResp);
                        } else {
                            XLog.d("check pay result until false");
                            return Observable.error(new Exception(checkPayResultResp.getErrorDesc()));
                        }
                    }
                })
                .retryWhen(new RetryWithDelay(maxRetryCount, delayMilliSeconds))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }

                    private void addDisposable(Disposable disposable) {
                        // Tracking each subscription here lets clearDisposables stop a poll that
                        // is still waiting or retrying.
                        disposables.add(disposable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        handleCheckResult((IPayClient.CheckPayResultResp) o);
                    }

                    private void handleCheckResult(IPayClient.CheckPayResultResp checkPayResultResp) {
                        XLog.i("check pay result end。status is %d", checkPayResultResp.status);

                        if (checkPayResultResp.isSuccess() && checkPayResultResp.status == 0) {
                            StatisticsManager.getInstance().onEvent("IPAYCLIENT_CHECKPAYRESULT_SUCCESS");
                            // Refreshes the device list in the background and ignores its result,
                            // so success is reported without waiting for the reload.
                            XPhoneManager.getInstance().getDeviceMgr().loadDevices().subscribe(new EmptyObserver());
                            onPaySuccess();
                        } else {
                            StatisticsManager.getInstance().onEvent("IPAYCLIENT_CHECKPAYRESULT_ERROR_BUSINESS");
                            onPayError(checkPayResultResp.getErrorDesc(), PayError.ERROR_ORDER.code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("check pay result throwable。throwable message is %s", e != null ? e.getMessage() : "");
                        StatisticsManager.getInstance().onEvent("IPAYCLIENT_CHECKPAYRESULT_ERROR_THROWABLE");
                        // Reached when the retries run out or the request itself fails; both cases
                        // are reported as ERROR_ORDER.
                        onPayFailed(PayError.ERROR_ORDER.code);
                    }
                });
    }

    /**
     * One-key counterpart of pollPayResult: it polls getOrderState and treats success with code 0
     * as paid. Retry, cancellation and threading work the same way, but the device list is not
     * reloaded on success.
     */
    public void pollOnekeyOrderState(String orderId, int maxRetryCount, int delayMilliSeconds) {
        StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_STATE");
        OemRequester.getInstance()
                .getPayClient()
                .getOrderState(orderId)
                .flatMap(new Function<IOemPayClient.OrderStateResp, ObservableSource<IOemPayClient.OrderStateResp>>() {
                    @Override
                    public ObservableSource<IOemPayClient.OrderStateResp> apply(IOemPayClient.OrderStateResp orderStateResp) throws Exception {
                        // Same conversion as in pollPayResult, so an unpaid state triggers
                        // retryWhen; the server's msg becomes the error message.
                        if (orderStateResp.isSuccess() && orderStateResp.code == 0) {
                            XLog.i("check %s pay result until true", orderId);
                            return Observable.just(orderStateResp);
                        } else {
                            XLog.i("check %s  pay result until false", orderId);
                            return Observable.error(new Exception(orderStateResp.msg));
                        }
                    }
                })
                .retryWhen(new RetryWithDelay(maxRetryCount, delayMilliSeconds))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }

                    private void addDisposable(Disposable disposable) {
                        disposables.add(disposable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverImpl() {
                    @Override
                    public void onNext(Object o) {
                        handleOrderState((IOemPayClient.OrderStateResp) o);
                    }

                    private void handleOrderState(IOemPayClient.OrderStateResp orderStateResp) {
                        XLog.i("check pay result end。status is %d", orderStateResp.code);

                        if (orderStateResp.isSuccess() && orderStateResp.code == 0) {
                            StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_STATE_SUCCESS");
                            onPaySuccess();
                        } else {
                            StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_STATE_ERROR_BUSINESS");
                            onPayError(orderStateResp.msg, PayError.ERROR_ORDER.code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatisticsManager.getInstance().onEvent("IOEMPAYCLIENT_GET_ORDER_STATE_ERROR_THROWABLE");
                        XLog.i("check pay result throwable。throwable message is %s", e != null ? e.getMessage() : "");
                        onPayFailed(PayError.ERROR_ORDER.code);
                    }
                });
    }

    /**
     * retryWhen handler that counts each error from the source. While the count stays below
     * maxRetries, a timer of delayMillis makes the chain resubscribe; otherwise the error is
     * passed on and the chain ends. The counter belongs to the instance, which is why each poll
     * creates a new one.
     */
    public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {
        private final int maxRetries;
        private final int delayMillis;
        private int retryCount;

        public RetryWithDelay(int maxRetries, int delayMillis) {
            this.maxRetries = maxRetries;
            this.delayMillis = delayMillis;
            this.retryCount = 0;
        }

        @Override
        public Observable<?> apply(Observable<? extends Throwable> throwableObservable) throws Exception {
            return buildRetryHandler(throwableObservable);
        }

        public Observable<?> buildRetryHandler(Observable<? extends Throwable> throwableObservable) {
            return throwableObservable
                    .flatMap(new Function<Throwable, Observable<?>>() {
                        @Override
                        public Observable<?> apply(Throwable throwable) throws Exception {
                            return retryOrError(throwable);
                        }

                        public Observable<?> retryOrError(Throwable throwable) {
                            // The pre-increment makes maxRetries the total number of attempts:
                            // with 3, errors one and two wait and retry and error three fails the
                            // chain; with 1 or less no retry happens.
                            if (++retryCount < maxRetries) {
                                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                            }
                            return Observable.error(throwable);
                        }
                    });
        }
    }

    private void onPaySuccess() {
        if (payCallBack != null) {
            payCallBack.onSuccess();
        }
        XLog.d("支付成功");
    }

    /**
     * Reports a failure with the fixed text of the PayError matching errorCode.
     */
    private void onPayFailed(int errorCode) {
        if (payCallBack != null) {
            payCallBack.onFailure(errorCode);
        }
        showErrorCode(errorCode);
    }

    /**
     * Reports a failure with the server's message; showToast uses the PayError text when msg is
     * empty.
     */
    private void onPayError(String msg, int errorCode) {
        if (payCallBack != null) {
            payCallBack.onFailure(errorCode);
        }
        showToast(msg, errorCode);
    }

    /**
     * 微信支付完成回调
     *
     * @param errCode
     */
    public void onWxPayResult(int errCode) {
        // Does nothing without a callback. errCode 0 means success, -1 failure and -2 cancel; any
        // other value is ignored.
        if (payCallBack != null) {
            if (errCode == 0) {
                // A success from WeChat only means the client finished; the server is still polled
                // with the saved order number and type before onSuccess is reported.
                if (payResp != null && payResp.order != null) {
                    XLog.d("微信支付成功 &s" + payResp.order.toString());
                    checkOrderResult(orderType, payResp.order.orderNo, 3, 2000);
                } else {
                    XLog.d("微信支付成功，但是订单不存在");
                    onPayFailed(PayError.ERROR_ORDER.code);
                }
            } else if (errCode == -1) {
                onPayFailed(PayError.ERROR_PAY.code);
                XLog.d("微信支付失败");
            } else if (errCode == -2) {
                XLog.d("微信支付取消");
                payCallBack.onCancel();
            }
        }
    }

    /**
     * 支付完成回调
     *
     * @param orderType
     */
    public void onOrderPaid(int orderType) {
        // Only new normal and new super packages (types 1 and 5) post NewDeviceEvent(1); every
        // other type, including renewals, VPN packages and ONEKEY, posts NewDeviceEvent(2).
        if (orderType == OrderType.NEW_NORMAL_PACKAGE.type || orderType == OrderType.NEW_SUPER_PACKAGE.type) {
            EventBus.getDefault().post(new NewDeviceEvent(1));
        } else {
            EventBus.getDefault().post(new NewDeviceEvent(2));
        }
        ToastUtils.showShort("支付成功");
    }

    public void showPayError(PayError error) {
        showToast(error.msg, error.code);
    }

    public void showErrorCode(int orderErrCode) {
        showToast(null, orderErrCode);
    }

    public void showToast(String msg, int orderErrCode) {
        // An empty or null msg, as showErrorCode always passes, falls back to the code's PayError
        // text; for example code 4 shows the WX_APP_NO_INSTALLED message.
        if (TextUtils.isEmpty(msg)) {
            msg = PayError.find(orderErrCode).msg;
        }
        XLog.d(msg);
        ToastUtils.showShort(msg);
    }

    public void clearDisposables() {
        // clear disposes every tracked poll but keeps the container usable, so this manager can
        // still start new polls afterwards.
        disposables.clear();
    }

    public void setPayCallBack(WXPayResultCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    /**
     * Receives the final outcome of a payment started by a start* method; it is used for Alipay
     * payments as well as WeChat ones.
     */
    public interface WXPayResultCallBack {
        void onSuccess();

        void onFailure(int errCode);

        void onCancel();
    }
}
