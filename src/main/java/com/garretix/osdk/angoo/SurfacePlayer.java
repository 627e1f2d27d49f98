/*
 * Plays a remote stream in a GLSurfaceView: the inner VideoRender draws an OpenGL external
 * texture, and its Surface is exposed through getSurface(). play() starts the session, but outside
 * network-test mode it only stores its arguments until surfaceCreated replays them. A started
 * session creates a VideoPlayer and an AudioPlayer and, in telecontrol or network-test mode,
 * connects a TelecontrolPlayStream whose packets come back through onVideoData and onAudioData
 * into those players and the DataCallBack. stop() tears the session down and posts a quality
 * report on a single background thread. Sensor events are passed through to an optional
 * OnSensorListener.
 */
package com.garretix.osdk.angoo;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garretix.osdk.Telecontrol.TelecontrolPlayStream;
import com.garretix.osdk.common.AudioPlayer;
import com.garretix.osdk.common.Common;
import com.garretix.osdk.common.DataCenter;
import com.garretix.osdk.common.DeviceInfo;
import com.garretix.osdk.common.HttpsHelper;
import com.garretix.osdk.common.MediaData;
import com.garretix.osdk.common.MyLog;
import com.garretix.osdk.common.Network;
import com.garretix.osdk.common.SharedPreferencesUtil;
import com.garretix.osdk.common.VideoPlayer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as the sensor listener, the PlayStream event sink and the VideoPlayer notification target,
 * so one instance receives all three kinds of callback.
 */
