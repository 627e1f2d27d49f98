/*
 * Provides a GLES 2.0 view that plays one session's stream. Audio frames go to a QCAudioRenderer
 * and video frames to a QCVideoRenderer; both are created fresh on play and released on stop. The
 * inner VideoRender runs on the GL thread, creates the SurfaceTexture behind the Surface returned
 * by getSurface, and draws the latest texture each frame. Callers set the session ID, device ID
 * and listener, call play, then feed onAudioData, onVideoData and onMetaData. Metadata and size
 * changes are passed on to the listener.
 */
package com.garretix.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;

import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.Asserter;
import com.garretix.sdk.common.MyLog;
import com.garretix.sdk.datadef.QCResult;
import com.garretix.sdk.player.audio.QCAudioRenderer;
import com.garretix.sdk.player.video.QCVideoAnalyser;
import com.garretix.sdk.player.video.QCVideoRenderer;
import com.garretix.sdk.player.video.QCVideoRendererEvent;
import com.garretix.sdk.player.video.TextureRender;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * QCStreamView
 * 播放视频流,显示视频画面和,播放音频
 */
public class QCStreamView extends GLSurfaceView implements QCVideoRendererEvent {
  private boolean playing = false;
  private Surface surface;
  private VideoRender videoRender;
  private Handler mainHandler;
  private static String TAG = "qcsdk";
  private String sessionId = "";
  private String deviceId;
  private QCStreamViewEvent listener = null;
  private QCAudioRenderer audioRenderer = null;
  private QCVideoRenderer videoRenderer = null;
  private boolean muted = false;

  public QCStreamView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public QCStreamView(Context context) {
    super(context);
    init(context);
  }

  /**
   * A GLES 2 context is requested before setRenderer, as GLSurfaceView requires. Analyser state is
   * reset for each new view.
   */
  private void init(Context context) {
    setEGLContextClientVersion(2);
    videoRender = new VideoRender(context);
    setRenderer(videoRender);
    mainHandler = new Handler(Looper.getMainLooper());
    QCVideoAnalyser.resetAnalyse();
  }

  /**
   * Any existing renderer is stopped before it is replaced, so repeated calls never leave two
   * audio renderers running.
   */
  private void initAudioRenderer() {
    if (audioRenderer != null) {
      audioRenderer.stop();
      audioRenderer = null;
    }
    audioRenderer = new QCAudioRenderer();
    audioRenderer.start();
  }

  private void initVideoRenderer() {
    if (videoRenderer != null) {
      videoRenderer.stop();
      videoRenderer = null;
    }
    // The view itself is passed as both arguments, serving as the renderer's QCVideoRendererEvent.
    videoRenderer = new QCVideoRenderer(this,this);
    videoRenderer.start();
  }


  /**
   * 开始播放视频。启动音频和视频渲染器，立即返回
   *
   * @return 已在播放中时返回 QCResult.Error，否则返回 QCResult.OK
   */
  public QCResult play() {
    // A second play without a stop in between is refused and leaves the running renderers
    // untouched.
    if (playing) {
      XLog.e("stream view play error. playing.  device:%s   session:%s   ", deviceId, sessionId);
      return QCResult.Error;
    }
    Asserter.checkNotEmpty("stream view session", sessionId).isSucceed();
    XLog.i("stream view play begin.  device:%s   session:%s   ", deviceId, sessionId);
    initAudioRenderer();
    initVideoRenderer();

    playing = true;
    return QCResult.OK;
  }

  /**
   * 设置事件回调监听
   */
  public QCStreamView setListener(QCStreamViewEvent listener) {
    this.listener = listener;
    return this;
  }

  public QCStreamView setDeviceId(String id) {
    this.deviceId = id;
    return this;
  }

  public QCStreamView setMuted(boolean muted) {
    this.muted = muted;
    return this;
  }

  @Override
  public void onSizeChanged(int width, int height) {
    if (listener != null) {
      listener.onVideoSizeChanged(width, height);
    }
  }


