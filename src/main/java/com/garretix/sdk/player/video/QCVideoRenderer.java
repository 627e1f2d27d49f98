/*
 * Decodes H.264 video that arrives as FLV-style packets with MediaCodec and renders it onto a
 * SurfaceView's surface. render queues each packet on a push handler thread. That thread holds the
 * renderer's monitor and either treats the packet as the meta packet, whose converted config may
 * reconfigure the decoder and is then fed to it, or converts the packet to Annex-B and queues it
 * for decoding. A separate render thread loops on drainOutput, shows only the newest decoded frame
 * and reports input-to-render delay to QCVideoAnalyser. start must come before render. The codec
 * exists only after the first meta packet, and stop ends both threads, releases the codec and
 * clears the stored config and size.
 */
package com.garretix.sdk.player.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.H264Utils;
import com.garretix.sdk.common.MyLog;
import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.common.QcHandlerThread;
import com.garretix.sdk.player.QCStreamView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class QCVideoRenderer {
    private static String TAG = "qcsdk";

    private MediaCodec codec = null;                    // 负责解码的MediaCodec
    private SurfaceView surfaceView = null;             // SurfaceView引用
    private QcHandlerThread pushThread = null;         // 负责输入的线程
    private Thread renderThread = null;                 // 负责输出的独立线程
    private QCVideoRendererEvent listener = null;
    /**
     * Read by both worker threads; clearing it ends the render loop and makes packets already
     * posted to the push thread return without effect.
     */
    private volatile boolean running = false;           // 标记MediaCodec是否正在运行

    /**
     * Last presentation time in microseconds; both input paths keep it strictly increasing, even
     * when System.nanoTime returns the same value twice.
     */
    private long lastPts = 0;                           // 记录上一帧的时间戳

    /**
     * Annex-B form of the last meta packet, kept so that a forced reinit after an input error can
     * configure the decoder again.
     */
    private byte[] spsPps = null;                       // 记录收到的 sps pps，即h264 meta包
    /**
     * A width and height of 0 mean no decoder has been configured since construction or stop, and
     * the next meta packet forces a configure.
     */
    private int width = 0;
    private int height = 0;
    private int packCount = 0;



    public QCVideoRenderer(SurfaceView surfaceView, QCVideoRendererEvent listener) {
        this.surfaceView = surfaceView;
        // Keeps the screen on while this surface is shown.
        this.surfaceView.getHolder().setKeepScreenOn(true);
        this.surfaceView.buildLayer();
        this.listener = listener;
    }

    /**
     * 重新初始化 MediaCodec
     */
    private void reinitMediaCodec(boolean forceReset) {
        try {
            // 注意：此时 spsPps 应该是h264 的meta包
            if (spsPps == null || spsPps.length == 0) {
                MyLog.e(TAG, "reinitMediaCodec sps pps is null.");
                return;
            }

            // Runs on every meta packet so that a change in picture size is noticed.
            H264Utils.H264Info info = parseSpsPps(spsPps);
            if (info == null) {
                MyLog.e(TAG, "reinitMediaCodec sps pps init failed.");
                return;
            }

            // 宽高变化，重启解码器
            if (forceReset || width == 0 || height == 0 || width != info.width || height != info.height) {
                {
                    MyLog.d(TAG, "reinitMediaCodec begin.");

                    width = info.width;
                    height = info.height;
                    if (codec == null) {
                        // The codec is created once and then reused; a size change only
                        // reconfigures it.
                        codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    }

                    long beginRestart = System.currentTimeMillis();
                    // Stop, and reset on API 21 and later, return the codec to the uninitialized
                    // state that configure requires, including when it is already running.
                    codec.stop();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        codec.reset();
                    }
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

                    // 使用 QCStreamView 的 surface
                    Surface surface = null;
                    // A QCStreamView can supply its own surface, and the holder's surface is used
                    // only when it does not.
                    if (surfaceView instanceof QCStreamView) {
                        surface = ((QCStreamView) surfaceView).getSurface();
                    }
                    // 使用 SurfaceView 的 surface
                    if (surface == null) {
                        surface = surfaceView.getHolder().getSurface();
                    }
                    codec.configure(mediaFormat, surface, null, 0);
                    codec.start();

                    long endRestart = System.currentTimeMillis();
                    long restartSpan = endRestart - beginRestart;
                    MyLog.d(TAG, "reinitMediaCodec VideoPlayer_start : " + restartSpan + "");
                }
            }

            // 丢h264 meta进去
            {
                // The config data is queued again on every meta packet, even when the size did not
                // change and no reconfigure happened.
                MyLog.d(TAG, "reinitMediaCodec dequeue codec config.");

                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                int inBufferIndex = codec.dequeueInputBuffer(100000);
                if (inBufferIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inBufferIndex];
                    ((Buffer) buffer).clear();
                    buffer.put(spsPps);

                    if (running) {
                        long ts = System.nanoTime() / 1000;
                        // Example: with lastPts at 5000 and a clock reading of 4990, the config
                        // buffer gets pts 5001.
                        lastPts = ts > lastPts ? ts : lastPts + 1;
                        ts = lastPts;

                        codec.queueInputBuffer(inBufferIndex, 0, spsPps.length, ts, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    }
                }
            }

            // The listener hears about every meta packet that reaches this point, not only real
            // size changes.
            if (listener != null) {
                listener.onSizeChanged(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(TAG, "reinitMediaCodec exception. error : " + e.getMessage());
        }
    }

    /**
     * 读出MediaCodec解码完成的数据
     */
    private boolean drainOutput(MediaCodec.BufferInfo info) {
        // The field is read once into a local, so the null check covers the codec being cleared by
        // stop.
        MediaCodec mediaCodec = codec;
        if (mediaCodec == null) {
            // Until the first meta packet creates the codec, the render thread polls here every
            // 100 ms.
            QCCommon.sleep(100);
            return true;
        }

        // Waits up to 50 ms for a decoded frame.
        int outBufferIndex = mediaCodec.dequeueOutputBuffer(info, 50000);

        codec.getOutputBuffers();

        // 将结果渲染到surface上
        if (outBufferIndex >= 0) {
            long present_ts = info.presentationTimeUs;
            // 只保留最新的那一帧，之前的帧丢弃不渲染
            do {
                // Any further ready frames are collected without waiting; each time one is found,
                // the previous one is released without rendering, so only the newest one is shown.
                int tmpOutBufferIndex = codec.dequeueOutputBuffer(info, 0);
                if (tmpOutBufferIndex >= 0) {
                    codec.releaseOutputBuffer(outBufferIndex, false);
                    present_ts = info.presentationTimeUs;
                    outBufferIndex = tmpOutBufferIndex;
                } else {
                    break;
                }
            } while (true);

            codec.releaseOutputBuffer(outBufferIndex, true);
            long p = System.nanoTime() / 1000000;
            // The pts was set from System.nanoTime in microseconds when the packet was queued, so
            // this difference is the input-to-display latency in ms. Example: pts 2000000000 us
            // and a current time of 2000045 ms give 45.
            p = p - (present_ts / 1000);
            QCVideoAnalyser.trackDelay(p);
        } else if (outBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The new format is fetched and not used, since decoding goes straight to the surface.
            codec.getOutputFormat();
        }

        return true;
    }

    /**
     * 将收到的包放进MediaCodec
     */
    private boolean processPacket(final byte[] data) {
        packCount++;

        long ts = System.nanoTime() / 1000;
        // The pts is taken before the packet type is known, so meta packets also move the counter
        // forward.
        lastPts = ts > lastPts ? ts : ++lastPts;
        ts = lastPts;

        // Packets starting 0x17 0x00 are handled as the meta packet: they carry the decoder
        // config, not a frame.
        if (data[0] == 0x17 && data[1] == 0x00) {
            XLog.i("meta video pack receivced.  packIndex:%d", packCount);

            byte[] conf = H264Utils.avcConfigToAnnexB(data);
            // A private copy of the converted config is kept for later reinit calls.
            spsPps = new byte[conf.length];
            System.arraycopy(conf, 0, spsPps, 0, conf.length);

            reinitMediaCodec(false);
            return true;
        }

        // 往 MediaCodec 输入数据
        MediaCodec mediaCodec = codec;
        // Frames that arrive before any meta packet are dropped.
        if (mediaCodec == null) {
            XLog.i("video renderData error. mMediaCodec is null. data:%s packType:%d  packCounts:%d", data, data[0], packCount);
            return true;
        }

        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        // Waits up to 100 ms for a free input buffer; the packet is dropped on timeout.
        int inputBufferIndex = codec.dequeueInputBuffer(100000);
        if (inputBufferIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inputBufferIndex];
            ((Buffer) buffer).clear();
            byte[]  pp = H264Utils.flvPacketToAnnexB(data);

            byte[] h264_4bytes = new byte[]{0, 0, 0, 1};

            // When conversion yields nothing, a bare 4-byte start code is sent, so the dequeued
            // buffer is still queued and returned to the codec.
            if (pp == null) {
                pp = h264_4bytes;
            }

            buffer.put(pp);

            byte packType = pp.length > 4 ? pp[4] : 0;

            if (running) {
                codec.queueInputBuffer(inputBufferIndex, 0, pp.length, ts, 0);
            }

        } else {
            XLog.e("dequeueInputBuffer timeout. inputBufferIndex = " + inputBufferIndex);
        }
        return true;
    }

    private H264Utils.H264Info parseSpsPps(byte[] spsPps) {
        // 跳过4字节起始码，解析sps pps，获取到宽高
        byte[] sps_pps = new byte[spsPps.length - 4];
        System.arraycopy(spsPps, 4, sps_pps, 0, sps_pps.length);
        H264Utils.H264Info info = H264Utils.parseSps(sps_pps);
        Log.d(TAG, "ParseSpspps() called with: H264Info = [" + info + "]");
        return info;
    }

    /**
     * 开始接收渲染数据
     */
    public void start() {
        // Set before the threads start, because the render loop stops as soon as it sees false.
        running = true;
        pushThread = new QcHandlerThread("QC Vidoe - pusher");
        pushThread.startThread();

        // 独立的输出线程
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // drainOutput always returns true, so only stop ends the loop. Exceptions, such as
                // those thrown while the codec is being stopped or reconfigured, are logged and
                // the loop retries after a short pause.
                while (running) {
                    try {
                        if (!QCVideoRenderer.this.drainOutput(info)) {
                            break;
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG, "drainOutput exception. error : " + e.getMessage());
                        QCCommon.sleep(100);
                        continue;
                    }
                }
            }
        });
        renderThread.setName("QC Video - Renderer (MediaCodec)");
        // Raised priority helps output be drained and shown promptly.
        renderThread.setPriority(Thread.NORM_PRIORITY + 2);
        renderThread.start();
    }

    /**
     * 渲染一帧视频数据
     */
    public void render(final byte[] data) {
        if (!running) {
            MyLog.e(TAG, "please start render before render data.");
            return;
        }

        // Packets are refused if start has not run or the render thread has ended.
        if (renderThread == null || !renderThread.isAlive()) {
            MyLog.e(TAG, "render thread is dead.");
            return;
        }

        // 丢入push线程
        if (data == null || data.length == 0) {
            XLog.e("fatal. video render data. data is null. ");
            return;
        }

        pushThread.post(new Runnable() {
            @Override
            public void run() {
                // The renderer's monitor keeps packet handling apart from the codec teardown in
                // stop; running is checked again because stop may have run after this task was
                // posted.
                synchronized (QCVideoRenderer.this) {
                    if (!running) {
                        return;
                    }
                    // 输入出错时强制重置 mediacodec
                    try {
                        processPacket(data);
                    } catch (Exception ex) {
                        // Any exception from input handling forces a full reconfigure using the
                        // stored config, which logs and returns when no config has been received
                        // yet.
                        reinitMediaCodec(true);
                    }

                }

            }
        });
    }

    /**
     * 停止接收渲染数据
     */
    public void stop() {
        MyLog.d(TAG, "video render stop");

        // Cleared first so that the render loop and any queued push tasks stop using the codec.
        running = false;

        // 销毁输入线程和渲染线程
        if (pushThread != null) {
            pushThread.stopThread();
            pushThread = null;
        }

        if (renderThread != null) {
            renderThread.interrupt();
            renderThread = null;
        }

        // 销毁 mediacodec
        synchronized (this) {
            if(codec != null) {
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                codec = null;
            }
        }

        // Cleared so that a later start waits for a new meta packet and configures the decoder
        // again.
        spsPps = null;
        width = 0;
        height = 0;
    }
}
