/*
 * Decodes H.264 video that arrives as packets and renders it onto a SurfacePlayer through a
 * MediaCodec. pushData feeds each packet to decode while holding the object's monitor. decode
 * converts the packet to Annex B. When the sps/pps configuration arrives, decode keeps it and
 * rebuilds the codec through reinitMediaCodec; frames are queued with a microsecond clock as
 * presentation time. start launches a render thread that drains output, shows only the newest
 * decoded frame and records the delay from queueing to rendering in DataCenter. stop ends that
 * thread, releases the codec and clears the size and configuration; call start before packets
 * flow, since frames are queued only while running is set.
 */
package com.garretix.osdk.common;

import com.garretix.sdk.common.H264Utils;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.elvishew.xlog.XLog;
import com.garretix.osdk.Telecontrol.TelecontrolVideoMediaData;
import com.garretix.osdk.angoo.SurfacePlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;

/**
 * 终端视频解码类
 */
public class VideoPlayer {

    /**
     * 视频分辨率更改回调
     */
    public interface VideoNotification {
        void onResolutionChanged(int width, int height);  //分辨率更改回调
    }


    private static String TAG = "qcsdk";

    private long lastPacketTime = 0;

    /**
     * lastFps is the packet count of the last closed one-second window; frameCount counts the
     * window still open.
     */
    private int lastFps = 0;
    private int frameCount = 0;

    /**
     * Presentation time in microseconds of the last queued packet; decode keeps each new time
     * strictly above it.
     */
    private long lastTimestampUs;

    private long lastFrameTime = 0;

    /**
     * One-second window used by pushData. winStart is the window start in ms and winBytes sums
     * packet sizes inside it. lastWinBytes keeps the previous window's total and peakBytes the
     * largest such total; peakBytes resets only when the very first packet opens the first window.
     */
    private long winStart = 0;
    private int winBytes = 0;
    private int lastWinBytes = 0;
    private long peakBytes = 0;

    private Timer timer = null;

    private Thread[] workerThreads;
    private ByteBuffer[] inputBufferArray;

    public VideoPlayer(SurfacePlayer surfaceView) {
        this.surfacePlayer = surfaceView;
        // Keeps the screen on while this surface is shown.
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.buildLayer();
        pendingData = new ArrayList<MediaData>();
    }

    private List<MediaData> pendingData;

    private MediaCodec codec = null;

    private int width = 0;
    private int height = 0;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSupported() {
        return true;
    }

    private SurfacePlayer surfacePlayer = null;

    /**
     * Set after a new sps/pps is parsed and cleared by the next keyframe, so the resolution
     * callback fires once per configuration.
     */
    private boolean hasSpsPps = false;

