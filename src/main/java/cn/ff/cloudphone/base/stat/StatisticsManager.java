/*
 * Keeps one process-wide list of IStatistics backends behind an eagerly created singleton and
 * relays each event, resume and pause to every backend in the order addStatistics registered them;
 * a backend added twice receives every call twice.
 */
package cn.ff.cloudphone.base.stat;

import android.content.Context;

import java.util.ArrayList;

public class StatisticsManager {
    private static StatisticsManager INSTANCE = new StatisticsManager();
    private ArrayList<IStatistics> statistics = new ArrayList<>();

    private StatisticsManager() {}

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void addStatistics(IStatistics statistics) {
        this.statistics.add(statistics);
    }

    public void onEvent(String event) {
        for (IStatistics statistics : statistics) {
            statistics.recordEvent(event);
        }
    }

    public void onResume(Context context) {
        for (IStatistics statistics : statistics) {
            statistics.onResume(context);
        }
    }

    /**
     * A pause reaches each backend through its destroy method.
     */
    public void onPause(Context context) {
        for (IStatistics statistics : statistics) {
            statistics.destroy(context);
        }
    }
}
