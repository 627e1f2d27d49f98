/*
 * Holds one log-print request, sent as JSON through Gson, which adds client identity fields to the
 * inherited tag, msg and ts fields. The constructor that takes no uid passes an empty string, so
 * callers can create the request before the user is known and call setUid later. Only uid lacks a
 * getter-setter pair from the start, since it has its own setter up front.
 */
package cn.ff.cloudphone.core.requester.logging;

import cn.ff.cloudphone.base.log.BasePrintLogReq;

import com.google.gson.annotations.SerializedName;

public class PrintLogReq extends BasePrintLogReq {

    @SerializedName("client")
    private String client;
    @SerializedName("uid")
    private String uid;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("is_debug")
    private boolean debug;
    @SerializedName("service_type")
    private String serviceType;
    @SerializedName("version")
    private String version;

    public PrintLogReq(String client, String clientId, boolean debug, String serviceType, String version) {
        // uid starts as "" rather than null, so it is serialized as an empty string until setUid
        // replaces it.
        this(client, "", clientId, debug, serviceType, version);
    }

    public PrintLogReq( String client, String uid, String clientId, boolean debug, String serviceType, String version) {
        this.client = client;
        this.uid = uid;
        this.clientId = clientId;
        this.debug = debug;
        this.serviceType = serviceType;
        this.version = version;
    }

    public void setUid(String uid){
        this.uid=uid;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getUid() {
        return uid;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The text includes the inherited tag, msg and ts fields but leaves out debug, serviceType
        // and version.
        return "PrintLogReq{" +
                "client='" + client + '\'' +
                ", uid='" + uid + '\'' +
                ", clientId='" + clientId + '\'' +
                ", tag='" + tag + '\'' +
                ", msg='" + msg + '\'' +
                ", ts='" + ts + '\'' +
                '}';
    }
}
