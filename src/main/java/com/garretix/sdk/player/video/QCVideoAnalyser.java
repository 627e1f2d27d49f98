package com.garretix.sdk.player.video;

import com.garretix.sdk.common.MyLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QCVideoAnalyser {
    private static String TAG = "qcsdk";

    /**
     * One jitter event, created by trackFrame when frames arrive at least 100 ms later by wall
     * clock than their timestamps say they should.
     */
    public static class TrackRecord {
        private long jitter;        //抖动时长
        private long elapsedMs;     //抖动发生的时间（距离重置的时长）
        private float bitrate;      //抖动发生时的码率

        public TrackRecord(long jitter, long elapsedMs, float bitrate) {
            this.jitter = jitter;
            this.elapsedMs = elapsedMs;
            this.bitrate = bitrate;
        }
    }

    //--------------基础变量start------------//
    private static long preFrameTimeStamp = 0;      //上一帧视频的时间戳
    /**
     * Wall-clock millisecond time of the previous frame; 0 means no frame has been seen since the
     * reset.
     */
    private static long startTime = 0;              //上一帧被统计的时间
    /**
     * Millisecond mark taken from System.nanoTime at reset; avgFps and avgBitrate divide by the
     * time elapsed since this mark.
     */
    private static long resetTime = 0;
    private static long totalBytes = 0;             //所有视频帧总的字节大小
    private static long frameCount = 0;             //所有视频帧总数
    private static int avgFps = 0;                  //帧数/总时间
    private static float avgBitrate = 0;            //总字节数*8/总时间
    /**
     * Stays null until resetAnalyse creates it, and only trackFrame adds to it.
     */
    private static ArrayList<TrackRecord> records = null;
    //--------------I帧/P帧变量start------------//
    private static int maxIFrameSize = 0;
    private static int maxPFrameSize = 0;
    private static int minIFrameSize = 0;
    private static int minPFrameSize = 0;
    private static int iFrameCount = 0;
    private static int pFrameCount = 0;
    private static int otherFrameCount = 0;
    private static int reserved = 0;
    private static int iFrameInterval = 0;
    private static long lastIFrameTime = 0;
    //--------------I帧/P帧变量end------------//

    //每秒统计一次后，时间长度和帧数据都清0
    private static long lastFpsTime = 0;
    /**
     * Frames and bytes counted in the current window, which starts at lastFpsTime; both return to
     * 0 each time fps and bitrate are computed.
     */
    private static long windowFrameCount = 0;
    private static long windowBytes = 0;
    //服务于FPS和Bitrate
    private static int maxFps = 0;
    /**
     * For every min field here, 0 means "not set yet", so the next sample always replaces it.
     */
    private static int minFps = 0;
    private static int fps = 0;
    private static float maxBitrate = 0;
    private static float minBitrate = 0;
    private static float bitrate = 0;
    //耗时信息，以毫秒为单位
    private static long delaySum = 0;
    private static long delayCount = 0;
    /**
     * Set only when a batch of delay samples completes in trackDelay; until then it keeps its
     * previous value.
     */
    private static long avgDelay = 0;
    private static long maxDelay = 0;
    private static long minDelay = 0;

    // 分析模块在独立子线程中进行，需用单线程池保证分析结果的正确性
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards every field that the executor task and resetAnalyse share.
     */
    private static Object lock = new Object();

    /**
     * 重置数据
     */
    public static void resetAnalyse() {
        // Holding the lock makes the reset wait for any frame update already running on the
        // executor, so the update never sees half-cleared state.
        synchronized (lock) {
            resetTime = System.nanoTime() / 1000000;
            preFrameTimeStamp = 0;
            startTime = 0;
            totalBytes = 0;
            frameCount = 0;
            avgFps = 0;
            avgBitrate = 0;
            maxIFrameSize = 0;
            maxPFrameSize = 0;
            minIFrameSize = 0;
            minPFrameSize = 0;
            iFrameCount = 0;
            pFrameCount = 0;
            otherFrameCount = 0;
            reserved = 0;
            iFrameInterval = 0;
            lastIFrameTime = 0;
            lastFpsTime = 0;
            windowFrameCount = 0;
            windowBytes = 0;
            maxFps = 0;
            minFps = 0;
            fps = 0;
            maxBitrate = 0;
            minBitrate = 0;
            bitrate = 0;
            delaySum = 0;
            delayCount = 0;
            avgDelay = 0;
            maxDelay = 0;
            minDelay = 0;
            if (records != null) {
                records.clear();
                records = null;
            }
            // A fresh list replaces the old one, so records made before the reset are dropped.
            records = new ArrayList<>();
        }
    }

    /**
     * 视频帧类型
     */
    public enum FrameType {
        FRAMETYPE_IFRAME,
        FRAMETYPE_PFRAME,
        FRAMETYPE_OTHER
    }

    /**
     * 记录视频帧从送入解码器到渲染的延迟，每30次计算一次平均值
     */
    public static void trackDelay(long delay) {
        // The average is taken over batches: on the 31st sample delayCount exceeds 30, avgDelay
        // becomes delaySum / 31, and both counters start again, while max and min keep running
        // until the next reset.
        delaySum += delay;
        delayCount++;
        if (delay > maxDelay) {
            maxDelay = delay;
        }
        if (delay < minDelay || minDelay == 0) {
            minDelay = delay;
        }
        if (delayCount > 30) {
            avgDelay = delaySum / delayCount;
            delaySum = 0;
            delayCount = 0;
        }
    }

    /**
     * 统计收视频帧的情况
     */
    public static boolean trackFrame(final FrameType frameType, final long frameTimeStamp, final int size) {
        // This check runs on the caller's thread against the timestamp stored by the last finished
        // executor task, so an out-of-order frame is rejected there and never queued.
        if (frameTimeStamp < preFrameTimeStamp) {
            MyLog.e(TAG, "please resetAnalyse before trackFrame. preFrameTimeStamp = " + preFrameTimeStamp + ", frameTimeStamp = " + frameTimeStamp);
            return false;
        }
        // All statistics work runs on the single-thread executor, which applies frames one at a
        // time in submission order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    long now = System.nanoTime() / 1000000;
                    totalBytes += size;
                    frameCount++;
                    if (startTime == 0) {
                        startTime = now;
                    }
                    // On the first frame after a reset, both the wall-clock and timestamp
                    // baselines are set to the frame itself, so its elapsed values are 0.
                    if (preFrameTimeStamp == 0) {
                        preFrameTimeStamp = frameTimeStamp;
                    }
                    // Wall-clock gap and timestamp gap since the previous frame, both treated as
                    // milliseconds; totalTimeSpan is the time since the reset.
                    long frameTimeElapsed = now - startTime;
                    long timestampElapsed = frameTimeStamp - preFrameTimeStamp;
                    long totalTimeSpan = now - resetTime;
                    if (frameType == FrameType.FRAMETYPE_IFRAME) {
                        iFrameCount++;
                        if (size > maxIFrameSize) {
                            maxIFrameSize = size;
                        }
                        if (minIFrameSize == 0 || size < minIFrameSize) {
                            minIFrameSize = size;
                        }
                        if (lastIFrameTime == 0) {
                            lastIFrameTime = now;
                        }
                        iFrameInterval = (int) (now - lastIFrameTime);
                        lastIFrameTime = now;
                    } else if (frameType == FrameType.FRAMETYPE_PFRAME) {
                        pFrameCount++;
                        if (size > maxPFrameSize) {
                            maxPFrameSize = size;
                        }
                        if (minPFrameSize == 0 || size < minPFrameSize) {
                            minPFrameSize = size;
                        }
                    }
                    windowFrameCount++;
                    windowBytes += size;
                    // The first frame opens the window, and the window closes on the first frame
                    // that arrives more than 1000 ms after it opened; that frame is counted in the
                    // window it closes.
                    if (lastFpsTime == 0) {
                        lastFpsTime = now;
                    }
                    long lastFpsTimeElapsedtime = now - lastFpsTime;
                    if (lastFpsTimeElapsedtime > 1000) {
                        // Both rates are scaled from per-millisecond to per-second. Example: 31
                        // frames and 120000 bytes over 1020 ms give fps = 31 / 1020 * 1000 = 30
                        // after truncation and bitrate = 960000 / 1020 * 1000, about 941176 bits
                        // per second.
                        fps = (int) ((float) windowFrameCount / lastFpsTimeElapsedtime * 1000);
                        bitrate = ((float) windowBytes * 8) / lastFpsTimeElapsedtime * 1000;
                        if (fps > maxFps) {
                            maxFps = fps;
                        }
                        if (minFps == 0 || fps < minFps) {
                            minFps = fps;
                        }
                        if (bitrate > maxBitrate) {
                            maxBitrate = bitrate;
                        }
                        if (minBitrate == 0 || bitrate < minBitrate) {
                            minBitrate = bitrate;
                        }
                        windowFrameCount = 0;
                        windowBytes = 0;
                        lastFpsTime = now;
                    }
                    // totalTimeSpan is 0 when a frame is handled in the same millisecond as the
                    // reset; the averages are skipped then to avoid dividing by zero.
                    if (totalTimeSpan != 0) {
                        avgFps = (int) ((float) frameCount / totalTimeSpan * 1000);
                        avgBitrate = (float) (((double) totalBytes) * 8 / ((double) totalTimeSpan) * 1000);
                    }
                    TrackRecord record = null;
                    // Jitter is the amount by which the wall-clock gap exceeds the timestamp gap.
                    // Example: frames 150 ms apart with timestamps 40 apart give 110, which is
                    // recorded together with the bitrate of the last completed window.
                    long jitter = frameTimeElapsed - timestampElapsed;
                    if (jitter >= 100) {
                        record = new TrackRecord(jitter, totalTimeSpan, bitrate);
                    }
                    if (record !=null) {
                        records.add(record);
                    }
                    // The baselines are moved forward only after all the sums above, so the next
                    // frame measures its gaps from this one.
                    startTime = now;
                    preFrameTimeStamp = frameTimeStamp;
                }
            }
        });

        return true;
    }

    /**
     * These getters read the fields without the lock, so they may return values from just before
     * or just after an update in progress.
     */
    public static long getAvgDelay() {
        return avgDelay;
    }

    public static int getFps() {
        return fps;
    }

    public static float getBitrate() {
        return bitrate;
    }
}