  /**
   * 接收音频数据
   *
   * @param timestamp  时间戳
   * @param dataId     ID
   * @param streamData 数据帧
   */
  public void onAudioData(long timestamp, long dataId, byte[] streamData) {
    // Frames are dropped while the view is muted or before play. This muted flag belongs to the
    // view and is separate from the audio renderer's own muted field.
    if (audioRenderer != null && !muted) {
      audioRenderer.queueAudio(streamData, timestamp);
    }
  }

  /**
   * 设置会话ID
   */
  public QCStreamView setSessionId(String id) {
    this.sessionId = id;
    return this;
  }

  /**
   * 停止播放
   */
  public void stop() {
    MyLog.d(TAG, "StreamView stop");
    if (audioRenderer != null) {
      audioRenderer.stop();
      audioRenderer = null;
    }
    if (videoRenderer != null) {
      videoRenderer.stop();
      videoRenderer = null;
    }
    // The IDs and the listener are cleared, so they must be set again before the next play.
    // Metadata and size events that arrive after this are not delivered.
    this.deviceId = "";
    this.sessionId = "";
    this.playing = false;
    listener = null;
  }

  /**
   * 接收视频数据
   *
   * @param timestamp  时间戳
   * @param dataId     ID
   * @param streamData 数据帧
   */
  public void onVideoData(long timestamp, long dataId, byte[] streamData) {
    if (videoRenderer != null) {
      // Without an active video renderer, for example after stop, each frame is logged and
      // discarded.
      videoRenderer.render(streamData);
    } else {
      XLog.e("on video data. video render is null");
    }
  }

  /**
   * 暂停播放音频
   */
  public void pauseAudio() {
    if (audioRenderer != null) {
      audioRenderer.pause();
    }
  }

  /**
   * 接收元数据协议
   *
   * @param timestamp  时间戳
   * @param dataId     ID
   * @param streamData 数据帧
   */
  public void onMetaData(long timestamp, long dataId, byte[] streamData) {
    // The bytes are decoded with the platform default charset.
    String dataString = new String(streamData);
    MyLog.v(TAG, "onData type is 10. data : " + dataString);
    if (listener != null) {
      listener.onMetaData(dataString);
    }
  }


  /**
   * 恢复播放音频
   */
  public void playAudio() {
    if (audioRenderer != null) {
      MyLog.d(TAG, "play audio");
      audioRenderer.resume();
    }
  }

  /**
   * 是否在播放中
   */
  public boolean isPlaying() {
    return this.playing;
  }

  /**
   * 获取播放视频的Surface
   */
  public Surface getSurface() {
    // Null until onSurfaceCreated has run on the GL thread. A new Surface replaces it each time
    // the GL surface is recreated.
    return this.surface;
  }

  /**
   * GLSurfaceView runs this renderer on its GL thread. Frame-available callbacks can arrive on
   * another thread, so frameAvailable is only touched under this object's lock.
   */
  public class VideoRender implements SurfaceTexture.OnFrameAvailableListener,
      GLSurfaceView.Renderer {

    private String tag = "qcsdk";
    private SurfaceTexture surfaceTexture;
    private boolean frameAvailable = false;
    private TextureRender textureRender = new TextureRender();

    public VideoRender(Context context) {

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
      // updateTexImage needs the GL context to be current, so the flag set in onFrameAvailable is
      // consumed here. Without a new frame, the texture keeps its last image and that image is
      // drawn again.
      synchronized (this) {
        if (frameAvailable) {
          surfaceTexture.updateTexImage();
          frameAvailable = false;
        }
      }

      textureRender.drawFrame(surfaceTexture);

    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
      frameAvailable = true;
    }


    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
      GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
      MyLog.w(this.tag, "VideoRender surfaceCreated");

      textureRender.surfaceCreated();
      surfaceTexture = new SurfaceTexture(textureRender.getTextureId());
      surfaceTexture.setOnFrameAvailableListener(this);

      // A fresh SurfaceTexture starts with no pending frame, so any flag left over from an earlier
      // surface is cleared.
      synchronized (this) {
        frameAvailable = false;
      }
      surface = new Surface(surfaceTexture);
    }
  }

}