public class SurfacePlayer extends GLSurfaceView implements SensorEventListener,
		PlayStream.IPlayStreamEvent,VideoPlayer.VideoNotification{
	/**
	 * 视频、音频数据回调接口
	 */
	public interface DataCallBack {
		/**
		 * Called from onVideoData with the packet payload; the second argument is filled from the
		 * packet's getType() value.
		 */
		void receiveVideoData(byte[] data, int timestamp);
		void receiveAudioData(byte[] data, int timestamp);
		/**
		 * Delivered on the UI thread, because onConnectionFiled posts it through the activity.
		 */
		void connectedFail(int errorCode);
		/**
		 * Delivered on the UI thread, with the host name passed on from onConnectionSuccess.
		 */
		void connectedSuccess(String serviceHost);
		/**
		 * Called from onResolutionChanged, and only when a callback has been set.
		 */
		void onVideoSizeChanged(int width, int height);
	}

	/**
	 * 播放模式枚举
	 * 
	 * PlayMode_Telecontrol、PlayMode_DirectBroadcast、PlayMode_Record、PlayMode_NetWrokTest
	 */
	public enum PlayMode  {PlayMode_Telecontrol, PlayMode_DirectBroadcast, PlayMode_Record, PlayMode_NetWrokTest};

	public  static boolean enabled = true;
	private static String logTag = "qcsdk";
	private DataCallBack callback = null;
	/**
	 * One worker thread, so quality reports run off the caller's thread and one after another in
	 * submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private SurfaceHolder holder = null;
	/**
	 * Set and cleared by the surface callbacks; play() checks it to decide whether it must defer.
	 */
	private volatile boolean surfaceReady = false;
	private boolean audioOnly = false;
	/**
	 * True while a play() call is waiting for the surface; surfaceCreated replays it and stop()
	 * cancels it.
	 */
	private boolean playRequested = false;
	/**
	 * Checked by both data callbacks, which drop packets whenever no session is running.
	 */
	private volatile boolean playing = false;
	private PlayStream playStream = null;
	private PlayMode playMode = PlayMode.PlayMode_Telecontrol;
	private Context context;

	/**
	 * Assigned on the GL thread in VideoRender.onSurfaceCreated, so it stays null until the GL
	 * surface exists.
	 */
	private Surface surface;
	private VideoRender videoRender;
	private String streamUrl = null;
	private String streamKey = null;
	private int reqWidth;
	private int reqHeight;
	private int playType = 0;
	/**
	 * Copy of the last play type that was connected, sent as the pt field of the quality report.
	 */
	private int playTag = 0;
	private int port = 0;
	/**
	 * Passed to TelecontrolPlayStream; it stays 0 if the package lookup throws.
	 */
	private int appVersion = 0;

	private VideoPlayer videoPlayer = null;
	private AudioPlayer audioPlayer = null;
	/**
	 * Used for runOnUiThread and for client info, so it must be non-null before a connection
	 * reports back.
	 */
	private Activity activity = null;
	/**
	 * 传感器回调接口
	 *
	 */
	public interface OnSensorListener {
		void onSensorChanged(int type, float x, float y, float z);
	};

	private OnSensorListener sensorListener = null;

	public SurfacePlayer(Activity context){
		super(context);

		this.context = context;
		activity = context;
		holder = this.getHolder();
		holder.addCallback(this);
		// The GLES version has to be chosen before setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		videoRender = new VideoRender(context);
		setRenderer(videoRender);
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 构造函数
	 * 
	 * @param context 实例对象Activity
	 * @param attrs 基本属性集合
	 */
	public SurfacePlayer(Context context, AttributeSet attrs) {
		// This constructor takes the activity only when the context is one, and appVersion stays 0.
		super(context, attrs);
		this.context = context;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		holder = this.getHolder();
		holder.addCallback(this);
		setEGLContextClientVersion(2);
		videoRender = new VideoRender(context);
		setRenderer(videoRender);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves touch events unconsumed.
		MyLog.warn(logTag, "onTouchEvent");
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		MyLog.debug(logTag, "surfaceCreated");
		surfaceReady = true;
		// Replays a deferred play with a null callback, so the callback stored by the first call
		// is kept. Network-test mode never defers, so it is skipped here.
		if (playRequested && playMode != PlayMode.PlayMode_NetWrokTest) {
			play(playMode,streamUrl,port,playType,streamKey, reqWidth, reqHeight, audioOnly, null);
		}
         // Resumes audio that surfaceDestroyed may have paused.
         if(audioPlayer!=null){
			audioPlayer.resume();
	 }
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		MyLog.debug(logTag, "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		MyLog.debug(logTag, "surfaceDestroy");
		surfaceReady = false;
		// audioPlayer is non-null here, since play() creates it before setting playing.
		if (playing) {
			audioPlayer.pause();
		}
	}

	@Override
	public void onResolutionChanged(int width, int height) {
		if (callback != null) {
			MyLog.debug(logTag, "onVideoSizeChanged width = " + width + "  height = " + height);
			callback.onVideoSizeChanged(width, height);
		}
	}

	/**
	 * 播放流
	 * 
	 * @param playMode play mode
	 * @param streamUrl link address
	 * @param port port
	 * @param playType play type
	 * @param authorizationCode token
	 * @param reqWidth requested width
	 * @param reqHeight requested height
	 * @param audioOnly audio only flag
	 * @param callback DataCallBack
	 * @return boolean.
	 */
	public boolean play(PlayMode playMode, String streamUrl, int port, int playType, String authorizationCode, int reqWidth, int reqHeight, boolean audioOnly, DataCallBack callback){
		// Returns true when the call is deferred or a session starts. It returns false if a
		// session is already running or VideoPlayer.init() fails; in that case playing stays false
		// and neither player is started.
		MyLog.debug(logTag, "play begin type = " + playType );
		if (callback != null) {
			this.callback = callback;
		}
		this.playMode = playMode;
		this.audioOnly = audioOnly;
		// Network-test mode stores the arguments too, but goes on without waiting for a surface.
		if (this.playMode != PlayMode.PlayMode_NetWrokTest) {
			if (!surfaceReady) {
				playRequested = true;
				this.streamUrl = streamUrl;
				this.streamKey = authorizationCode;
				this.reqWidth = reqWidth;
				this.reqHeight = reqHeight;
				this.playMode = playMode;
				this.port = port;
				this.playType = playType;
				MyLog.debug(logTag, "play surface not created!");
				return true;
			}
		} else {
			playRequested = true;
			this.streamUrl = streamUrl;
			this.streamKey = authorizationCode;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.playMode = playMode;
			this.port = port;
			this.playType = playType;

		}

		// A second call while playing changes only callback, playMode and audioOnly, and keeps the
		// running players.
		if (playing) {
			MyLog.info(logTag, "play playing");
			return false;
		}

		// New players are made for each session, so a failed init leaves fresh but unstarted
		// players in the fields.
		videoPlayer = new VideoPlayer(this);
		audioPlayer = new AudioPlayer();
		if (videoPlayer.init()) {
			// playing is set before connecting, so packets that arrive during connect are
			// accepted.
			playing = true;
			connectVideoService(streamUrl, port, playType, authorizationCode, playMode);
			startPlayers();
			MyLog.info(logTag, "play connectVideoService");
			return true;
		}

		MyLog.info(logTag, "play end");
		return false;
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		playRequested = false;
		// Apart from dropping a deferred play, stop() does nothing unless playing, so the quality
		// report goes out at most once per successful play.
		if (!playing) {
			return;
		}
		MyLog.debug(logTag, "stop play");
		// The stream is torn down first and playing is cleared last, so the data callbacks still
		// accept packets until both players have stopped.
		disconnectStream();
		stopPlayers();
		playing = false;

		//report info
		reportQualityInfo();
	}

	/**
	 * 获取视频宽度
	 */
	public int getVideoWidth() {
		// Returns 0 before the first play.
		return (videoPlayer != null) ? videoPlayer.getVideoWidth() : 0;
	}

	/**
	 * 获取视频高度
	 */
	public int getVideoHeight() {
		return (videoPlayer != null) ? videoPlayer.getVideoHeight() : 0;
	}

	/**
	 * 获取当前绘制的Surface
	 * 
	 * @return Surface.
	 */
	public Surface getSurface() {
		return surface;
	}

	/**
	 * 是否正在播放
	 * 
	 * @return boolean.
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * RTT
	 * 
	 * @return double.
	 */
	public double getRtt() {
		// Only telecontrol mode counts here, while getQCPInfo and getTelecontrolStat also accept
		// network-test mode. The cast holds because connectVideoService creates only
		// TelecontrolPlayStream.
		if (playMode == PlayMode.PlayMode_Telecontrol && playStream != null) {
			return ((TelecontrolPlayStream) playStream).getRtt();
		}
		return 0;
	}

	public int getKa() {
		if (playMode == PlayMode.PlayMode_Telecontrol && playStream != null) {
			return ((TelecontrolPlayStream) playStream).getKa();
		}
		return 0;
	}

	/**
	 * 获取编码信息
	 * 
	 * @return QCPInfo.
	 */
	public QCPInfo getQCPInfo() {
		if ((playMode == PlayMode.PlayMode_Telecontrol || playMode == PlayMode.PlayMode_NetWrokTest) && playStream != null) {
			return ((TelecontrolPlayStream) playStream).getQCPInfo();
		}

		return null;
	}

	/**
	 * 获取统计信息
	 * 
	 * @param type TelecontrolStatType
	 * @return int.
	 */
	public int getTelecontrolStat(int type) {
		if ((playMode == PlayMode.PlayMode_Telecontrol || playMode == PlayMode.PlayMode_NetWrokTest) && playStream != null) {
			return ((TelecontrolPlayStream) playStream).getStat(type);
		} else {
			// -1 means there is no telecontrol or network-test stream, including after stop() has
			// cleared playStream.
			return -1;
		}
	}

	/**
	 * Gathers session timing and device data, counts track records in a 4-by-5 grid, and sends
	 * everything as query parameters of one GET request on the executor.
	 */
	private void reportQualityInfo() {
		final String oskey = DataCenter.getInstance().getOsVersion();
		final String clientid = DataCenter.getInstance().getClientId();
		final String srcip = DataCenter.getInstance().host;
		final long st = SharedPreferencesUtil.getLong(context, "call_start_method_time");
		// Both timestamps come from shared preferences written elsewhere, so a missing key makes
		// the span depend on the preference default.
		final long tSpan = SharedPreferencesUtil.getLong(context, "end_time") - st;
		final long vtSpan = QCVideoAnalyser.getTrackTime() / 1000;
		// The first index is the delay bucket 0..3 and the second is the play-time bucket 0..4.
		final int[][] trackIndexes = new int[4][5];
		final ArrayList<QCVideoAnalyser.TrackRecord> records = QCVideoAnalyser.getTrackRecordList();

		if (records != null) {
			for (QCVideoAnalyser.TrackRecord r : records) {
				long delta = r.deltaTime();
				long track = r.trackTime();

				// bucket by frame delay
				int x = 0;
				// Delays under 200 share bucket 0. For example, delta 350 with track 45000 gives
				// x=1 and y=2, so trackIndexes[1][2] goes up by one.
				if (delta < 100) {
					x = 0;
				} else if (delta >= 100 && delta < 200) {
					x = 0;
				} else if (delta >= 200 && delta < 500) {
					x = 1;
				} else if (delta >= 500 && delta < 1000) {
					x = 2;
				} else if (delta >= 1000) {
					x = 3;
				}

				// bucket by play time
				int y = 0;
				// Negative track times fall into bucket 0 along with 0 to 9999.
				if (track < 0) {
					y = 0;
				} else if (track >= 0 && track < 10000) {
					y = 0;
				} else if (track >= 10000 && track < 30000) {
					y = 1;
				} else if (track >= 30000 && track < 60000) {
					y = 2;
				} else if (track >= 60000 && track < 300000) {
					y = 3;
				} else if (track >= 300000) {
					y = 4;
				}

				trackIndexes[x][y] = trackIndexes[x][y] + 1;
			}
		}

		// Each play-time bucket becomes one parameter listing its four delay counts. With no
		// records the result is t0=0,0,0,0&t1=0,0,0,0 and so on up to t4.
		String t = "";
		for (int y = 0; y < 5; y++) {
			String v = "";
			for (int x = 0; x < 4; x++) {
				if (v.length() > 0) {
					v += ",";
				}
				v += trackIndexes[x][y];
			}

			if (t.length() > 0) {
				t+= "&";
			}
			t += "t" + y + "=" + v;
		}

		final String nt = NetUtil.getNetworkType(context);
		// Build fields are passed through DeviceInfo.encode before they go into the query string.
		final String mo = DeviceInfo.encode(android.os.Build.MODEL);
		final String br = DeviceInfo.encode(android.os.Build.BRAND);
		final String bo = DeviceInfo.encode(android.os.Build.BOARD);
		final String im = Common.getDeviceId(context);
		final String dla = "" + DataCenter.getInstance().getDelayAverage();
		final String dlm = "" + DataCenter.getInstance().getDelayMax();

		final String url = "http://stat.example/0/stat?type=qua_info"
				+ "&st=" + st
				+ "&ttt=" + tSpan
				+ "&vtt=" + vtSpan
				+ "&pt=" + playTag
				+ "&nt=" + nt
				+ "&dla=" + dla
				+ "&dlm=" + dlm
				+ "&ss=" + srcip
				+ "&mo=" + mo
				+ "&br=" + br
				+ "&bo=" + bo
				+ "&im=" + im
				+ "&ak=" + oskey
				+ "&cc=" + clientid
				+ "&" + t;

		MyLog.debug("QCVideoAnalyser", "reportQualityInfo url : " + url);
		MyLog.debug(logTag, "reportDecodeInfo url : " + url);
		// The result is ignored on both paths, and exceptions are only logged, so a failed report
		// never affects playback.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpsHelper.get(url, "GARRETIX", new Network.RequestResult() {
						@Override
						public void onSuccess(String response) {
							//nothing
						}

						@Override
						public void onError(int code, String message) {
							//nothing
						}
					});
				} catch (Exception e) {
					MyLog.warn(logTag, "reportQualityInfo exception! err = " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only telecontrol and network-test modes create a stream. Direct-broadcast and record modes
	 * leave playStream null, so the stream getters return their defaults.
	 */
	private void connectVideoService(String teleControlUrl, int port, int playType, String authorizationCode, PlayMode playMode) {
		this.playMode = playMode;
		this.playTag = playType;
		MyLog.info(logTag, "connectVideoService mode=" + playMode);

		if (playMode == PlayMode.PlayMode_Telecontrol || playMode == PlayMode.PlayMode_NetWrokTest) {
			playStream = new TelecontrolPlayStream(this,appVersion);
			playStream.setClientInfo(Common.getClientInfo(activity));
			MyLog.info(logTag, "connectVideoService mPlayStream connect " + teleControlUrl+"/"+port+"/"+authorizationCode);

			playStream.connect(teleControlUrl,port,playType,authorizationCode,activity,playMode);
		}
	}

	/**
	 * Clearing the field makes the stat getters fall back to their defaults after stop.
	 */
	private void disconnectStream() {
		if (playStream != null) {
			playStream.disconnect();
			playStream = null;
		}
	}

	private void startPlayers(){
		videoPlayer.start();
		audioPlayer.start();
	}

	private void stopPlayers(){
		videoPlayer.stop();
		audioPlayer.stop();
	}

	@Override
	public void onVideoData(MediaData data) {
		// In network-test mode packets are not rendered but are still handed to the callback.
		if (data == null) {
			return;
		}

		if (!playing) {
			MyLog.debug(logTag, "onVideoData playing false. ignore data.");
			return;
		}

		if (playMode != PlayMode.PlayMode_NetWrokTest) {
			videoPlayer.putData(data);
		}

		if (callback != null) {
			callback.receiveVideoData(data.getData(), data.getType());
		}
	}
	
	public int getFps()
	{
		return videoPlayer != null ? videoPlayer.getFps() : -1;
	}

	@Override
	public void onAudioData(MediaData data) {
		if (data == null) {
			return;
		}

		if (!playing) {
			MyLog.debug(logTag, "onAudioData playing false. ignore data.");
			return;
		}

		// Checked on every packet, so audio switches to direct broadcast as soon as the stream
		// reports that mode.
		if (playStream.getStreamMode() == PlayStream.StreamMode.STREAM_MODE_DirectBroadcast) {
			audioPlayer.enableDirectBroadcast();
		}

		if (playMode != PlayMode.PlayMode_NetWrokTest) {
			audioPlayer.putData(data);
		}

		if (callback != null) {
			callback.receiveAudioData(data.getData(), data.getType());
		}
	}

	@Override
	public void onConnectionSuccess(final String serviceHost) {
		// Stream events are posted to the UI thread before they reach the callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SurfacePlayer.this.callback != null) {
					SurfacePlayer.this.callback.connectedSuccess(serviceHost);
				}
			}
		});
	}

	/**
	 * 设置传感器回调
	 * 
	 * @param sensorListener OnSensorListener.
	 */
	public void setOnSensorListener(OnSensorListener sensorListener) {
		this.sensorListener = sensorListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		int sensorType = event.sensor.getType();
		// Missing axes are reported as 0, so a one-value sensor such as light gives y=0 and z=0.
		float x = (values.length >= 1) ? values[0] : 0;
		float y = (values.length >= 2) ? values[1] : 0;
		float z = (values.length >= 3) ? values[2] : 0;

		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
		case Sensor.TYPE_MAGNETIC_FIELD:
		case Sensor.TYPE_ORIENTATION:
		case Sensor.TYPE_GYROSCOPE:
		case Sensor.TYPE_LIGHT:
		case Sensor.TYPE_PRESSURE:
		case Sensor.TYPE_GRAVITY:
		case Sensor.TYPE_LINEAR_ACCELERATION:
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
			if (sensorListener != null) {
				sensorListener.onSensorChanged(sensorType, x, y, z);
			}
			break;
		// Other sensor types are only logged and never reach the listener.
		default:
			MyLog.warn(logTag, "onSensorChanged sensor type unknown. type = " + sensorType);
			return;
		}
	}
	@Override
	public void onConnectionFiled(final int errorCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SurfacePlayer.this.callback != null) {
					SurfacePlayer.this.callback.connectedFail(errorCode);
				}
			}
		});
	}
   public long getOffSet(){
		if(playStream!=null){
			// Any stream outside telecontrol or network-test mode, or no stream at all, gives the
			// fixed value 100100.
			if (playMode == PlayMode.PlayMode_Telecontrol || playMode == PlayMode.PlayMode_NetWrokTest){	return ((TelecontrolPlayStream)playStream).getOffset();}else{return 100100;}
		}
		return 100100;
	}
	public void  release(){
	}

	/**
	 * Runs on the GL thread, while onFrameAvailable may be called on another thread;
	 * frameAvailable is shared between them under the renderer's lock.
	 */
	public class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
		private SurfaceTexture surfaceTexture;
		private String tag = "SurfacePlayer";
		private boolean frameAvailable = false;
		private TextureRender textureRender;
		public VideoRender(Context context) {
			textureRender = new TextureRender();
		}

		public SurfaceTexture getSurfaceTexture() {
			return surfaceTexture;
		}

	    @Override
	    public void onDrawFrame(GL10 gl) {
			// updateTexImage latches only when a new frame has been signalled, and drawFrame then
			// redraws the current texture on every pass.
			synchronized (this) {
				if (frameAvailable) {
					surfaceTexture.updateTexImage();
					frameAvailable = false;
				}
			}
			textureRender.drawFrame(surfaceTexture);
	    }

	    @Override
	    public void onSurfaceChanged(GL10 gl, int width, int height) {
	        // Keeps the viewport matched to the view size after a resize.
	        GLES20.glViewport(0, 0, width, height);
	    }

	    @Override
	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.e(tag, "VideoRender surfaceCreated");
			textureRender.init();
			// The SurfaceTexture is bound to the texture id that TextureRender created, so init()
			// must run first.
			surfaceTexture = new SurfaceTexture(textureRender.getTextureId());
			surfaceTexture.setOnFrameAvailableListener(this);
			synchronized (this) {
				frameAvailable = false;
			}
			// Frames written to this Surface reach the texture and are latched in onDrawFrame.
			surface = new Surface(surfaceTexture);
	    }
	    @Override
	    public synchronized void onFrameAvailable(SurfaceTexture st) {
			frameAvailable = true;
		}
	}

}
