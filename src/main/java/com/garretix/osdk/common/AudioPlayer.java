/*
 * Decodes AAC audio frames into PCM and plays them through OpenSLAgent. feed() pushes encoded
 * frames into a bounded queue, a dedicated thread decodes them with MediaCodec into PCM chunks
 * held in a second bounded list, and a Timer task hands those chunks to the agent every 10 ms.
 * start() must run before stop(), because stop() uses the timer, thread and agent that start()
 * creates. Each list has its own lock, and the volatile stopped flag ends the decode loop. While
 * SurfacePlayer.enabled is set, feed() also counts incoming bytes per one-second window.
 */
package com.garretix.osdk.common;

import com.garretix.sdk.common.H264Utils;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.garretix.osdk.angoo.SurfacePlayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class AudioPlayer {
    OpenSLAgent openSLAgent;
    DataInputStream inputStream = null;
    /**
     * Start of the current byte-rate window in uptime milliseconds, where 0 means no window has
     * started yet.
     */
    private long windowStartMs = 0;
    private int bytesInWindow = 0;
    /**
     * Byte total of the last completed one-second window, written only when a window closes.
     */
    private int bytesPerSecond = 0;
    private Object queueLock = new Object();
    private Thread decodeThread = null;
    /**
     * Volatile so the decode thread sees the change made by stop() from another thread.
     */
    volatile boolean stopped = false;
    private Timer timer;
    private Object pcmLock = new Object();
    private ArrayList<byte[]> pcmBuffers = new ArrayList<>();
    final Semaphore semaphore = new Semaphore(0);

    private List<MediaData> mediaQueue = new ArrayList<>();

    /**
     * Starts the agent before the decode thread and the timer, because the timer task writes to
     * openSLAgent on its first run.
     */
    public void start() {
        openSLAgent = new OpenSLAgent();
        openSLAgent.start();
        stopped = false;
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decodeLoop();
            }
        });
        decodeThread.start();
        timer = new Timer();
        // Feeds decoded PCM to OpenSL every 10 ms; a chunk is dropped only once it was accepted
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (pcmLock){
                    byte[] pcmData = null;
                    if (pcmBuffers.size() > 0){
                        pcmData = pcmBuffers.get(0);
                    }
                    if (pcmData != null){
                        if (openSLAgent.writeSamples(pcmData) != -1){
                            pcmBuffers.remove(0);
                        }
                    }
                }
            }
        };
        // No initial delay, then one attempt every 10 ms.
        timer.schedule(task, 0,10);
    }
    public void pause(){
        OpenSLAgent agent = this.openSLAgent;
        if (agent != null){
            agent.pause();
        }
    }
    public void resume(){
        OpenSLAgent agent = this.openSLAgent;
        if (agent != null){
            agent.resumePlayback();
        }
    }

    /**
     * Waits up to 10 × 20 ms, about 200 ms, for the decode loop to exit, then stops the agent even
     * if the thread is still alive.
     */
    public void stop(){
        stopped = true;
        timer.cancel();
        for (int i = 0; i < 10; i++) {
            try {
                if (!decodeThread.isAlive()){
                    break;
                }
            } catch (Exception e) {
            }
            H264Utils.sleepQuietly(20);
        }
        openSLAgent.stop();
        decodeThread = null;
    }

    private MediaData pollMediaData() {
        MediaData data = null;
        synchronized (queueLock) {
            if (mediaQueue.size() > 0) {
                data = mediaQueue.remove(0);
            }
        }
        return data;
    }

    /**
     * Keeps at most 5 frames by dropping the oldest before adding, so the sixth frame evicts the
     * first and playback stays close to live.
     */
    private void enqueue(MediaData data) {
        synchronized (queueLock) {
            if (mediaQueue.size() >= 5) {
                mediaQueue.remove(0);
            }
            mediaQueue.add(data);
        }
    }
    /**
     * Removes the oldest frames until fewer than 6 remain, taking the lock once for each removal.
     */
    public void trimQueue() {
        if (mediaQueue.size() >= 6) {
            while (mediaQueue.size() >= 6) {
                synchronized (queueLock) {
                    mediaQueue.remove(0);
                }
            }
        }
    }
    /**
     * When a frame arrives 1000 ms or more after the window began, the previous total is published
     * and the window restarts, and that frame counts toward the new window.
     */
    public void feed(MediaData data){
        if (SurfacePlayer.enabled) {
            if (windowStartMs == 0) {
                windowStartMs = SystemClock.uptimeMillis();
            } else if (SystemClock.uptimeMillis() - windowStartMs >= 1000) {
                bytesPerSecond = bytesInWindow;
                windowStartMs = SystemClock.uptimeMillis();
                bytesInWindow = 0;
            }
            bytesInWindow += data.getData().length;
        }
        enqueue(data);
    }

    private void decodeLoop() {
        MediaCodec audioDecoder = null;
        try {
            // A creation failure is only printed, so the calls below would then fail on a null
            // decoder.
            audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The decoder is fixed to 48 kHz stereo AAC-LC whatever the incoming frames declare.
        MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioDecoder.configure(mediaFormat, null, null, 0);
        audioDecoder.start();
        boolean firstFrame=true;
        while (!stopped) {
            try {
                long x0 = System.currentTimeMillis();
                MediaData data = null;
                {
                    data = pollMediaData();
                }
                // A failure while queueing input also skips draining output for this round
                try {
                    if (data != null) {
                        byte[] audioBuffer = data.getData();
                        ByteBuffer[] inputBuffers = audioDecoder.getInputBuffers();
                        int inputIndex;
                        // A timeout of -1 blocks this thread until the codec frees an input
                        // buffer.
                        inputIndex = audioDecoder.dequeueInputBuffer(-1);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = inputBuffers[inputIndex];
                            inputBuffer.clear();
                            // The first two bytes of each frame are skipped
                            if (audioBuffer.length >= 2 && inputBuffer.capacity() > audioBuffer.length - 2) {
                                inputBuffer.put(audioBuffer, 2, audioBuffer.length - 2);
                                if (firstFrame) {
                                    firstFrame=false;
                                    // The value of data.getType() is passed as the presentation
                                    // time in microseconds.
                                    audioDecoder.queueInputBuffer(inputIndex, 0, audioBuffer.length - 2, data.getType(), 0);
                                } else {
                                    audioDecoder.queueInputBuffer(inputIndex, 0, audioBuffer.length - 2, data.getType(), 0);
                                }
                            } else {
                                // An unusable frame still returns the input buffer to the codec
                                audioDecoder.queueInputBuffer(inputIndex, 0, 0, 0, 0);
                            }
                        }
                    }

                    ByteBuffer[] outputBuffers = audioDecoder.getOutputBuffers();
                    final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // A timeout of 0 never waits, and the loop drains every buffer already ready;
                    // any negative index, such as try-again or a buffer or format change, ends the
                    // drain.
                    int outputIndex = audioDecoder.dequeueOutputBuffer(bufferInfo, 0);
                    ByteBuffer outputBuffer;
                    while (outputIndex >= 0) {
                        outputBuffer = outputBuffers[outputIndex];
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        byte[] pcm = new byte[bufferInfo.size];
                        outputBuffer.get(pcm);

                        synchronized (pcmLock){
                            // Drops the oldest chunk once more than 5 are queued, so decoding
                            // faster than playback discards old audio instead of growing memory.
                            if (pcmBuffers.size() > 5){
                                pcmBuffers.remove(0);
                            }
                            pcmBuffers.add(pcm);
                        }
                        // The PCM is copied out first, because the codec may reuse this buffer
                        // after release.
                        audioDecoder.releaseOutputBuffer(outputIndex, false);
                        outputIndex = audioDecoder.dequeueOutputBuffer(bufferInfo, 0);
                    }
                }catch (Exception e){
                    DataCenter.getInstance().setAudioDecodeErr(e.toString());
                }
                // Paces each round to about 10 ms, so a round that took 3 ms sleeps 7 ms and a
                // slower round does not sleep at all.
                long t = 10 - (System.currentTimeMillis() - x0);
                if (t > 0) {
                    H264Utils.sleepQuietly(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after stop() sets the flag, and a failure here is printed and ignored.
        try {
            audioDecoder.stop();
            audioDecoder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
