package cn.ff.cloudphone.base.log;

import cn.ff.cloudphone.core.requester.RequestManager;
import cn.ff.cloudphone.core.requester.logging.PrintLogReq;

import com.blankj.utilcode.util.TimeUtils;
import com.elvishew.xlog.printer.Printer;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * xlog printer that posts each log line to the log service as a PrintLogReq: the request's
 * client fields plus the line's tag, message and time. It has its own OkHttp client without the
 * logging interceptor and logs nothing itself, so an upload never prints (and uploads) again.
 */
public class CloudLogPrinter implements Printer {
    private static final String LOG_PATH = "/0/system/log";
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    private final PrintLogReq printLogReq;
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    public CloudLogPrinter(PrintLogReq printLogReq) {
        this.printLogReq = printLogReq;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        String body;
        // One request object is shared by all threads that log, so the line is written into it
        // and serialised in one step.
        synchronized (printLogReq) {
            printLogReq.set(tag, msg, TimeUtils.getNowString());
            body = gson.toJson(printLogReq);
        }
        Request request = new Request.Builder()
                .url(RequestManager.getInstance().getBaseUrl() + LOG_PATH)
                .post(RequestBody.create(JSON, body))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A lost log line is dropped.
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
