/*
 * Fetches an upload token from the app-market endpoint, using the upload_type query parameter, and
 * reads it from the reply's token field.
 */
package cn.ff.cloudphone.core.requester.interfaces;

import cn.ff.cloudphone.base.Result;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IMarketClient
{
    @GET("/0/app_market/qiniu") Observable<QiniuTokenResule> getQiniuToken(@Query("upload_type") String uploadType);

    class QiniuTokenResule extends Result
    {
        @SerializedName("token") public String token;
    }
}
