/*
 * Collects video frame statistics: counts and sizes per frame type, I-frame spacing, per-second
 * and average frame rate and bitrate, and records of frames that arrived late relative to their
 * timestamps. resetAnalyse starts a session by zeroing every counter and creating an empty record
 * list. It must run before trackFrame, so the list exists and elapsed time counts from the session
 * start. trackFrame checks ordering on the caller's thread and queues the real update, so
 * statistics lag behind calls.
 */
package com.garretix.osdk.angoo;

import com.garretix.sdk.common.MyLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static frame statistics. Updates run on one worker thread under mSyncObj. getTrackRecordList
 * returns a copy taken under the lock, and the other getters read without the lock.
 */
public class QCVideoAnalyser {
    public enum FrameType {
        FRAMETYPE_IFRAME,
        FRAMETYPE_PFRAME,
        FRAMETYPE_OTHER
    }

    /**
     * Immutable snapshot of one late frame: lateness in ms, time since reset, and the one-second
     * bitrate at that moment.
     */
    public static class TrackRecord {
        private long mDeltaTime; // 系统时间间隔与帧时间戳间隔之差，单位：毫秒
        private long mTrackTime; // 整个采样时间，单位：毫秒
        private float mBitrate; // 当前码率，单位：bps

        public TrackRecord(long iDeltaTime, long iTrackTime, float iBitrate) {
            mDeltaTime = iDeltaTime;
            mTrackTime = iTrackTime;
            mBitrate = iBitrate;
        }

        public long deltaTime() {
            return mDeltaTime;
        }

        public long trackTime() {
            return mTrackTime;
        }

        public float bitrate() {
            return mBitrate;
        }
    }

    // 码率变化曲线记录
    private static ArrayList<TrackRecord> mTrackRecordList = null;

    // 开始视频分析时的时间戳，单位：毫秒
    private static long mStartAnalyseTimeStamp = 0L;
    // 上一个I帧的时间戳，用于计算I帧间隔
    private static long mPreIFrameTimeStamp = 0L;
    // 上一次帧率和码率刷新的时间戳
    private static long mPreRateTimeStamp = 0L;
    // 当前统计间隔内帧数
    private static long mMarkFrameCount = 0;
    // 当前统计间隔内帧大小总和，单位：B
    private static long mMarkFrameSize = 0;

    // 所有帧大小总和，单位：B
    private static long mTotalFrameSize = 0L;
    // 视频分析以来所有帧数
    private static long mTotalFrameCout = 0L;

    // 平均帧率，单位：fps
    private static int mAvgFrameRate = 0;
    // 平均码率，单位：bps
    private static float mAvgBitrate = 0.0f;

    // 最大I帧大小，单位：B
    private static int mMaxIFrameSize = 0;
    // 最大P帧大小，单位：B
    private static int mMaxPFrameSize = 0;
    // 最小I帧大小，单位：B
    private static int mMinIFrameSize = 0;
    // 最小P帧大小，单位：B
    private static int mMinPFrameSize = 0;
    // I帧间隔，单位：毫秒
    private static int mIFrameInterval = 0;

    // 最大帧率，单位：fps
    private static int mMaxFrameRate = 0;
    // 最小帧率，单位：fps
    private static int mMinFrameRate = 0;
    // 当前统计间隔内帧率，单位：fps
    private static int mCurFrameRate = 0;
    // 最大码率，单位：bps
    private static float mMaxBitrate = 0.0f;
    // 最小码率，单位：bps
    private static float mMinBitrate = 0.0f;
    // 当前统计间隔内码率，单位：bps
    private static float mCurBitrate = 0.0f;

    // 视频分析以来所有I帧数
    private static int mTotalIFrameCount = 0;
    // 视频分析以来所有P帧数
    private static int mTotalPFrameCount = 0;

    // 平均I帧大小，单位：B
    private static int mAvgIFrameSize = 0;
    // 平均P帧大小，单位：B
    private static int mAvgPFrameSize = 0;

    /**
     * Frame timestamp (caller's clock) and processing time (monotonic ms) of the last processed
     * frame; 0 means none yet, so the first frame gives zero deltas.
     */
    private static long mPreFrameTimeStamp = 0L;
    private static long mPreSystemTimeStamp = 0L;

    private static Object mSyncObj = new Object();

