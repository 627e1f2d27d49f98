/*
 * Wraps another converter factory so that every response Retrofit decodes passes one check after
 * parsing. A decoded OemResult carrying the token-expired code is logged and announced on the
 * default EventBus, and its message is replaced before the caller sees it. Request bodies go
 * through the delegate unchanged. Subscribers of UserTokenExpiredEvent therefore hear of expiry
 * from any call whose decoded object is an OemResult, whichever screen made it.
 */
package cn.ff.cloudphone.product.oem.net.custom;

import cn.ff.cloudphone.core.eventdef.UserTokenExpiredEvent;
import cn.ff.cloudphone.core.requester.custom.CustomGsonConverterFactory;
import cn.ff.cloudphone.product.oem.net.OemResult;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory for the OEM API. Parsing is the core CustomGsonConverterFactory's; on top of
 * it an OemResult with the token-expired code posts UserTokenExpiredEvent.
 */
public class OemCustomGsonConverterFactory extends Converter.Factory {

    public static OemCustomGsonConverterFactory create() {
        return new OemCustomGsonConverterFactory(CustomGsonConverterFactory.create());
    }

    private final CustomGsonConverterFactory delegate;

    private OemCustomGsonConverterFactory(CustomGsonConverterFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The delegate's converter is looked up once, when Retrofit asks for a converter for this
        // type, and captured by the wrapper; each convert call then reuses it.
        final Converter<ResponseBody, ?> converter = delegate.responseBodyConverter(type, annotations, retrofit);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                Object result = converter.convert(value);
                // Objects that are not OemResult pass untouched. Only the code is compared, so
                // subclasses of OemResult are covered too. The event is posted on whatever thread
                // runs the conversion.
                if (result instanceof OemResult && ((OemResult) result).code == OemResult.TOKEN_EXPIRED.code) {
                    XLog.d("OemCustomGsonConverterFactory. OemResult token expired");
                    EventBus.getDefault().post(new UserTokenExpiredEvent());
                    ((OemResult) result).msg = "登录状态失效";
                }
                return result;
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
