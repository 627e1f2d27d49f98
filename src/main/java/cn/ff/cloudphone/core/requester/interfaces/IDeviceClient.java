/*
 * Declares the Retrofit endpoints that add, start, restart, reset, close, list, rename and remove
 * cloud devices. It also covers device-level extras: GPS, VPN, device model, screenshots and ISP
 * reporting. start, restart, reset and clear_data reply with a session_id, and the close and
 * restart bodies carry a session_id next to the device_id. Device state comes back as DeviceInfo
 * from add, list and get. Most calls sit under /0/pro/device; the device-token and ISP reports use
 * other paths, and getScreenShot takes a URL from the caller.
 */
package cn.ff.cloudphone.core.requester.interfaces;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.datadef.CloudDeviceType;
import cn.ff.cloudphone.core.datadef.Status;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IDeviceClient
{
    /**
     * Creates a device from a name and a vip_time and returns it as DeviceInfo.
     */
    @POST("/0/pro/device/add") Observable<AddResp> add(@Body AddReq addReq);

    @POST("/0/pro/device/start") Observable<StartResp> start(@Body StartReq startReq);

    /**
     * Needs the current session id as well as the device id, and replies with a session id of its
     * own.
     */
    @POST("/0/pro/device/restart") Observable<RestartResp> restart(@Body RestartReq restartReq);

    /**
     * Sends only device_id, and the reply carries a session id as start and restart do.
     */
    @POST("/0/pro/device/reset") Observable<ResetResp> reset(@Body ResetReq deviceId);

    @POST("/0/pro/device/close") Observable<Result> close(@Body CloseReq closeReq);

    /**
     * Takes no arguments. The reply's device_list holds DeviceInfo entries and is null if the key
     * is missing.
     */
    @GET("/0/pro/device/list") Observable<ListResp> list();

    @GET("/0/pro/device/get") Observable<GetDeviceInfo> getDeviceInfo(@Query("device_id") String deviceId);

    /**
     * remove and delete both send only a device id, but through different request types and paths.
     */
    @POST("/0/pro/device/remove") Observable<Result> remove(@Body RemoveReq removeReq);

    @POST("/0/pro/device/delete") Observable<Result> delete(@Body DeleteReq deleteReq);

    @POST("/0/pro/device/rename") Observable<Result> rename(@Body RenameReq renameReq);

    /**
     * Reports a device token string, under a path outside /0/pro/device.
     */
    @POST("/0/umeng/device_token/report") Observable<Result> reportUMDeviceToken(@Body UMDeviceTokenReq req);

    /**
     * One call can update several devices: the body holds a list of device ids with one coordinate
     * pair and one status.
     */
    @POST("/0/pro/device/update_gps") Observable<Result> updateGps(@Body UpdateGpsReq updateGps);

    @GET Observable<ResponseBody> getScreenShot(@Url String url);

    @POST("/0/pro/device/shake") Observable<Result> shake(@Body ShakeReq shakeReq);

    /**
     * Replies with a session_id, as start does.
     */
    @POST("/0/pro/device/clear_data") Observable<ClearDataResp> clearData(@Body ClearDataReq clearData);

    /**
     * Posted under /0/system rather than per device. It reports the best section, IP and delay,
     * together with the app version, network type and ISP.
     */
    @POST("/0/system/report_isp") Observable<Result> reportIsp(@Body ReportIspReq ispRep);

    @POST("/0/pro/device/vpn/enable") Observable<Result> enableVpn(@Body EnableVpnReq disableVpnr);

    /**
     * default_link is an int. DeviceInfo reports the active line back as default_vpn_link.
     */
    @POST("/0/pro/device/vpn/change_link") Observable<Result> changeVpnLink(@Body ChangeVpnLinkReq changeVpnLinkReq);

    @POST("/0/pro/device/vpn/disable") Observable<Result> disableVpn(@Body DisableVpnReq disableVpnr);

    /**
     * Reads the device model under device_model. new_model below returns the same four fields, but
     * in MachineMakeUse rather than DevicesModelData, so the two results are not interchangeable
     * types.
     */
    @GET("/0/pro/device/query_model") Observable<DeviceModel> queryModel(@Query("device_id") String deviceId);
    
    @POST("/0/pro/device/new_model") Observable<MachineMakeResp> postMachineMake(@Body MachineMakeReq machineMakeReq);

    class MachineMakeReq
    {
        @SerializedName("device_id") public String deviceId;

        public MachineMakeReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }
    
    class MachineMakeUse
    {
        @SerializedName("mac") public String mac;
        @SerializedName("android_id") public String androidId;
        @SerializedName("serial") public String serial;
        @SerializedName("imei") public String imei;
    }
    
    class MachineMakeResp extends Result
    {
        @SerializedName("device_model") public MachineMakeUse deviceModel;
    }
    
    class DeviceModel extends Result
    {
        @SerializedName("device_model") public DevicesModelData deviceModel;
    }
    
    class DevicesModelData
    {
        @SerializedName("mac") public String mac;
        @SerializedName("android_id") public String androidId;
        @SerializedName("serial") public String serial;
        @SerializedName("imei") public String imei;
    }

    class ClearDataResp extends Result
    {
        @SerializedName("session_id") public String sessionId;
    }

    class ClearDataReq
    {
        @SerializedName("device_id") public String deviceId;

        public ClearDataReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }

    class GetDeviceInfo extends Result
    {
        @SerializedName("device") public DeviceInfo device;
    }

    class ReportIspReq
    {
        @SerializedName("best_section") public String bestSection;
        @SerializedName("best_ip") public String bestIp;
        @SerializedName("best_delay") public long bestDelay;
        @SerializedName("app_version") public int appVersion;
        @SerializedName("net_type") public String netType;
        @SerializedName("isp") public String isp;


        /**
         * The argument order differs from the field order: isp comes second, right after
         * bestSection.
         */
        public ReportIspReq(String bestSection, String isp, String bestIp, long bestDelay, int appVersion, String netType)
        {
            this.bestSection = bestSection;
            this.bestIp = bestIp;
            this.bestDelay = bestDelay;
            this.appVersion = appVersion;
            this.netType = netType;
            this.isp = isp;
        }
    }

    class EnableVpnReq
    {
        @SerializedName("device_id") public String deviceId;

        public EnableVpnReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }

    class ChangeVpnLinkReq
    {
        @SerializedName("device_id") public String deviceId;
        @SerializedName("default_link") public int defaultLink;

        public ChangeVpnLinkReq(String deviceId, int defaultLink)
        {
            this.deviceId = deviceId;
            this.defaultLink = defaultLink;
        }
    }

    class DisableVpnReq
    {
        @SerializedName("device_id") public String deviceId;

        public DisableVpnReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }

    class ShakeReq
    {
        @SerializedName("device_id") public String deviceId;

        public ShakeReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }

    class DeleteReq
    {
        @SerializedName("device_id") public String deviceId;

        public DeleteReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }


    class UpdateGpsReq
    {
        @SerializedName("device_list") public List<String> deviceList;
        @SerializedName("longitude") public double longitude;
        @SerializedName("latitude") public double latitude;
        @SerializedName("status") public int status;

        /**
         * status must be non-null, because its value() int is what gets serialized. The device
         * list is stored as passed, so later changes to that list show up in this request.
         */
        public UpdateGpsReq(List<String> deviceList, double longitude, double latitude, Status status)
        {
            this.deviceList = deviceList;
            this.longitude = longitude;
            this.latitude = latitude;
            this.status = status.value();
        }
    }

    class UMDeviceTokenReq
    {
        @SerializedName("device_token") String deviceToken;

        public UMDeviceTokenReq(String deviceToken)
        {
            this.deviceToken = deviceToken;
        }
    }


    class AddReq
    {
        @SerializedName("device_name") String deviceName;
        @SerializedName("vip_time") int vipTime;

        public AddReq(String deviceName, int vipTime)
        {
            this.deviceName = deviceName;
            this.vipTime = vipTime;
        }
    }

    class AddResp extends Result
    {
        @SerializedName("device") public DeviceInfo device;
    }


    class RemoveReq
    {
        @SerializedName("device_id") String deviceId;

        /**
         * The constructor has package access, so only code in this package can build a RemoveReq.
         */
        RemoveReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }

    /**
     * Has no constructor. Callers set the public name and id fields directly after default
     * construction.
     */
    class RenameReq
    {
        @SerializedName("device_name") public String deviceName;
        @SerializedName("device_id") public String deviceId;
    }

    /**
     * Sends a package name with the device id. StartResp returns the session_id that CloseReq and
     * RestartReq also carry.
     */
    class StartReq
    {
        @SerializedName("device_id") String deviceId;
        @SerializedName("pack_name") String packName;

        public StartReq(String deviceId, String packName)
        {
            this.deviceId = deviceId;
            this.packName = packName;
        }
    }


    class StartResp extends Result
    {
        @SerializedName("session_id") public String sessionId;
    }

    /**
     * Carries both ids, and close replies with a plain Result.
     */
    class CloseReq
    {
        @SerializedName("device_id") String deviceId;
        @SerializedName("session_id") String sessionId;

        public CloseReq(String deviceId, String sessionId)
        {
            this.deviceId = deviceId;
            this.sessionId = sessionId;
        }
    }

    class RestartResp extends Result
    {
        @SerializedName("session_id") public String sessionId;
    }

    class RestartReq
    {
        @SerializedName("device_id") String deviceId;
        @SerializedName("session_id") String sessionId;

        public RestartReq(String deviceId, String sessionId)
        {
            this.deviceId = deviceId;
            this.sessionId = sessionId;
        }
    }

    class ResetResp extends Result
    {
        @SerializedName("session_id") public String sessionId;
    }


    class ResetReq
    {
        @SerializedName("device_id") String deviceId;

        public ResetReq(String deviceId)
        {
            this.deviceId = deviceId;
        }
    }

    /**
     * Gson maps the JSON values 0 to 3 onto these constants through their serialized names. A
     * value outside them leaves vpnStatus null.
     */
    enum VpnStatus {
        @SerializedName("0")None,
        @SerializedName("1")Enable,
        @SerializedName("2")Disable,
        @SerializedName("3")Timeout,
    }

    class ListResp extends Result
    {
        @SerializedName("device_list") public ArrayList<DeviceInfo> deviceList;
    }

    /**
     * The string fields start as empty strings. Gson builds this class through its no-argument
     * constructor, so an absent key leaves "" rather than null. An explicit JSON null still sets
     * null. The time fields are longs kept exactly as sent, with no unit conversion here.
     */
    class DeviceInfo
    {
        @SerializedName("device_name") public String deviceName = "";  // 云机名字

        @SerializedName("device_id") public String deviceId = "";  //设备id
        @SerializedName("qc_device_id") public String qcDeviceId = "";
        @SerializedName("vip_end_time") public long vipEndTime;  //vip结束时间
        @SerializedName("vpn_end_time") public long vpnEndTime;  //vpn结束时间

        @SerializedName("vpn_status") public VpnStatus vpnStatus;  //vpn状态 0无、1启用、2停用 3超时
        @SerializedName("default_vpn_link") public int defaultVpnLink;  //当前线路
        @SerializedName("create_time") public long createTime;  //创建时间
        @SerializedName("clear_device_time") public long clearDeviceTime;

        @SerializedName("session_id") public String sessionId = "";
        @SerializedName("device_type") public CloudDeviceType deviceType;
    }
}
