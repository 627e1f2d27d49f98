/*
 * Lists the processes of a device and closes one. list sends the device id as a query parameter
 * and returns CloudProcess entries in process_list, which is null if the key is absent. close
 * posts a device id with a session id.
 */
package cn.ff.cloudphone.core.requester.interfaces;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.datadef.CloudProcess;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IProcessClient
{
    @GET("/0/pro/process/list") Observable<ListResp> list(@Query("device_id") String deviceId);

    @POST("/0/pro/process/close") Observable<Result> close(@Body CloseReq closeReq);


    class ListResp extends Result
    {
        @SerializedName("process_list") public ArrayList<CloudProcess> processList;
    }


    /**
     * A process is closed by its session id rather than by any name or package.
     */
    class CloseReq
    {
        @SerializedName("device_id") public String deviceId;
        @SerializedName("session_id") public String sessionId;

        public CloseReq(String deviceId, String sessionId)
        {
            this.deviceId = deviceId;
            this.sessionId = sessionId;
        }
    }
}
