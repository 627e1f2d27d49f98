/*
 * Logs the device in to the registration service, keeps the server addresses from the reply and
 * runs a network speed test through a SurfacePlayer. register builds the login JSON and passes
 * Network.login a callback. On success the reply is parsed twice: once into speed-test fields,
 * server fields and NetInfoList entries, and once for the result code, the test_network list, the
 * host and the device id that go to the listener. startSpeedTest needs registered, which is set
 * only by a success code or by markRegistered. The statistics getters read from a given player and
 * return 0 when it or its info is null.
 */
package com.garretix.osdk.angoo;

import android.app.Activity;
import android.content.Context;

import com.garretix.osdk.common.Common;
import com.garretix.osdk.common.DataCenter;
import com.garretix.osdk.common.DeviceInfo;
import com.garretix.osdk.common.MyLog;
import com.garretix.osdk.common.NetInfoList;
import com.garretix.osdk.common.Network;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register {

	private static String logTag = "qcsdk";
	/** -- 注册 --**/
	public SurfacePlayer player;
	public String address;
	/**
	 * These defaults stay in use until parseSpeedTest overwrites them from the first entry's
	 * speed_test value.
	 */
	private String serverIp 	= "203.0.113.10";
	private int serverPort 		= 22356;
	private String productName;
	private String speedTestIp;
	private String clientId;
	private int speedTestPort;
	private String propResolution;
	/**
	 * Set by register, and cleared only in a success callback that has a listener, or by
	 * markRegistered.
	 */
	private boolean registering;
	private boolean registered  = false;
	private QCIListener listener;

	public void register(String cdkey, String userTag, final Context context, QCIListener listener) {
		this.listener = listener;
		productName = "GARRETIX";
		registering = true;
		doRegister(cdkey, userTag, context);

		// initMaps runs once doRegister returns and does not depend on the login callback's
		// outcome.
		DataCenter.getInstance().initMaps();
	}

	private void doRegister(String cdkey, String userTag, final Context context) {
		JSONObject object = DeviceInfo.buildLoginJson(cdkey, userTag, context);
		MyLog.log(logTag, "register address=" + Network.getInstance().getRegisterUrl() +" json = " + object);
		Network.getInstance().login(context, Network.getInstance().getRegisterUrl(), productName, object, new Network.RequestResult() {

			@Override
			public void onSuccess(String body) {

				// Runs before the listener check, so server data and NetInfoList are filled even
				// when there is no listener.
				parseRegisterResponse(body, context);

				if(listener != null) {
					registering = false;

					try {
						JSONObject object = new JSONObject(body);
						MyLog.log(logTag, "register response = " + object.toString());
						// Codes 200 and 0 both count as success here, but parseRegisterResponse
						// fills server data only on 0. With 200 the listener hears success while
						// clientId and the server fields keep their earlier values.
						if(object.getInt("rtn") == 200 || object.getInt("rtn") == 0) { 
							// Set before the remaining keys are read, so a missing test_network,
							// auth_token, url_prefix or device_id still leaves registered true
							// while the catch reports failure.
							registered = true;
						
							MyLog.log(logTag, "register success");

							JSONArray dns = object.getJSONArray("test_network");
							ArrayList<NetTestItem> netTest = new ArrayList<NetTestItem>(dns.length());
							for(int i = 0; i != dns.length(); i++) {
								JSONObject dnsObject = dns.getJSONObject(i);
								String addr = dnsObject.getString("ip");
								int port = dnsObject.getInt("port");
								String section = dnsObject.getString("section");
								String ISP = dnsObject.getString("isp");
								NetTestItem item = new NetTestItem();
								item.ip = addr;
								item.port = port;
								item.section = section;
								item.isp = ISP;
								// For example, section a and isp b give params section=a&ISP=b.
								item.params = "section=" + section + "&ISP=" + ISP;
								netTest.add(item);
							}

							// The value is not kept, but a missing auth_token throws and sends the
							// result to the failure branch below.
							object.getString("auth_token");

							Network.getInstance().setHost(object.getString("url_prefix"));
							
							String deviceId = object.getString("device_id");
							DataCenter.getInstance().setDeviceId(deviceId);

							listener.initResult(QCIErr.QCIErr_INIT_SUCCESS, "登陆成功" , "", netTest);
							
						} else {
							listener.initResult(QCIErr.QCIErr_NOT_SPECIFIED, "登陆失败：" + object.getString("err_msg"), "", null);
							MyLog.log(logTag, "register error");
						}
					} catch (Exception e) {
						listener.initResult(QCIErr.QCIErr_NOT_SPECIFIED, "登陆失败：" + "exception", "", null);
						MyLog.log(logTag, "exception response error " + e.toString());
					}
					
				}
			}

			@Override
			public void onError(int httpCode, String msg) {
				MyLog.log(logTag, httpCode + "/" + msg);
				if(listener != null) {
					// Reports the HTTP code and leaves registering and registered unchanged.
					listener.initResult(QCIErr.QCIErr_REGISTER_SERVER_ERROR, "登陆失败，网络code：" + httpCode, "", null);
				}
			}
		});
	}

	/**
	 * 解析登名返回的网络信息列表
	 */
	private void parseRegisterResponse(String body, Context context) {
		try {
			JSONObject respObject = new JSONObject(body);
			int rtn = respObject.getInt("rtn");
			if (rtn != 0) {
				MyLog.log(logTag, "parseRegister error msg : "+respObject.getString("err_msg"));
			} else {
				boolean mediaAvailable = respObject.getBoolean("media_available");
				// When media_available is false the method returns after the toast, leaving
				// clientId and the server fields unset and adding no NetInfoList entries.
				if(!mediaAvailable) {
					Common.showToast(context, "您的机型暂不能使用");
					return;
				}
				clientId = respObject.getString("client_id");
				JSONArray array = respObject.getJSONArray("entries");
				// Entry 0 feeds parseSpeedTest and is also parsed by the loop below like every
				// other entry.
				if(array.length() > 0) { // 测速服务器地址
					JSONObject speedTestObject = array.getJSONObject(0);
					parseSpeedTest(speedTestObject);
				}
				for(int i = 0; i < array.length(); i++) {
					JSONObject netObject = array.getJSONObject(i);
					parseNetInfo(netObject);
				}			
			}
		} catch (Exception e) {
			MyLog.log(logTag, "parseRegister exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void parseNetInfo(JSONObject object) {
		QINetInfo netInfo = new QINetInfo();
		
		try {
			String addr = object.getString("addr");
			netInfo.addr = addr;
			netInfo.port = Integer.parseInt(addr.split(":")[1]);
			
			String speedTest = object.getString("speed_test");
			String ip = speedTest.split(":")[0];
			String portString = speedTest.split(":")[1] ;
			
			String propResolution = object.getString("prop_resolution");
			
			netInfo.speedTestIp = ip;
			netInfo.speedTestPort = Integer.parseInt(portString);
			netInfo.propResolution = propResolution;
			netInfo.section = object.getString("section");
			NetInfoList.getInstance().putNetInfo(netInfo);
		} catch (Exception e) {
			MyLog.e(logTag, "setNetInfoList parse error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes speedTestIp and speedTestPort from addr, but serverIp and serverPort from speed_test.
	 * The server fields are assigned only after every value has parsed, so a failure keeps their
	 * old values, though speedTestIp and speedTestPort may already have changed.
	 */
	private void parseSpeedTest(JSONObject object) {
		try {
			String addr = object.getString("addr");
			speedTestIp = addr.split(":")[0];
			speedTestPort = Integer.parseInt(addr.split(":")[1]);
			
			String speedTest = object.getString("speed_test");
			String ip = speedTest.split(":")[0];
			String portString = speedTest.split(":")[1];
			
			String propResolution = object.getString("prop_resolution");
			
			serverIp = ip;
			serverPort = Integer.parseInt(portString);
			this.propResolution = propResolution;
		} catch (Exception e) {
			MyLog.e(logTag, "speedTest parse error");
			e.printStackTrace();
		}
	}

	public void release() {
		if(player != null) {
			player.stop();
		}
		player = null;
	}

	public double getDownloadSpeed() {
		double speed = 0;
		if(player != null) {
			QCPInfo info = player.getQCPInfo();
			if(info != null) {
				// Scales the player's downloadSpeed by 1024/8 without rounding, so 800 gives
				// 102400.
				speed = info.downloadSpeed * 1024.0 / 8.0;
			}
		}
		return speed;
	}

	public void setPlayState(SurfacePlayer player) {
		if(player != null) {
			player.getTelecontrolStat(1);
		}
	}

	/**
	 * Does nothing until registered. It passes the ip/port/resolution string to testInfo, then
	 * replaces player with a new one in network-test mode against serverIp, serverPort and
	 * propResolution at 1920x1080.
	 */
	public void startSpeedTest(final SpeedTest speedTest, Activity activity) {
		if(!isRegistered()) return;
		MyLog.log(logTag, "begin speedTest");
		player = new SurfacePlayer(activity);
		MyLog.log(logTag, "begin speedTest--");
		MyLog.log(logTag, getServerIp()+"/"+getServerPort()+"/"+getPropResolution());
		MyLog.log(logTag, "begin speedTest---");
		if(speedTest != null) {
			speedTest.testInfo(getServerIp()+"/"+getServerPort()+"/"+getPropResolution());
		}
		player.play(SurfacePlayer.PlayMode.PlayMode_NetWrokTest, getServerIp(), getServerPort(), 1, getPropResolution(), 1920, 1080, true, new SurfacePlayer.DataCallBack() {

			@Override
			public void receiveVideoData(byte[] data, int tag) {
				long now = player.getOffSet();
				// The delay is the player offset minus the frame tag minus 50, so offset 1200 and
				// tag 1000 give 150.
				long delay = now - tag - 50;
				if(speedTest != null) {
					speedTest.onData(delay);
				}				
			}

			@Override
			public void receiveAudioData(byte[] data, int tag) {

			}

			@Override
			public void onVideoSizeChanged(int width, int height) {

			}

			@Override
			public void connectedSuccess(String mode) {

			}

			@Override
			public void connectedFail(int webTag) {
				if(speedTest != null) {
					speedTest.connectFail();
				}
			}
		});
	} 

	public int getFps(SurfacePlayer player) {
		if(player != null) {
			return player.getFps();
		}
		return 0;
	}

	public double getLossRate(SurfacePlayer player) {
		if(player != null) {
			QCPInfo info  = player.getQCPInfo();
			if(info != null) {
				BigDecimal b = new BigDecimal(info.lossRate);
				// Rounds half-up to two decimals, so 0.12345 becomes 0.12.
				return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
		}
		return 0;
	}

	public double getDownloadSpeed(SurfacePlayer player) {
		if(player != null) {
			QCPInfo info  = player.getQCPInfo();
			if(info != null) {
				// Uses the same 1024/8 scaling as getDownloadSpeed(), then rounds half-up to two
				// decimals.
				double speed = info.downloadSpeed * 1024.0 / 8.0;
				BigDecimal b = new BigDecimal(speed);
				return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
		}
		return 0;
	}

	public int getPlayStat(SurfacePlayer player) {
		if(player != null) {
			QCPInfo info  = player.getQCPInfo();
			if(info != null) {
				return info.playStat;
			}
		}
		return 0;
	}

	public long getDuration(SurfacePlayer player) {
		if(player != null) {
			QCPInfo info  = player.getQCPInfo();
			if(info != null) {
				return info.duration;
			}
		}
		return 0;
	}

	public int getFrameCount(SurfacePlayer player) {
		if(player != null) {
			QCPInfo info  = player.getQCPInfo();
			if(info != null) {
				return info.frameCount;
			}
		}
		return 0;
	}

	public int getErrorCount(SurfacePlayer player) {
		if(player != null) {
			QCPInfo info  = player.getQCPInfo();
			if(info != null) {
				return info.errorCount;
			}
		}
		return 0;
	}

	public void setPlayState2(SurfacePlayer player) {
		if(player != null) {
			player.getTelecontrolStat(1); 
		}
	}

	public int getVideoWidth(SurfacePlayer player) {
		if(player != null) {
			return player.getVideoWidth();
		}
		return 0;
	}

	public int getVideoHeight(SurfacePlayer player) {
		if(player != null) {
			return player.getVideoHeight();
		}
		return 0;
	}

	// --- get set ---

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setPropResolution(String speed) {
		this.propResolution = speed;
	}

	public boolean isRegistering() {
		return registering;
	}

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getPropResolution() {
		return propResolution;
	}

	public boolean isRegistered() {
		return registered;
	}

	public String getSpeedTestIp() {
		return speedTestIp;
	}

	public String getClientId() {
		return clientId;
	}

	public int getSpeedTestPort() {
		return speedTestPort;
	}

	/**
	 * Marks registration as done with the given client id without going through a login reply.
	 */
	void markRegistered(String clientId) {
		registered = true;
		registering = false;
		this.clientId = clientId;
	}
}
