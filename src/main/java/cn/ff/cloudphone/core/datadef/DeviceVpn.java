/*
 * Controls the VPN of one device through the device client, using the DeviceInfo it was given.
 * enable, disable and changeLink first check vpnStatus locally. For None they answer FORBIDDEN
 * without a request, and enable and disable answer SUCCESS when the device is already in the
 * wanted state. Otherwise the method sends the request and counts the outcome in statistics. On
 * success it writes the new status or link back into the same info object, so later checks and
 * getters see it without a reload. setInfo must be called before any other method, because all of
 * them read info.
 */
package cn.ff.cloudphone.core.datadef;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.stat.StatisticsManager;
import cn.ff.cloudphone.base.util.RxTransformer;
import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.interfaces.IDeviceClient;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class DeviceVpn {
    /**
     * Holds the reference passed to setInfo, and the callbacks below change fields on that same
     * object.
     */
    private IDeviceClient.DeviceInfo info;

    void setInfo(IDeviceClient.DeviceInfo info) {
        this.info = info;
    }

    public Observable<Result> enable() {
        // A device with no VPN service is refused locally.
        if (info.vpnStatus == IDeviceClient.VpnStatus.None) {
            return Observable.just(Result.FORBIDDEN);
        }
        if (info.vpnStatus == IDeviceClient.VpnStatus.Enable) {
            return Observable.just(Result.SUCCESS);
        }
        // A link of zero or less means no route is chosen, so enabling stops here. The error text
        // is set on the shared VPN_LINKS_EMPTY constant before it is returned.
        if (info.defaultVpnLink <= 0) {
            Result.VPN_LINKS_EMPTY.setErrorDesc("未设置路线，请返回重试");
            return Observable.just(Result.VPN_LINKS_EMPTY);
        }

        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_ENABLEVPN");
        return RequestManager.getInstance().getDeviceClient()
                .enableVpn(new IDeviceClient.EnableVpnReq(getDeviceId()))
                .compose(RxTransformer.<Result>applySchedulers())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_ENABLEVPN_ERROR_THROWABLE");
                    }
                })
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_ENABLEVPN_SUCCESS");
                            // The status is written only after a successful response. Failed or
                            // thrown requests leave it as it was.
                            info.vpnStatus = IDeviceClient.VpnStatus.Enable;
                        } else {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_ENABLEVPN_ERROR_BUSINESS");
                        }
                    }
                });
    }

    public Observable<Result> disable() {
        // Timeout is neither None nor Disable, so disabling a timed-out VPN still sends a request.
        if (info.vpnStatus == IDeviceClient.VpnStatus.None) {
            return Observable.just(Result.FORBIDDEN);
        }
        if (info.vpnStatus == IDeviceClient.VpnStatus.Disable) {
            return Observable.just(Result.SUCCESS);
        }

        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DISABLEVPN");
        return RequestManager.getInstance().getDeviceClient()
                .disableVpn(new IDeviceClient.DisableVpnReq(getDeviceId()))
                .compose(RxTransformer.<Result>applySchedulers())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DISABLEVPN_ERROR_THROWABLE");
                    }
                })
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DISABLEVPN_SUCCESS");
                            // Later calls to disable answer SUCCESS locally once this is set.
                            info.vpnStatus = IDeviceClient.VpnStatus.Disable;
                        } else {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_DISABLEVPN_ERROR_BUSINESS");
                        }
                    }
                });
    }

    /**
     * Only None is refused. No check is made on whether the VPN is enabled or on whether the link
     * is already the one requested.
     */
    public Observable<Result> changeLink(final int link) {
        if (info.vpnStatus == IDeviceClient.VpnStatus.None) {
            return Observable.just(Result.FORBIDDEN);
        }

        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CHANGE_LINK");
        return RequestManager.getInstance().getDeviceClient()
                .changeVpnLink(new IDeviceClient.ChangeVpnLinkReq(getDeviceId(), link))
                .compose(RxTransformer.<Result>applySchedulers())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CHANGE_LINK_ERROR_THROWABLE");
                    }
                })
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result.isSuccess()) {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CHANGE_LINK_SUCCESS");
                            // Storing the link here lets a later enable pass its defaultVpnLink
                            // check.
                            info.defaultVpnLink = link;
                        } else {
                            StatisticsManager.getInstance().onEvent("IDEVICECLIENT_CHANGE_LINK_ERROR_BUSINESS");
                        }
                    }
                });
    }

    // 获取vpn终止时间
    public long getVpnTime() {
        // Returns vpnEndTime exactly as the server sent it.
        return info.vpnEndTime;
    }

    public boolean isEnabled() {
        return info.vpnStatus == IDeviceClient.VpnStatus.Enable;
    }

    public boolean isDisabled() {
        return info.vpnStatus == IDeviceClient.VpnStatus.Disable;
    }

    public boolean isNone() {
        return info.vpnStatus == IDeviceClient.VpnStatus.None;
    }

    public boolean isTimeout() {
        // Timeout is a fourth status, so enable still checks the link and sends a request for a
        // timed-out VPN.
        return info.vpnStatus == IDeviceClient.VpnStatus.Timeout;
    }

    private String getDeviceId() {
        return info.deviceId;
    }
}
