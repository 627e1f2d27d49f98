/*
 * Runs one UDP delay test against each configured address and reports the address with the lowest
 * average delay to ISPSpeedTestMgr. setItems must come first: it builds one NetSpeedTask per item.
 * startTest then starts a background thread that schedules a polling timer and starts every task.
 * Each second the timer asks every task whether its test time has passed; a finished task calls
 * addResult on this singleton. When the number of results equals the number of tasks, the best
 * result is reported and the timer is cancelled. The tasks, the results and the running flag are
 * shared between the caller, the start thread and the timer thread.
 */
package cn.ff.cloudphone.base.qc;

import cn.ff.cloudphone.core.datadef.ISPSpeedTestMgr;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.QCNetTestItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 总调度器，管理控制各 ip:port 的 UDP测速任务
 * 全部任务完成后，将延时最小的结果报告给 ISPSpeedTestMgr
 */
public class NetSpeedManager {
    // 结果列表
    public static class NetSpeedResult {
        public String section;
        public String host;
        public String isp;
        /**
         * Average delay in milliseconds as measured by the task, or NetSpeedTask.NO_ANSWER_DELAY
         * when no packet came back.
         */
        public long delay;

        public NetSpeedResult(String host, String section, String isp, long delay) {
            this.host = host;
            this.section = section;
            this.isp = isp;
            this.delay = delay;
        }
    }

    private static NetSpeedManager instance = null;
    private static String TAG = "NetSpeed";

    // 测试地址，用端口来区分UDP服务器
    private List<QCNetTestItem> items;
    private List<NetSpeedTask> tasks;
    private long delay = 10 * 1000L; // 默认 10 秒
    private Timer timer;
    /**
     * Set by startTest and cleared only by stopTimer, so a second startTest during a run returns
     * without doing anything.
     */
    private boolean running;
    /**
     * Holds one entry per finished task for the current run; startTest empties it before each run.
     */
    private List<NetSpeedResult> results;

    private NetSpeedManager() {
    }

    public static synchronized NetSpeedManager getInstance() {
        if (instance == null) {
            instance = new NetSpeedManager();
        }
        return instance;
    }

    /**
     * A null or empty list replaces items but leaves the previous tasks in place; otherwise the
     * tasks are rebuilt in the same order as the items.
     */
    public void setItems(List<QCNetTestItem> items) {
        this.items = items;

        // 创建任务列表
        if (items != null && items.size() > 0) {
            if (tasks == null) {
                tasks = new ArrayList<>();
            } else {
                tasks.clear();
            }
            for (QCNetTestItem item : items) {
                NetSpeedTask task = new NetSpeedTask(item.netIp, item.netPort, item.netSection, item.netISP);
                tasks.add(task);
            }
        }
    }

    /**
     * 开启测试
     */
    public void startTest() {
        if (items == null || items.size() == 0) {
            XLog.d("SpeedTest, start test error. not have ip list");
            delay = NetworkUtils.getWifiEnabled() ? 0 : delay;
            return;
        }
        if (running) {
            XLog.d("SpeedTest start test. skip. already running");
            return;
        }
        if (results == null) {
            results = new ArrayList<>();
        } else {
            results.clear();
        }

        // If items is non-empty but setItems was never called, tasks is null, so no thread starts
        // and running stays false.
        if (tasks != null && tasks.size() > 0) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runTests();
                }
            }).start();
        }
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void stopTest() {
        stopTimer();

        // 停止任务
        if (tasks != null && tasks.size() > 0) {
            for (NetSpeedTask task : tasks) {
                if (task != null && task.running) {
                    task.stop();
                }
            }
        }
    }

    /**
     * Called from the timer thread through NetSpeedTask.finishIfDone, once per task per run,
     * because that task's stop clears its running flag right after the call.
     */
    public void addResult(String host, String section, String isp, long delay) {
        XLog.i("SpeedTest addResult. section:%s  delay:%s   host:%s  isp:%s  ", section, delay, host, isp);

        NetSpeedResult result =
                new NetSpeedResult(host, section, isp, delay);
        results.add(result);

        // The report is sent only on the call that brings the result count up to the task count,
        // so a run reports at most once.
        if (isComplete()) {
            NetSpeedResult netSpeedResult = getBestResult();
            // With no host answering there is no best section to report.
            if (netSpeedResult == null || netSpeedResult.delay >= NetSpeedTask.NO_ANSWER_DELAY) {
                XLog.e("SpeedTest testComplete. no answer from any host");
                return;
            }

            // 结束测试，调用SDK报告
            XLog.i("SpeedTest testComplete best session is:%s   delay:%d  host:%s", netSpeedResult.section, netSpeedResult.delay, netSpeedResult.host);
            ISPSpeedTestMgr.getInstance().reportIsp(netSpeedResult.section, netSpeedResult.isp, netSpeedResult.host, netSpeedResult.delay, AppUtils.getAppVersionCode(), NetworkUtils.getNetworkType().toString());
        }
    }

    /**
     * Compares counts only, so it depends on each task adding exactly one result per run.
     */
    private boolean isComplete() {
        return results != null && tasks != null && results.size() == tasks.size();
    }

    /**
     * Linear scan for the smallest delay; on a tie the earlier result is kept. For example, delays
     * 40, 100000 and 25 give the result with 25.
     */
    private NetSpeedResult getBestResult() {
        if (results == null || results.isEmpty()) {
            return null;
        }

        NetSpeedResult result = results.get(0);
        for (int i = 1; i < results.size(); i++) {
            NetSpeedResult netSpeedResult = results.get(i);
            if (result.delay > netSpeedResult.delay) {
                result = netSpeedResult;
            }
        }

        return result;
    }

    /**
     * 创建检测定时器（保证只创建一个），然后启动所有测速任务
     */
    private void runTests() {

        // 检测任务是否完成，如果完成则结束任务
        synchronized (NetSpeedManager.this) {
            // Synchronized on this manager together with stopTimer, so that only one polling timer
            // exists at a time.
            if (timer == null) {
                timer = new Timer();
                TimerTask t = new TimerTask() {
                    @Override
                    public void run() {
                        // 检测任务是否结束
                        for (NetSpeedTask task : tasks) {
                            task.finishIfDone();
                        }

                        // 检测测试是否全部完成，如果完成任务停止定时器
                        if (isComplete()) {
                            XLog.d("SpeedTest \u6d4b\u901f\u5b8c\u6210: stopDownload timer " + Thread.currentThread().getName());
                            // Cancelling the timer from inside its own task is allowed; the
                            // current run of the task completes, and no further runs are
                            // scheduled.
                            stopTest();
                        }
                    }
                };
                // The first check runs 150 ms after start and then every 1000 ms; a task finishes
                // about 3.5 s after it starts, so a run ends within about four to five checks.
                timer.schedule(t, 150, 1000);
            }
        }

        // 执行所有任务
        for (NetSpeedTask task : tasks) {
            // Tasks are started after the timer is created, so no task can finish before a poller
            // exists. Each start2 returns at once after spawning its own sender and receiver
            // threads.
            task.start2();
        }
    }

    /**
     * Clears running before cancelling, so startTest can begin a new run as soon as this returns.
     */
    private void stopTimer() {
        running = false;
        synchronized (NetSpeedManager.this) {
            if (timer != null) {
                XLog.d("SpeedTest stopTimer");
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }
}
