package cn.ff.cloudphone.core.requester.logging;

import cn.ff.cloudphone.core.requester.interfaces.LogFilter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp's logging interceptor with a LogFilter: every logged line goes through the filter (if
 * any) before it reaches the Logger, so secrets such as passwords can be masked. Header values
 * named in redactHeaders are hidden.
 */
public class MyHttpLoggingInterceptor implements Interceptor {

    /** As OkHttp's: NONE, BASIC (lines), HEADERS (and headers), BODY (and bodies). */
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    public interface Logger {
        void log(String message);
    }

    private final HttpLoggingInterceptor interceptor;

    public MyHttpLoggingInterceptor(Logger logger) {
        this(logger, null);
    }

    public MyHttpLoggingInterceptor(final Logger logger, final LogFilter filter) {
        interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                logger.log(filter == null ? message : filter.filter(message));
            }
        });
    }

    public MyHttpLoggingInterceptor setLevel(Level level) {
        interceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    public void redactHeaders(String... names) {
        for (String name : names) {
            interceptor.redactHeader(name);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return interceptor.intercept(chain);
    }
}