    /**
     * A single worker runs updates one at a time in submission order.
     */
    private static ExecutorService mTrackThreadPool = Executors.newSingleThreadExecutor();

    private static String TAG = "qcsdk";

    public static void resetAnalyse() {
        synchronized (mSyncObj) {
            // nanoTime is monotonic, so trackTime does not jump when the wall clock changes.
            mStartAnalyseTimeStamp = System.nanoTime() / 1000000L;
            mPreFrameTimeStamp = 0L;
            mPreSystemTimeStamp = 0L;
            mTotalFrameSize = 0L;
            mTotalFrameCout = 0L;
            mAvgFrameRate = 0;
            mAvgBitrate = 0.0f;
            mMaxIFrameSize = 0;
            mMaxPFrameSize = 0;
            mMinIFrameSize = 0;
            mMinPFrameSize = 0;
            mTotalIFrameCount = 0;
            mTotalPFrameCount = 0;
            mAvgIFrameSize = 0;
            mAvgPFrameSize = 0;
            mIFrameInterval = 0;
            mPreIFrameTimeStamp = 0L;
            mPreRateTimeStamp = 0L;
            mMarkFrameCount = 0L;
            mMarkFrameSize = 0L;
            mMaxFrameRate = 0;
            mMinFrameRate = 0;
            mCurFrameRate = 0;
            mMaxBitrate = 0.0f;
            mMinBitrate = 0.0f;
            mCurBitrate = 0.0f;
            if (mTrackRecordList != null) {
                mTrackRecordList.clear();
                mTrackRecordList = null;
            }
            // After a reset the list is never null, which trackFrame relies on when adding
            // records.
            mTrackRecordList = new ArrayList<>();
        }
    }

