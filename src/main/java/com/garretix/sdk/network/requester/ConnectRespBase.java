package com.garretix.sdk.network.requester;

import com.google.gson.annotations.SerializedName;
import com.garretix.sdk.common.BaseResp;

import java.util.List;

public class ConnectRespBase extends BaseResp {

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("session_status")
    public int sessionStatus;

    /**
     * Each address key is read as a JSON array, and a key absent from the response leaves its list
     * null.
     */
    @SerializedName("agent_addr")
    public List<String> agentAddrs;

    @SerializedName("agent_ws_addr")
    public List<String> agentWsAddrs;

    @SerializedName("streamer_addr")
    public List<String> streamerAddrs;

    @SerializedName("streamer_tcp_addr")
    public List<String> streamerTcpAddrs;

    @SerializedName("streamer_ws_addr")
    public List<String> streamerWsAddrs;

    @Override
    public String toString() {
        // Labels here differ from the field names; for example, streamerAddrs prints as
        // streamerQcpAddrList, and a null list prints as null.
        return "ConnectRespBase{" +
                "sessionId='" + sessionId + '\'' +
                ", sessionStatus=" + sessionStatus +
                ", agentAddrList=" + agentAddrs +
                ", agentWsAddrList=" + agentWsAddrs +
                ", streamerQcpAddrList=" + streamerAddrs +
                ", streamerTcpAddrList=" + streamerTcpAddrs +
                ", streamerWsAddrList=" + streamerWsAddrs +
                '}';
    }
}
