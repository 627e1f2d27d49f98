/*
 * Decodes AAC audio frames with a MediaCodec decoder and plays the PCM output through a 48 kHz
 * stereo 16-bit AudioTrack. queueAudio posts each frame to a handler thread, which feeds the
 * decoder's input. A separate render thread polls the decoder's output and writes it to the track.
 * start calls stop first, so calling it again rebuilds the pipeline; stop ends both threads and
 * releases the track and codec.
 */
package com.garretix.sdk.player.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.MyLog;
import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.common.QcHandlerThread;
import com.garretix.sdk.player.MediaData;

import java.io.IOException;
import java.nio.ByteBuffer;

public class QCAudioRenderer {
  private static String TAG = "qcsdk";
  private AudioTrack audioTrack = null;
  /**
   * The render loop checks this together with renderThread; stop clears both, so the loop exits
   * after its current pass.
   */
  private volatile boolean running = false;
  private QcHandlerThread handlerThread;
  private MediaCodec mediaCodec = null;
  private volatile Thread renderThread = null;
  private boolean muted = false;

  /**
   * Tries up to four configurations and keeps the first one that builds and starts playing.
   * Attempts 0 and 1 use low-latency mode and attempts 2 and 3 use normal mode. Within each pair,
   * the first uses 1920 bytes and the second uses the system minimum, raised to at least 1920 and
   * rounded up to a multiple of 960. Returns false only if every attempt was skipped or threw.
   */
  private boolean createAudioTrack() {
    // 依次尝试低延迟和普通模式下的不同缓冲区大小, 直到创建成功
    for (int i = 0; i < 4; i++) {
      boolean lowLatencyMode;
      switch (i) {
        case 0:
        case 1:
          lowLatencyMode = true;
          break;
        case 2:
        case 3:
          lowLatencyMode = false;
          break;
        default:
          throw new IllegalStateException();
      }

      int minBufSize;
      switch (i) {
        case 0:
          // 1920 bytes is 480 stereo 16-bit frames, which is 10 ms at 48 kHz.
          minBufSize = 960 * 2;
          break;
        case 1:
          minBufSize = Math.max(AudioTrack.getMinBufferSize(48000,
              AudioFormat.CHANNEL_OUT_STEREO,
              AudioFormat.ENCODING_PCM_16BIT),
              960 * 2);
          // Rounds up to a multiple of 960 bytes. For example, a system minimum of 3528 gives
          // (3528 + 959) / 960 = 4, so the buffer is 3840 bytes.
          minBufSize = ((minBufSize + 960 - 1) / 960) * 960;
          break;
        case 2:
          minBufSize = 960 * 2;
          break;
        case 3:
          minBufSize = Math.max(AudioTrack.getMinBufferSize(48000,
              AudioFormat.CHANNEL_OUT_STEREO,
              AudioFormat.ENCODING_PCM_16BIT),
              960 * 2);
          minBufSize = ((minBufSize + 960 - 1) / 960) * 960;
          break;
        default:
          throw new IllegalStateException();
      }

      // Low-latency attempts are skipped when the device's native output rate is not 48000 Hz,
      // which leaves only the normal-mode attempts.
      if ((AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) != 48000) && lowLatencyMode) {
        continue;
      }

      try {
        // Before Lollipop, the legacy stream-type constructor is used. From Lollipop on, the game
        // usage attribute is set, and low latency is requested through FLAG_LOW_LATENCY before O
        // and through the builder's performance mode from O on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
              AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
              minBufSize, AudioTrack.MODE_STREAM);
        } else {
          AudioAttributes.Builder audioAttributesBuilder =
              new AudioAttributes.Builder()
                  .setUsage(AudioAttributes.USAGE_GAME);

          AudioFormat audioFormat = new AudioFormat.Builder()
              .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
              .setSampleRate(48000)
              .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
              .build();

          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (lowLatencyMode) {
              audioAttributesBuilder.setFlags(AudioAttributes.FLAG_LOW_LATENCY);
            }

            audioTrack = new AudioTrack(audioAttributesBuilder.build(),
                audioFormat, minBufSize, AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE);
          } else {
            AudioTrack.Builder audioTrackBuilder = new AudioTrack.Builder()
                .setAudioFormat(audioFormat)
                .setAudioAttributes(audioAttributesBuilder.build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(minBufSize);

            if (lowLatencyMode) {
              audioTrackBuilder.setPerformanceMode(
                  AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
            }

            audioTrack = audioTrackBuilder.build();
          }
        }

        // A track counts as created only once play succeeds; the break then stops any further
        // attempts.
        audioTrack.play();
        MyLog.d(TAG, "Audio track configuration: " + minBufSize + " "
            + lowLatencyMode);
        break;
      } catch (Exception ex) {
        XLog.e("create audio track fail " + QCCommon.getStackTraceString(ex));
        // A track that was built but failed is released before the next attempt, so audioTrack
        // stays null unless some attempt succeeded.
        try {
          if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
          }
        } catch (Exception ex1) {

        }
      }
    }

    if (audioTrack == null) {
      MyLog.d(TAG, "Audio track can not create.");
      return false;
    }

    return true;
  }

  /**
   * Decoding starts whether or not createAudioTrack succeeded. Without a track, renderOutput logs
   * and discards each decoded buffer.
   */
  public void start() {
    stop();
    XLog.d("audio render start");
    createAudioTrack();


    try {
      mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
    } catch (IOException e) {
      e.printStackTrace();
    }
    String mime = "audio/mp4a-latm";
    // The decoder is set to AAC LC at 48 kHz stereo, the same rate and channel count as the
    // AudioTrack.
    MediaFormat mediaFormat = MediaFormat.createAudioFormat(mime, 48000, 2);
    mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
    mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    mediaCodec.configure(mediaFormat, null, null, 0);
    mediaCodec.start();

    running = true;
    handlerThread = new QcHandlerThread("Qc Audio pusher thread");
    handlerThread.startThread();

    renderThread = new Thread(new Runnable() {
      @Override
      public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Exits once running is false or this thread is no longer the current renderThread, so a
        // thread left from an earlier start ends after its current pass. Any exception is
        // swallowed, so a failing pass does not end the loop.
        while (running && renderThread == Thread.currentThread()) {
          try {
            renderOutput(bufferInfo);
          } catch (Exception ex) {
          }
        }
      }
    });
    renderThread.setName("Qc Audio Renderer (MediaCodec)");
    // MAX_PRIORITY - 3 is priority 7.
    renderThread.setPriority(Thread.MAX_PRIORITY - 3);
    renderThread.start();
  }

  public void queueAudio(final byte[] data, final long dataTime) {
    // A frame is dropped while muted, before start, after stop, or when it is null or empty.
    if (muted) {
      XLog.e("in mute mode. skip render audio data");
      return;
    }
    if (handlerThread == null) {
      return;
    }
    if (mediaCodec == null) {
      return;
    }
    if (data == null || data.length == 0) {
      return;
    }
    handlerThread.post(new Runnable() {
      @Override
      public void run() {
        // MediaCodec throws IllegalStateException when it is not executing, for example after
        // stop; such frames are dropped quietly.
        synchronized (this) {
          try {
            queueInput(new MediaData(data, dataTime));
          } catch (IllegalStateException ex) {
          }
        }
      }
    });
  }

  public void pause() {
    if (audioTrack != null) {
      try {
        audioTrack.pause();
        // Flushing after the pause discards PCM already queued in the track, so resume continues
        // with new audio rather than the backlog.
        audioTrack.flush();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void resume() {
    if (audioTrack != null) {
      try {
        audioTrack.play();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private boolean queueInput(MediaData data) {
    ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
    // Waits up to 100000 microseconds (100 ms) for a free input buffer; if none becomes free, the
    // frame is dropped.
    int index = mediaCodec.dequeueInputBuffer(100000);
    if (index >= 0) {
      ByteBuffer inputBuffer = inputBuffers[index];
      inputBuffer.clear();

      // 跳过数据的前2个字节
      if (inputBuffer.capacity() > data.getDataSize() - 2) {
        // For a 300-byte frame, the 298 bytes from offset 2 are queued with dataTime as the
        // presentation time. A frame too large for the buffer is dropped, and queueInput returns
        // true either way.
        inputBuffer.put(data.data, 2, data.getDataSize() - 2);
        long dataTime = data.dataTime;
        mediaCodec.queueInputBuffer(index, 0, data.getDataSize() - 2,
            dataTime, 0 /* flags */);
      }
    }
    return true;
  }

  private boolean renderOutput(MediaCodec.BufferInfo bufferInfo) {
    if (mediaCodec == null) {
      MyLog.e(TAG, "renderThread mMediaCodec is not inited!");
      QCCommon.sleep(100L);
      return true;
    }

    // A timeout of 0 makes each call non-blocking, so with no output the render loop polls again
    // at once. Negative results, such as format or buffer-change notices, return without writing
    // anything.
    int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
    ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

    if (index < 0) {
      if (muted) {
        XLog.d("is mute state. skip render");
        QCCommon.sleep(300L);
      }
      return true;
    }
    // Drains every output buffer available right now, writing each one to the track and releasing
    // it back to the codec before asking for the next.
    while (index >= 0) {
      ByteBuffer buffer = outputBuffers[index];
      buffer.position(bufferInfo.offset);
      buffer.limit(bufferInfo.offset + bufferInfo.size);
      byte[] data = new byte[bufferInfo.size];
      buffer.get(data);

      if (audioTrack != null) {
        audioTrack.write(data, 0, data.length);
        audioTrack.flush();
      } else {
        MyLog.e(TAG, "renderThread audiotrack is not inited!");
      }

      mediaCodec.releaseOutputBuffer(index, false /* render */);
      index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
    }
    return true;
  }

  public void stop() {
    // Clearing running and renderThread first lets the render loop end. The handler thread is
    // stopped before the track and codec are released.
    running = false;
    renderThread = null;
    if (handlerThread != null) {
      handlerThread.stopThread();
      handlerThread = null;
    }
    if (audioTrack != null) {
      try {
        audioTrack.pause();
        audioTrack.flush();
        audioTrack.release();
        audioTrack = null;
      } catch (Exception ex) {
        XLog.e("audio render start fail. " + QCCommon.getStackTraceString(ex));
        ex.printStackTrace();
      }
    }

    if (mediaCodec != null) {
      try {
        mediaCodec.stop();
        mediaCodec.release();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      mediaCodec = null;
    }
  }
}
