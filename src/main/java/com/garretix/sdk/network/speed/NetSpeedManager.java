/*
 * Runs periodic network speed tests through a singleton. start() clears old results and, on a new
 * thread, schedules a Timer whose ticks call onTick on every NetSpeedTask; it then starts those
 * tasks. Results arrive through addResult, which stores the delay, recomputes the tick period from
 * the smallest non-negative delay and forwards the raw figures to the listener. When there are as
 * many results as tasks, a tick stops everything, or calls start() when restartOnComplete is
 * false. The running flag refuses overlapping runs and is cleared only by stopTimer.
 */
package com.garretix.sdk.network.speed;

import com.blankj.utilcode.util.NetworkUtils;
import com.elvishew.xlog.XLog;
import com.garretix.sdk.QCNetTestItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedManager {
    private OnSpeedTestListener listener;
    private boolean running;
    private long initialDelay = 150L;
    /**
     * Tick interval in ms read when a timer is scheduled; updatePeriod lowers it to the best
     * measured delay, and startTimer treats 0 or less as 10000.
     */
    private long period = 10000L;
    private boolean restartOnComplete = true;
    private Timer timer;
    private List<QCNetTestItem> testItems;
    private List<NetSpeedResult> results;
    private List<NetSpeedTask> tasks;
    private static NetSpeedManager instance;

    private NetSpeedManager() {
    }

    public static synchronized NetSpeedManager getInstance() {
        if (instance == null) {
            instance = new NetSpeedManager();
        }

        return instance;
    }

    /**
     * Complete means results.size() equals tasks.size(), e.g. 3 results for 3 tasks. With
     * restartOnComplete false it calls start() and returns false, and start() only logs while
     * running is still true.
     */
    private boolean isComplete() {
        if (this.results != null && this.tasks != null && this.results.size() == this.tasks.size()) {
            if (!this.restartOnComplete) {
                this.start();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Example: delays -1, 300 and 800 give a period of 300; a lone 12000 leaves it at 10000. The
     * new value applies only when a timer is next scheduled.
     */
    private void updatePeriod() {
        this.period = 10000L;
        if (this.results != null && this.results.size() > 0) {
            this.sortResults();
            for (NetSpeedManager.NetSpeedResult item : this.results) {
                // Negative delays are skipped, and the loop stops at the first non-negative one,
                // which is the smallest after sorting.
                if (item.delay > -1L) {
                    if (item.delay <= this.period) {
                        this.period = item.delay;
                    }
                    break;
                }
            }
        }

    }

    /**
     * Runs on the thread that start() creates; scheduling happens under the singleton's monitor,
     * and the tasks are started after it is released.
     */
    private void startTimer() {
        synchronized(instance) {
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    Iterator iterator = NetSpeedManager.this.tasks.iterator();

                    while(iterator.hasNext()) {
                        NetSpeedTask task = (NetSpeedTask)iterator.next();
                        task.onTick();
                    }

                    if (NetSpeedManager.this.isComplete()) {
                        XLog.d("测速完成: stopDownload timer " + Thread.currentThread().getName());
                        NetSpeedManager.this.stop();
                    }

                }
            };
            // A period of 0, which start() sets when WiFi is on and there are no test items, falls
            // back to 10000 ms here.
            long schedulePeriod = this.period > 0L ? this.period : 10000L;
            if (this.timer == null) {
                this.timer = new Timer();
                this.timer.schedule(timerTask, this.initialDelay, schedulePeriod);
            } else if (!this.running) {
                this.timer.schedule(timerTask, this.initialDelay, schedulePeriod);
            }
        }

        Iterator iterator = this.tasks.iterator();

        while(iterator.hasNext()) {
            NetSpeedTask task = (NetSpeedTask)iterator.next();
            task.start();
        }

    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped and the next startTimer builds a
     * new one; clearing running lets start() accept a new run.
     */
    private void stopTimer() {
        this.running = false;
        synchronized(instance) {
            if (this.timer != null) {
                XLog.d("stopTimer");
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
            }

        }
    }

    private void sortResults() {
        Collections.sort(this.results, new Comparator<NetSpeedManager.NetSpeedResult>() {
            @Override
            public int compare(NetSpeedManager.NetSpeedResult lhs, NetSpeedManager.NetSpeedResult rhs) {
                return (int)(lhs.delay - rhs.delay);
            }
        });
    }

    /**
     * Results are cleared before the tasks check, so a call with no tasks still empties them but
     * leaves running false.
     */
    public void start() {
        if (this.testItems != null && this.testItems.size() != 0) {
            if (this.running) {
                XLog.d("already running");
            } else {
                if (this.results == null) {
                    this.results = new ArrayList<>();
                } else {
                    this.results.clear();
                }

                if (this.tasks == null || this.tasks.size() <= 0) {
                    return;
                }

                // Set before the thread starts, so a second start() in the meantime is refused.
                this.running = true;
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        NetSpeedManager.this.startTimer();
                    }
                });
                thread.start();
            }

        } else {
            XLog.d("not have ip list");
            this.period = NetworkUtils.getWifiEnabled() ? 0L : this.period;
        }
    }

    /**
     * Stops the timer first so no more ticks run, then stops each non-null task whose isRunning is
     * set.
     */
    public void stop() {
        this.stopTimer();
        if (this.tasks != null && this.tasks.size() > 0) {
            Iterator iterator = this.tasks.iterator();

            while(true) {
                NetSpeedTask task;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    task = (NetSpeedTask)iterator.next();
                } while(task == null);

                if (task.isRunning) {
                    task.stop();
                }
            }
        }
    }

    /**
     * Needs results to exist, which start() ensures. Only the delay is kept; bytes, elapsed and
     * speed go only to the listener.
     */
    void addResult(String host, String section, String isp, long bytes, long elapsed, long delayMill, float speed) {
        XLog.d("addResult: host: , section: " + section + ", isp: " + isp + ", delay:" + delayMill);
        NetSpeedManager.NetSpeedResult result = new NetSpeedManager.NetSpeedResult(host, section, isp, delayMill);
        this.results.add(result);
        this.updatePeriod();
        XLog.d("testComplete SEND broadcast");
        if (this.listener != null) {
            this.listener.onSpeedResult(bytes, elapsed, delayMill, speed);
        }

    }

    public interface OnSpeedTestListener {
        void onSpeedResult(long bytes, long elapsed, long delayMill, float speed);
    }

    public static class NetSpeedResult {
        public String host;
        public String isp;
        public String section;
        public long delay;

        public NetSpeedResult(String host, String section, String isp, long delay) {
            this.host = host;
            this.section = section;
            this.isp = isp;
            this.delay = delay;
        }
    }
}