    /**
     * Resets the DataCenter samples and the sps/pps flag, then starts the render thread. The codec
     * is created later by decode, so the thread must cope with it being absent.
     */
    public void start() {
        hasSpsPps = false;

        DataCenter.getInstance().resetSamples();
        DataCenter.getInstance().resetBatch();

        running = true;
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (running) {
                    try {
                        // Until the first config packet builds a codec, each pass sleeps 100 ms.
                        if (codec == null) {
                            Thread.sleep(100);
                            continue;
                        }
                        //dequeueOutputBuffer是指如果还没有output buffer data可以取的话会等待，等待的时间是block在第二个参数上的
                        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 50000);

                        // Negative status codes are not rendered; only a real buffer index reaches
                        // the default branch.
                        switch (outIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                codec.getOutputFormat();
                                break;
                            default:
                                ByteBuffer[] outputBuffers = codec.getOutputBuffers();
                                long presentationTimeUs = bufferInfo.presentationTimeUs;
                                ByteBuffer buf = outputBuffers[outIndex];

                                // 只渲染最新的一帧，其余已解码的帧直接丢弃
                                while (true) {
                                    // Each poll uses a zero timeout. When no output is left, the
                                    // negative result is replaced by the last good index, so the
                                    // newest frame is the one rendered. Every superseded index is
                                    // released with render false.
                                    int oldOutIndex = outIndex;
                                    outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                                    if (outIndex < 0) {
                                        outIndex = oldOutIndex;
                                        break;
                                    }
                                    codec.releaseOutputBuffer(oldOutIndex, false);
                                    presentationTimeUs = bufferInfo.presentationTimeUs;
                                    buf = outputBuffers[outIndex];
                                }
                                // decode stamped each input with nanoTime/1000, so both values
                                // share one clock. For example, a frame queued at 5,000,000 us and
                                // rendered at 5,040 ms records 40 ms.
                                long currentMs = System.nanoTime() / 1000 / 1000;
                                //视频从dequeue（将H264数据喂给解码器）到renderer（indexBuffer释放到surface）花费的时间
                                long costMs = (currentMs - presentationTimeUs / 1000);
                                DataCenter.getInstance().recordSample(costMs);

                                // true sends the buffer to the surface configured in
                                // reinitMediaCodec.
                                codec.releaseOutputBuffer(outIndex, true);
                                break;
                        }
                    } catch (Exception e) {
                        // 忽略输出错误，继续轮询
                        MyLog.log("VideoDecoder ", "dequeueOutputBuffer Exception : " + e.getMessage());
                        // Sleeping 100 ms after any failure keeps the loop from spinning while the
                        // codec cannot be used.
                        H264Utils.sleepQuietly(100);
                    }
                }
            }
        });
        renderThread.setName("Video - Renderer (MediaCodec)");
        renderThread.setPriority(Thread.NORM_PRIORITY + 2);
        renderThread.start();
    }

    public void stop() {
        // Waits at most 10 × 20 ms = 200 ms for the render thread to see running as false, then
        // drops the reference whether or not the thread has ended.
        running = false;

        if (renderThread != null) {
            for (int i = 0; i < 10; i++) {
                if (renderThread != null && renderThread.isAlive()) {
                    H264Utils.sleepQuietly(20);
                } else {
                    break;
                }
            }

            renderThread = null;
        }

        try {
            // Release happens under the same monitor that pushData holds around decode, so the
            // codec is never released partway through queueing a packet.
            synchronized (this) {

                if (codec != null) {
                    codec.release();
                    codec = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the configuration and size cleared, the next session needs a fresh sps/pps packet.
        // reinitMediaCodec will then rebuild the codec because width is 0.
        spsPpsData = null;
        codecStarted = false;
        this.width = 0;
        this.height = 0;
        spsPpsInfo = null;

    }

    private H264Utils.H264Info spsPpsInfo;

    /**
     * Skips the first four bytes of buf before parsing. With fewer than four bytes the array size
     * goes negative and throws, and reinitMediaCodec's catch absorbs the exception.
     */
    void parseSpsPps(byte[] buf) {
        byte[] spsData = new byte[buf.length - 4];

        System.arraycopy(buf, 4, spsData, 0, spsData.length);
        spsPpsInfo = com.garretix.sdk.common.H264Utils.parseSps(spsData);
        hasSpsPps = true;
    }

    /**
     * Running byte and frame totals for non-IDR slices, reset by decode after more than 100 such
     * frames.
     */
    private long bytesPerSecond = 0;
    private long framesPerBatch = 0;

    @SuppressWarnings("deprecation")
    private void decode(final MediaData mediadata) {
        if (mediadata == null)
            return;
        try {
            byte[] byteArray = mediadata.getData();

            // receive timestamp, here substitute simple timestamp
            lastPacketTime = System.currentTimeMillis();

            mediadata.getTimestamp();
            mediadata.getType();
            long currentTime = (System.nanoTime() / 1000);   //us

            // Forcing strictly increasing values keeps presentation times unique, even when two
            // packets read the same microsecond.
            if (currentTime <= lastTimestampUs) {
                currentTime = lastTimestampUs + 1;
            }

            // Gap since the previous packet in ms; for example, packets 33,000 us apart record 33.
            long ms = (currentTime - lastTimestampUs) / 1000;

            DataCenter.getInstance().recordBatch(ms);

            lastTimestampUs = currentTime;

            // A config packet is converted, copied into spsPpsData and handed to reinitMediaCodec;
            // it is never queued as a frame by this path.
            if (byteArray[0] == (byte) 0x17
                    && byteArray[1] == (byte) 0x00) {// sps/pps
                XLog.d("meta video pack received");

                byte[] newDataAnnexB = com.garretix.sdk.common.H264Utils.avcConfigToAnnexB(byteArray);
                spsPpsData = new byte[newDataAnnexB.length];
                System.arraycopy(newDataAnnexB, 0, spsPpsData, 0, newDataAnnexB.length);

                reinitMediaCodec(false);
                return;
            }

            // Only reinitMediaCodec creates the codec, so frames that arrive before the first
            // config packet are dropped.
            if (codec == null) {
                MyLog.e(TAG, "mediaCodec is not inited.");
                return;
            }

            ByteBuffer[] inputBuffers = codec.getInputBuffers();

            // Waits up to 100 ms for a free input buffer; on timeout the packet is logged and
            // dropped.
            int inIndex = codec.dequeueInputBuffer(100000);
            if (inIndex >= 0) {

                ByteBuffer buffer = inputBuffers[inIndex];
                buffer.clear();

                //if keyframe
                if (byteArray[0] == (byte) 0x17
                        && byteArray[1] == (byte) 0x01
                        && hasSpsPps) {
                    // Reports the size parsed from the latest configuration on the first keyframe
                    // that follows it.
                    surfacePlayer.onResolutionChanged(spsPpsInfo.width, spsPpsInfo.height);
                    hasSpsPps = false;
                }

                byte[] newData = com.garretix.sdk.common.H264Utils.flvPacketToAnnexB(byteArray);
                // A conversion that yields nothing still queues a bare four-byte start code, so
                // the dequeued input buffer goes back to the codec.
                if (newData == null) {
                    newData = new byte[]{0, 0, 0, 1};
                }

                buffer.put(newData);


                // In H.264 the NAL unit type is the low five bits of the byte after the four-byte
                // start code; a bare start code gives 0.
                int nALUnitType = newData.length > 4 ? (newData[4] & 0x1f) : 0;

                // After 101 slices have been counted, the next packet resets both totals to 0
                // before counting itself.
                if (framesPerBatch > 100) {
                    bytesPerSecond = 0;
                    framesPerBatch = 0;
                }

                // Only type 1 units, which are non-IDR slices in H.264, are counted.
                if (nALUnitType == 1) {
                    bytesPerSecond += newData.length;
                    framesPerBatch++;
                }

                // Queueing is skipped once running is false, so no frame is submitted after stop
                // begins.
                if (running) {
                    codec.queueInputBuffer(inIndex, 0, newData.length, currentTime, 0);
                }

            } else {
                MyLog.log("VideoDecoder ", "dequeueInputBuffer timeout. inputBufferIndex = " + inIndex + ", type = " + ((TelecontrolVideoMediaData) mediadata).getVideoType());
            }
        } catch (IllegalStateException e) {
            MyLog.log("VideoDecoder ", "dequeueInputBuffer IllegalStateException. release mediacodec.");
            DataCenter.getInstance().setVideoDecodeErr(e.toString());
            reinitMediaCodec(true);
        } catch (Exception e) {
            MyLog.log("VideoDecoder ", "dequeueInputBuffer Exception : " + e.getMessage());
            e.printStackTrace();
            DataCenter.getInstance().setVideoDecodeErr(e.toString());
            reinitMediaCodec(true);
        }
    }

    private Thread renderThread = null;

    final Semaphore frameSignal = new Semaphore(0);

    /**
     * volatile so the render thread sees the write made by stop without locking.
     */
    private volatile boolean running = false;

    public void pushData(final MediaData mediadata) {
        // SurfacePlayer.enabled gates only the statistics; decode runs either way.
        if (SurfacePlayer.enabled) {
            if (winStart == 0) {
                winStart = System.currentTimeMillis();
                peakBytes = 0;
            } else if (System.currentTimeMillis() - winStart >= 1000) {

                lastFps = frameCount;
                lastWinBytes = winBytes;
                winStart = System.currentTimeMillis();
                frameCount = 0;
                winBytes = 0;

                if (peakBytes < lastWinBytes) {
                    peakBytes = lastWinBytes;
                }

            }
            frameCount++;
            winBytes += mediadata.getData().length;
        }

        // decode and the codec release in stop share this monitor.
        synchronized (this) {
            decode(mediadata);
        }

        lastFrameTime = System.currentTimeMillis();
    }

    public int getFps() {
        // Returns 0 once no window has closed for 3000 ms. With statistics disabled it also
        // returns 0, because winStart stays 0.
        if (System.currentTimeMillis() - winStart >= 3000)
            return 0;

        return lastFps;
    }

    /**
     * Does nothing when there is no stored config or parsing yields nothing. The codec is
     * reconfigured only when forced or when the parsed size differs from width and height, which
     * are both 0 after stop. Otherwise the existing codec just receives the config again.
     */
    private void reinitMediaCodec(final boolean recreate) {

        try {
            if (spsPpsData == null || spsPpsData.length == 0) {
                MyLog.e(TAG, "reinitMediaCodec sps pps is null.");
                return;
            }

            XLog.i("reinitMedaiCode. force:%b", recreate);

            parseSpsPps(spsPpsData);

            if (spsPpsInfo == null) {
                MyLog.e(TAG, "reinitMediaCodec sps pps init failed.");
                return;
            }

            if (recreate || width == 0 || height == 0 || width != spsPpsInfo.width || height != spsPpsInfo.height) {

                MyLog.d(TAG, "reinitMediaCodec begin.");

                MediaFormat mediaFormat = null;

                this.width = spsPpsInfo.width;
                this.height = spsPpsInfo.height;

                // The codec object is created once and reused. stop, plus reset on API 21 and
                // later, returns it to a state where configure can run again.
                if (codec == null) {
                    codec = MediaCodec.createDecoderByType("video/avc");
                }

                long startStopTime = System.currentTimeMillis();

                codec.stop();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    codec.reset();
                }

                long endStopTime = System.currentTimeMillis();

                MyLog.d(TAG, "reinitMediaCodec MediaCodec stop  : " + (endStopTime - startStopTime));


                mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);

                // Configured with the parsed size and the SurfacePlayer's surface, so decoded
                // frames render straight onto it.
                codec.configure(mediaFormat, surfacePlayer.getSurface(), null, 0);


                long startStartTime = System.currentTimeMillis();

                codec.start();
                codecStarted = true;

                long endStartTime = System.currentTimeMillis();

                MyLog.d(TAG, "reinitMediaCodec VideoPlayer_start : " + (endStartTime - startStartTime) + ", mWidth = " + width + ", mHeight = " + height);

            }

            MyLog.d(TAG, "reinitMediaCodec dequeue codec config.");

            // 发送PPS和SPS
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            // The config is queued with BUFFER_FLAG_CODEC_CONFIG so the codec treats it as
            // initialization data. Its timestamp is kept above the last frame's.
            int inIndex = codec.dequeueInputBuffer(100000);
            if (inIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inIndex];
                buffer.clear();
                buffer.put(spsPpsData);
                long timestamp = (System.nanoTime() / 1000);

                if (timestamp <= lastTimestampUs) {
                    timestamp = lastTimestampUs + 1;
                }

                if (running) {
                    codec.queueInputBuffer(inIndex, 0, spsPpsData.length, timestamp, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                }
            }

        } catch (Exception e) {
            // Failures are printed and not rethrown, so decode returns normally and later packets
            // are processed as usual.
            e.printStackTrace();
        }
    }

    /**
     * Annex B copy of the latest config packet; null until one arrives, and null again after stop.
     */
    private byte[] spsPpsData = null;

    /**
     * Set when the codec starts and cleared by stop.
     */
    private volatile boolean codecStarted = false;
    private Object lock = new Object();
}
