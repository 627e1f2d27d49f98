/*
 * Drives the signed request code in core/cp against the server that StandIn starts, along two
 * paths. TaskGetTaskList must send a single request even when run twice while busy. Requester
 * posts its parameters and hands the parsed result to a callback on the main thread. StandIn
 * records every request, so the checks read the host, the check_sum query value and the exact JSON
 * body the server received.
 */
package cn.ff.cloudphone.core.cp.cp_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ff.cloudphone.AppTestSupport;
import cn.ff.cloudphone.base.Result;
import cn.ff.cloudphone.core.cp.cp_req.RequestCallback;
import cn.ff.cloudphone.core.cp.cp_req.Requester;
import standin.StandIn;
import standin.TaskApi;

/** The older signed request and task framework of core/cp, against the task server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskGetTaskListTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // start brings the server up; reset clears recorded requests and data, so the counts below
        // begin at zero.
        standIn = StandIn.start();
        standIn.reset();
    }

    @Test
    public void theTaskSendsOneSignedRequestThatASecondRunJoins() throws Exception {
        TaskGetTaskList task = new TaskGetTaskList().withVirtualId("v1");
        task.execute(null);
        task.execute(null); // still working: joins the request in flight
        // Lets background work and posted main-thread callbacks finish before the recorded
        // requests are read.
        AppTestSupport.settle();
        List<StandIn.Req> sent = standIn.requests("/");
        // The second execute made no request of its own.
        assertEquals(1, sent.size());
        StandIn.Req req = sent.get(0);
        assertEquals("POST www.baidu.com", req.method + " " + req.url.host());
        // Only the presence of check_sum is checked, not its value.
        assertNotNull(req.query("check_sum"));
        // The task's body carries only the virtual id; the user fields show up only in Requester's
        // body below.
        assertEquals("{\"virtualid\":\"v1\"}", req.body);
    }

    @Test
    public void theRequesterPostsItsParamsAndReadsTheAnswerOnTheMainThread() throws Exception {
        // Seeds one active task with value 30 on device "v1", so the first answer has exactly one
        // entry.
        TaskApi.addTask(standIn.state, "v1", "com.demo", "Demo", TaskInfo.STATUS_ACTIVE, 30);
        final TaskListResult[] answers = new TaskListResult[2];
        new Requester<TaskListResult>("u1", "tok").setUrl("http://www.baidu.com").addParam("virtualid", "v1")
                .execute(TaskListResult.class, new RequestCallback<TaskListResult>() {
                    public void onResult(int reqId, TaskListResult result) { answers[0] = result; }
                });
        // This request names no virtual device, so its answer carries the INVALID_PARAM code.
        new Requester<TaskListResult>("u1", "tok").setUrl("http://www.baidu.com")
                .execute(TaskListResult.class, new RequestCallback<TaskListResult>() {
                    public void onResult(int reqId, TaskListResult result) { answers[1] = result; }
                });
        // waitFor keeps polling until the callbacks have filled both array slots.
        AppTestSupport.waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals(0, answers[0].getReturnCode());
        assertEquals(1, answers[0].taskList.size());
        assertEquals("com.demo", answers[0].taskList.get(0).getPackName());
        assertEquals(30, answers[0].taskList.get(0).getPVal());
        assertEquals(Result.INVALID_PARAM.getReturnCode(), answers[1].getReturnCode()); // no virtual device named
        for (StandIn.Req r : standIn.requests("/")) {
            if (r.body.contains("virtualid")) {
                // The expected body puts uid and session_token after the caller's own params, in
                // that order, so key order is part of the check.
                assertEquals("{\"virtualid\":\"v1\",\"uid\":\"u1\",\"session_token\":\"tok\"}", r.body);
            }
        }
    }
}
