package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the older task server that core/cp's TaskGetTaskList posts its signed request to (the
 * address it names, http://www.baidu.com, reaches this server through the JVM proxy setting). It
 * answers the tasks of the virtual device that the JSON body's "virtualid" names, from
 * {@link State#tasks}, in the shape of TaskListResult: rtn, err_msg and "tasklist" of TaskInfo
 * (client_id, session_id, packname, appname, fore_or_back, status, picurl, icon, pval, hostname).
 * A request without check_sum in its query or without a virtualid is refused: 30004 invalid param.
 */
public class TaskApi {
    static void register(final StandIn s) {
        s.route("POST", "www.baidu.com/", new StandIn.Handler() {
            public MockResponse handle(StandIn.Req req) {
                JsonObject body = req.json();
                String virtualId = body.has("virtualid") ? body.get("virtualid").getAsString() : "";
                if (req.query("check_sum") == null || virtualId.isEmpty()) {
                    return StandIn.result(30004, "invalid param");
                }
                List<JsonObject> tasks = new ArrayList<>();
                synchronized (s.state) {
                    if (s.state.tasks.containsKey(virtualId)) tasks.addAll(s.state.tasks.get(virtualId));
                }
                return StandIn.ok("tasklist", tasks);
            }
        });
    }

    /** Puts a task (an app running on the virtual device) into the server's state. */
    public static JsonObject addTask(State state, String virtualId, String packName, String appName,
                                     int status, int pVal) {
        JsonObject task = new JsonObject();
        task.addProperty("session_id", "s" + System.nanoTime());
        task.addProperty("packname", packName);
        task.addProperty("appname", appName);
        task.addProperty("status", status);
        task.addProperty("pval", pVal);
        synchronized (state) {
            if (!state.tasks.containsKey(virtualId)) state.tasks.put(virtualId, new ArrayList<JsonObject>());
            state.tasks.get(virtualId).add(task);
        }
        return task;
    }
}
