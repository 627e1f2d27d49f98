package com.garretix.osdk.angoo;

import android.app.Activity;
import android.content.Context;

import com.garretix.osdk.common.DataCenter;
import com.garretix.osdk.common.SharedPreferencesUtil;
import com.garretix.sdk.QCNetTestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade with no state of its own: every call goes to the GarreTix_Http or DataCenter singleton, or
 * to QCVideoAnalyser.
 */
public class QCInterface {

	private static QCInterface instance = null;
	public static QCInterface getInstance() {
		if (instance == null) {
			instance = new QCInterface();
		}
		return instance;
	}

	public void setDebug(boolean run){
		DataCenter.getInstance().setRunning(run);
	}
	/**
	 *
	 * @param appKey 密钥key
	 * @param appSecret 密钥
	 * @param context 上下文
	 * @param listener
	 */
	public void init(String appKey, String appSecret, Context context, QCIListener listener) {
		GarreTix_Http.getInstance().initWithContext(appKey, appSecret, context, listener);
	}



	/**
	 * Separate from init above. That call supplies the key, secret and context, and this one
	 * passes devId and userId into GarreTix_Http.init.
	 */
	public void setInitSucceed(String devId, String userId){
		GarreTix_Http.getInstance().init(devId, userId);
	}

	public List<QCNetTestItem> getNetworkTestItems(){
		return GarreTix_Http.getInstance().getNetTestItems();
	}
	/**
	 *
	 * @param attachCloudMachine 是否附加上一次连接的云机
	 * @param machineGroup 组别
	 * @param machineType  机型类别
	 * @param defType 画质
	 * @param codecType  编码类别
	 * @param audioEnable 音频
	 * @param controlEnable 控制权
	 * @param sessionId 代表了一次会话
	 * @param context  当前activity
	 * @param event
	 */
	public void startApp(boolean attachCloudMachine, String machineGroup,
						 FengWooPlugin machineType, QCIDefinition defType,
						 String codecType, boolean audioEnable, boolean controlEnable,
						 String sessionId, Activity context, final CallbackEvent event){

		GarreTix_Http.getInstance().startApp(attachCloudMachine, machineGroup, machineType, defType, codecType, audioEnable, controlEnable, sessionId, context, event);

	}





	public void closeApp(String userId, String sessionId, String machineType, CallbackEvent event){

		GarreTix_Http.getInstance().closeApp(userId, sessionId, machineType,event);
	}

	public void detachApp(long stopOrRecover ,CallbackEvent event){
		GarreTix_Http.getInstance().detachApp(stopOrRecover,event);
	}


	public void attachApp(String userId, String sessionId, QCIDefinition backRecover,
						  String machineType, boolean audio, Activity context, CallbackEvent event){
		GarreTix_Http.getInstance().attachApp(userId,sessionId, backRecover, machineType, audio,  context,event);
	}

	public void getNetInfo(InfoCallback info){
		GarreTix_Http.getInstance().startInfoTimer(info);
	}

	public void speedTest(SpeedTest speedTest, Activity context){

		GarreTix_Http.getInstance().startSpeedTest(speedTest, context);
	}

	public void setSpeedTestInfo(String host,int port, String sessionId){
		GarreTix_Http.getInstance().setSpeedTestInfo(host, port, sessionId);
	}

	/**
	 * Calls disconnect on the shared GarreTix_Http. Nothing here limits it to the speed test.
	 */
	public void stop_speedTest(){
		GarreTix_Http.getInstance().disconnect();
	}

	public boolean setVideoQuality(QCIDefinition videoQuality){

		return GarreTix_Http.getInstance().changeQuality(videoQuality);
	}
	/**
	 *
	 * @param to 通道
	 * @param data 数据
	 */
	public void sendClientMsg(final String to, String data, final int what, final SendMsgCallback callback){


		GarreTix_Http.getInstance().sendMessage(to, data, what, callback);

	}


	public boolean sendBackKey(){


		// Back is sent through sendRefresh, not as a sendControlCommand code.
		return GarreTix_Http.getInstance().sendRefresh();
	}

	public boolean sendHomeKey(){



		// Home maps to control command 1 and menu to 2. Keep both codes matched with whatever
		// sendControlCommand expects.
		return GarreTix_Http.getInstance().sendControlCommand(1);
	}

	public boolean sendMenuKey(){


		return GarreTix_Http.getInstance().sendControlCommand(2);
	}




	public void uninit(){

		GarreTix_Http.getInstance().release();
	}

	public long getLastActionTime(){

		return  DataCenter.getInstance().getSessionTime();
	}


	public void reSetUDTData(){


		GarreTix_Http.getInstance().attachPlayer();
	}
	public void reSetUDTDataForTestSpeed(){


		GarreTix_Http.getInstance().detachPlayer();
	}

	/**
	 * This getter and the ones below return the GarreTix_Http value named in their bodies, whatever
	 * their own names say. Units are those of that callee.
	 */
	public double getReceiveRate(){

		return GarreTix_Http.getInstance().getDelayMs();
	}

	public int getPktLosForTestSpeed(){
		return GarreTix_Http.getInstance().getVideoWidthLive();
	}

	public long getPktRecvForTestSpeed(){
		return GarreTix_Http.getInstance().getVideoHeightLive();
	}


	public double getRttForTestSpeed(){
		return GarreTix_Http.getInstance().getVideoDelayLive();
	}


	public double getRateForTestSpeed(){
		return GarreTix_Http.getInstance().getAudioDelayLive();
	}

	/**
	 * 存储视频至本地
	 * @param on 是否开启
	 * @param duration 存储视频时长
	 */
	public void storeVideo(Context context,boolean on, int duration){

		// Only persists the setting. The two key strings are what any later read has to use.
		SharedPreferencesUtil.putBoolean(context,"store_video", on);
		SharedPreferencesUtil.putInt(context,"store_video_duration",duration);
	}

	/**
	 * Returns the analyser's live list, which its worker thread appends to. resetAnalyse clears it
	 * and swaps in a new list, so a held reference ends up empty and stops updating.
	 */
	public ArrayList<QCVideoAnalyser.TrackRecord> getVideoTrackRecordList() {
		return QCVideoAnalyser.getTrackRecordList();
	}

	public float getVideoCurBitrate() {
		return QCVideoAnalyser.getCurBitrate();
	}

	public long getVideoTrackTime() {
		return QCVideoAnalyser.getTrackTime();
	}

	public String getVersion(){

		// Hard-coded, so it must be edited by hand to change.
		return "2.0.5-SNAPSHOT";
	}
}
