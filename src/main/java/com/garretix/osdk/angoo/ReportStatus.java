/*
 * Sends statistics and logs to the reporting service through Network, either as JSON (post) or as
 * a raw query string (postRaw). Session data comes from the DataCenter singleton. Connect timings
 * come from preference values, which reportConnectStatus reads and then clears. reportSdcardLog
 * uploads saved con_report files from the log directory and deletes each one only after its upload
 * succeeds. Most callbacks here only log or ignore the result; reportStatus and reportError hand
 * it to the caller's RequestResult.
 */
package com.garretix.osdk.angoo;

import android.content.Context;
import android.util.Log;

import com.garretix.osdk.common.Common;
import com.garretix.osdk.common.DataCenter;
import com.garretix.osdk.common.Network;
import com.garretix.osdk.common.QCLog;
import com.garretix.osdk.common.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStatus {
	
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static ReportStatus instance;
	
	/**
	 * Appended as version= to each raw query string built below.
	 */
	private static final String VERSION = "1.2";
	
	public static ReportStatus getInstance() {
		if(instance == null) {
			instance = new ReportStatus();
		}
		return instance;
	}
	
	public void reportVideo(String address, int serverPort, String sessionId, String action) {
		JSONObject object = new JSONObject();
		try {
			// For example, address host, port 8000 and session s1 give host/8000/s1.
			final String videoUrl = address+"/"+serverPort+"/"+sessionId;
			object.put("video_url",videoUrl);
			final String clientId = DataCenter.getInstance().getClientId();
			object.put("clent_id", clientId);
			object.put("session_id", sessionId);
			object.put("tag", action);
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		post(object, "GARRETIX",new Network.RequestResult() {
			
			@Override
			public void onSuccess(String body) {
				Log.d("reporter", "response" + body);
			}
			
			@Override
			public void onError(int code, String msg) {
				Log.d("reporter", "code = " + code + " message = " + msg);
				
			}
		});
	}
	
	public void reportStatus(Context context, Network.RequestResult result,String status) {
    	JSONObject obj = DataCenter.getInstance().buildEndReport(status);
		// With no end report nothing is sent and errors are not reset.
		if (obj == null) {
			Log.d("reporter", "statusReport no data");
			return;
		}
		// Without a context, net_type and delay_time are left out and traffic is not reset.
		if (context != null){
			try{
				obj.put("net_type", Common.getNetworkType(context));
				obj.put("delay_time", DataCenter.getInstance().getTraffic());
				DataCenter.getInstance().resetTraffic();
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		post(obj, "GARRETIX", result);
		// resetErrors is called after post returns and does not depend on what the result callback
		// later reports.
		DataCenter.getInstance().resetErrors();
    }
	
	public void reportError(String msg,  Network.RequestResult result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("err_msg", msg);
			// post sits inside the try, so a failed put sends nothing.
			post(obj, "GARRETIX",result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void reportSdcardLog() {
		
		StringBuffer sb = new StringBuffer("");
		
		// An exception anywhere, such as a file that cannot be opened, ends the whole scan and
		// leaves the remaining files for a later call.
		try {
			File logFile = new File(QCLog.getInstance().getLogPath());
			Log.d("reporter", "logFile path: " + QCLog.getInstance().getLogPath());
			// Expects the log path to hold directories of files. If the path is not a directory,
			// listFiles gives null and nothing is scanned.
			File[] dates = logFile.listFiles();

			if (dates != null && dates.length > 0) {
				for (final File date : dates) {

					File[] files = date.listFiles();

					// An empty subdirectory or a plain file is skipped.
					if (files == null || files.length == 0) {
						continue;
					}

					for (final File f : files) {
						Log.d("reporter", "f name :" + f.getName());
						sb.setLength(0);
						InputStreamReader isr = new InputStreamReader(
								new FileInputStream(f), "UTF-8");

						BufferedReader br = new BufferedReader(isr);

						try {
						for (;;) {

							String line = null;

							line = br.readLine();
							if (line == null) {
								break;
							}
							sb.append(line);
							sb.append(",");

						}
						} finally {
							br.close();
						}
						// sb is cleared for each file, so each msg holds that file's lines,
						// joined by commas: lines a and b give "a,b". A file with no lines is
						// skipped.
						if (sb.lastIndexOf(",") < 0) {
							continue;
						}
						String msg = sb.substring(0, sb.lastIndexOf(",")).toString();
						
						Log.d("reporter", "line msg: " + msg);
						// Every file is read, but only one named con_report, in any letter case,
						// is uploaded. Deletion happens only in onSuccess, so a failed upload is
						// sent again on the next call.
						if(f.getName().equalsIgnoreCase("con_report")) {
							postRaw(msg,new Network.RequestResult() {
								
								@Override
								public void onSuccess(String response) {
									f.delete();
								}
								
								@Override
								public void onError(int code, String msg) {
									Log.d("reporter", "report_sdcard_log code = " + code + " message = " + msg);
								}
							});
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
    public void post(JSONObject obj, String tag, Network.RequestResult result){
    	Network.getInstance().reportStat(obj, tag, result);
    }
    
    public void postRaw(String obj, Network.RequestResult result) {
    	Network.getInstance().getStat(obj, result);
    }
    
    /**
     * rt is the gap between the two stored times, so call_start_method_time 1000 and
     * start_resp_time 1500 give rt=500. The callbacks are empty, so the outcome is not observed.
     */
    public void reportHttpInfo(final Context context, String dns, int resp_nt, String errText, int failCode) {
    	long startMethodTime = SharedPreferencesUtil.getLong2(context, "call_start_method_time");
    	long endMethodTime = SharedPreferencesUtil.getLong2(context, "start_resp_time");
    	long useTime = endMethodTime - startMethodTime;
    	final String cc = DataCenter.getInstance().getClientId();
    	String ss = DataCenter.getInstance().host;
    	final String serial = DataCenter.getInstance().getDeviceModel();
    	String imei = Common.getDeviceId2(context);
    	String proto = DataCenter.getInstance().getProtocol();
    	String data = "type=http_info&st="+startMethodTime+"&rt="+useTime+"&rtn="+resp_nt+"&ak="+dns+
    			"&cc="+cc+"&ss="+ss+"&scn="+serial+
    			"&net="+Common.getNetworkType(context)+"&msg="+errText+
    			"&http_code="+failCode+"&imei=" + imei
    			+"&proto="+proto
    			+"&version="+VERSION;
    	postRaw(data, new Network.RequestResult() {
			
			@Override
			public void onSuccess(String response) {
			}
			
			@Override
			public void onError(int code, String msg) {
			}

		});
    }
    
    public void reportConnectStatus(final Context context){
    	
    	long startMethodTime = SharedPreferencesUtil.getLong2(context, "call_start_method_time");
    	long endMethodTime = SharedPreferencesUtil.getLong2(context, "start_resp_time");
    	long useTime = endMethodTime - startMethodTime ;
    	int resp_rtn = SharedPreferencesUtil.getInt2(context, "start_resp_rtn");
    	
    	long connectStartTime = SharedPreferencesUtil.getLong2(context, "connect_stream_time");
    	long firstEndTime = SharedPreferencesUtil.getLong2(context, "get_view_time");
    	// ctm is first view minus stream connect, and spt is first view minus call start. For
    	// example, call start 1000, connect 2000 and view 2600 give ctm 600 and spt 1600.
    	long connectUseTime = firstEndTime - connectStartTime;
    	long firstUseTime = firstEndTime - startMethodTime;
    	
    	long totalEndTime = SharedPreferencesUtil.getLong2(context, "end_time");
    	long totalTime = totalEndTime - startMethodTime;
    	
    	// f1 to f3 are the gaps between successive video data marks, starting from stream connect.
    	// With connect 2000 and marks 2300 and 2900, f1 is 300 and f2 is 600. Marks default to 0,
    	// so a missing mark gives a negative gap.
    	long vdataMin = SharedPreferencesUtil.getLong3(context, "video_data_one", 0L);
    	long videoOne = vdataMin - connectStartTime;
    	long vdata3Min = SharedPreferencesUtil.getLong3(context, "video_data_two", 0L);
    	long videoThree = vdata3Min - vdataMin;
    	long vdata5Min = SharedPreferencesUtil.getLong3(context, "video_data_three", 0L);
    	long videoFive = vdata5Min - vdata3Min;
    	
    	// The counts and action default to -1 when nothing is stored.
    	int videoCount1Min = SharedPreferencesUtil.getInt3(context, "video_count_one_min", -1);
    	int videoCount3Min = SharedPreferencesUtil.getInt3(context, "video_count_three_mins", -1);
    	int videoCount5Min = SharedPreferencesUtil.getInt3(context, "video_count_five_mins", -1);
    	
    	int action = SharedPreferencesUtil.getInt3(context, "action", -1);

    	DataCenter dataCenter = DataCenter.getInstance();
    	String cc = dataCenter.getClientId();
    	String osv = dataCenter.getOsVersion();
    	String ss = dataCenter.host;
    	String scn = dataCenter.getDeviceModel();
    	String proto = DataCenter.getInstance().getProtocol();
    	String data = "type="+"con_status"+"&st="+startMethodTime+"&rt="+useTime+"&rtn="+resp_rtn+"&ak="+osv+
    			"&cc="+cc+"&ss="+ss+"&scn="+scn+"&ctm="+connectUseTime+"&spt="+firstUseTime+
    			"&ttt="+totalTime+"&f1="+videoOne+"&f2="+videoThree+"&f3="+videoFive+
    			"&c1="+videoCount1Min+"&c3="+videoCount3Min+"&c5="+videoCount5Min+
    			"&net="+Common.getNetworkType(context)+
    			"&proto="+proto+

    			"&action="+action
    			+"&version="+VERSION
    			;
    	
    	final String url = data; 
    	// clear2 runs before postRaw is called, so whatever it clears is gone even if the upload
    	// fails.
    	SharedPreferencesUtil.clear2(context);
    	postRaw(url, new Network.RequestResult() {
			
			@Override
			public void onSuccess(String response) {
			}
			
			@Override
			public void onError(int code, String response) {
				Log.d("reporter", "report code = " + code + " response=" + response);
			}
		});
    }
    
    /**
     * type takes msg, info takes action and ak takes errText; st defaults to -1 when no start time
     * is stored.
     */
    public void reportCall(final Context context, String errText, String cc, String ss, String msg, int action) { 
    	String proto = DataCenter.getInstance().getProtocol();
    	String data = "type="+msg+"&info="+action+"&ak="+errText+
    			"&ss="+ss+"&cc="+cc
    			+"&net="+Common.getNetworkType(context)
    			+"&proto="+proto
    			+"&st="+SharedPreferencesUtil.getLong3(context, "call_start_method_time", -1L)
    			+"&version="+VERSION;
    	
    	postRaw(data, new Network.RequestResult() {
			
			@Override
			public void onSuccess(String response) {
			}
			
			@Override
			public void onError(int code, String response) {
				Log.d("reporter", "report code = " + code + " response=" + response);
			}
		});
    }
}