    /**
     *
     * @param frameType 帧类型
     * @param frameTimeStamp 由外部提供帧时间戳(单位：毫秒)
     * @param frameSize 帧大小，单位：B
     */
    public static boolean trackFrame(final FrameType frameType, final long frameTimeStamp, final int frameSize) {
        // 该判断在调用线程执行
        if (frameTimeStamp < mPreFrameTimeStamp) {
            MyLog.e(TAG, "please resetAnalyse before trackFrame. preFrameTimeStamp = " + mPreFrameTimeStamp + ", frameTimeStamp = " + frameTimeStamp);
            return false;
        }
        // The order check compares against the last processed frame only, so frames still queued
        // are not compared; returning true means only that the frame was queued.
        mTrackThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mSyncObj) {
                    long milTs = System.nanoTime() / 1000000L;
                    mTotalFrameSize += frameSize;
                    ++mTotalFrameCout;

                    if (mPreSystemTimeStamp == 0L) {
                        mPreSystemTimeStamp = milTs;
                    }
                    if (mPreFrameTimeStamp == 0L) {
                        mPreFrameTimeStamp = frameTimeStamp;
                    }
                    // Both deltas are measured from the previous processed frame; trackTime is
                    // measured from resetAnalyse.
                    long sysTimePassed = milTs - mPreSystemTimeStamp;
                    long timeStampPassed = frameTimeStamp - mPreFrameTimeStamp;
                    long trackTime = milTs - mStartAnalyseTimeStamp;

                    if (frameType == FrameType.FRAMETYPE_IFRAME) {
                        ++mTotalIFrameCount;
                        if (frameSize > mMaxIFrameSize) {
                            mMaxIFrameSize = frameSize;
                        }
                        // A zero minimum means unset, so the first frame of a type sets that
                        // minimum.
                        if (mMinIFrameSize == 0 || frameSize < mMinIFrameSize) {
                            mMinIFrameSize = frameSize;
                        }
                        if (mPreIFrameTimeStamp == 0L) { // init
                            mPreIFrameTimeStamp = milTs;
                        }
                        // The interval is the processing-time gap between consecutive I-frames,
                        // and 0 for the first one.
                        mIFrameInterval = (int)(milTs - mPreIFrameTimeStamp);
                        mPreIFrameTimeStamp = milTs;
                    } else if (frameType == FrameType.FRAMETYPE_PFRAME) {
                        ++mTotalPFrameCount;
                        if (frameSize > mMaxPFrameSize) {
                            mMaxPFrameSize = frameSize;
                        }
                        if (mMinPFrameSize == 0 || frameSize < mMinPFrameSize) {
                            mMinPFrameSize = frameSize;
                        }
                    }

                    ++mMarkFrameCount;
                    mMarkFrameSize += frameSize;
                    if (mPreRateTimeStamp == 0L) { // init
                        mPreRateTimeStamp = milTs;
                    }
                    long timeElapsed = milTs - mPreRateTimeStamp;
                    // A rate window closes on the first frame after more than 1000 ms, e.g. 30
                    // frames totalling 60000 B over 1200 ms give 25 fps and 400000 bps; the
                    // counters then restart from this frame's time.
                    if (timeElapsed > 1000) {
                        mCurFrameRate = (int)(mMarkFrameCount / (timeElapsed * 1.0f) * 1000);
                        mCurBitrate = (mMarkFrameSize * 8.0f) / (timeElapsed * 1.0f) * 1000;
                        if (mCurFrameRate > mMaxFrameRate) {
                            mMaxFrameRate = mCurFrameRate;
                        }
                        if (mMinFrameRate == 0 || mCurFrameRate < mMinFrameRate) {
                            mMinFrameRate = mCurFrameRate;
                        }
                        if (mCurBitrate > mMaxBitrate) {
                            mMaxBitrate = mCurBitrate;
                        }
                        if (mMinBitrate == 0 || mCurBitrate < mMinBitrate) {
                            mMinBitrate = mCurBitrate;
                        }
                        mMarkFrameCount = 0L;
                        mMarkFrameSize = 0L;
                        mPreRateTimeStamp = milTs;
                    }

                    // Averages cover all frames since reset, e.g. 300 frames in 10000 ms give 30
                    // fps. They are skipped while trackTime is 0, so no division by zero occurs.
                    if (trackTime != 0) {
                        mAvgFrameRate = (int)(mTotalFrameCout / (trackTime * 1.0f) * 1000);
                        mAvgBitrate = (float)((double)mTotalFrameSize * 8 / trackTime * 1000);
                    }
                    TrackRecord trackRecord = null;
                    // A record is kept when processing time advanced at least 100 ms more than the
                    // frame timestamps. For example, 150 ms between processed frames whose
                    // timestamps are 33 ms apart gives a delta of 117. Processing time includes
                    // queue delay.
                    if (sysTimePassed - timeStampPassed >= 100L) {
                        trackRecord = new TrackRecord(sysTimePassed - timeStampPassed, trackTime, mCurBitrate);
                    }
                    if (trackRecord != null) {
                        mTrackRecordList.add(trackRecord);
                    }
                    // Stored last, so the next frame's deltas are measured from this one.
                    mPreSystemTimeStamp = milTs;
                    mPreFrameTimeStamp = frameTimeStamp;
                }
            }
        });
        return true;
    }

    public static ArrayList<TrackRecord> getTrackRecordList() {
        synchronized (mSyncObj) {
            // A copy is returned so callers can iterate while updates continue; it is null before
            // the first resetAnalyse.
            return mTrackRecordList == null ? null : new ArrayList<>(mTrackRecordList);
        }
    }

    public static long getAvgFrameRate() {
        return mAvgFrameRate;
    }

    public static float getAvgBitrate() {
        return mAvgBitrate;
    }

    public static int getMaxIFrameSize() {
        return mMaxIFrameSize;
    }

    public static int getMaxPFrameSize() {
        return mMaxPFrameSize;
    }

    public static int getMinIFrameSize() {
        return mMinIFrameSize;
    }

    public static int getMinPFrameSize() {
        return mMinPFrameSize;
    }

    public static int getIFrameInterval() { // 实时的
        return mIFrameInterval;
    }

    public static int getMaxFrameRate() {
        return mMaxFrameRate;
    }

    public static int getMinFrameRate() {
        return mMinFrameRate;
    }

    public static int getCurFrameRate() { // 实时的 1秒的帧率
        return mCurFrameRate;
    }

    public static float getMaxBitrate() {
        return mMaxBitrate;
    }

    public static float getMinBitrate() {
        return mMinBitrate;
    }

    public static float getCurBitrate() { // 实时的 1秒的码率
        return mCurBitrate;
    }

    /**
     * Computed live from the clock rather than from the last frame; before any reset it counts
     * from the nanoTime origin.
     */
    public static long getTrackTime() {
        return System.nanoTime() / 1000000L - mStartAnalyseTimeStamp;
    }
}
