/*
 * Parses each JSON response with the given Gson adapter and, when the result is a Result, reacts
 * to two return codes before handing it back. A verify-error code posts a token-expired event on
 * the default EventBus and sets a login-expired error description. An out-of-date code starts an
 * automatic re-login for the current user. The result is returned in both cases, so callers still
 * see the error code.
 */
package cn.ff.cloudphone.core.requester.custom;

import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.base.util.EmptyObserver;
import cn.ff.cloudphone.core.XPhoneManager;
import cn.ff.cloudphone.core.datadef.User;
import cn.ff.cloudphone.core.eventdef.UserTokenExpiredEvent;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Converter;

/**
 * 特殊的Response解析，处理登录状态过期
 */

public class CustomGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    CustomGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseBody(value);
    }

    public T parseBody(ResponseBody responseBody) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(responseBody.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Trailing content after the first JSON value makes the parse fail instead of being
            // ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }

            if(result instanceof Result){
                Result ret = (Result)result;
                if(ret.getReturnCode() == Result.VERIFY_ERROR.getReturnCode()){
                    XLog.d("CustomGsonResponseBodyConverter. Result VerifyError");
                    UserTokenExpiredEvent expiredEvent = new UserTokenExpiredEvent();
                    EventBus.getDefault().post(expiredEvent);
                    ((Result) result).setErrorDesc("登录状态失效");
                } else if(((Result) result).getReturnCode() == Result.OUT_OF_DATE.getReturnCode()) {
                    // 检测XPhoneManager中的User状态
                    XLog.d("CustomGsonResponseBodyConverter. Result OutDate");
                    User user = XPhoneManager.getInstance().getUser();
                    // With no user there is no re-login attempt. Otherwise autoLogin2 is
                    // subscribed with an EmptyObserver, and its outcome does not change the result
                    // returned here.
                    if(user != null){
                        // 尝试自动登录
                        user.autoLogin2().subscribe(new EmptyObserver());
                    }
                }
            }

            return result;
        } finally {
            // The body is closed even when reading or the checks throw.
            responseBody.close();
        }
    }
}
