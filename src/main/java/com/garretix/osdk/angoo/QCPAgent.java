/*
 * Drives a native video-stream connection and turns its incoming packets into listener callbacks
 * and statistics. Start spawns one thread that connects through the native Connect, sets the
 * buffer size and blocks in RecvLoop, reporting success or failure codes to the IQCPAgentEvent.
 * Incoming packets reach the static fireData. It forwards them through gAgent, the most recently
 * constructed agent, to that agent's event, and also feeds per-second bit counts, type-9 packet
 * counts and parsed latency into DataCenter. Stop disconnects and clears gAgent and mEvent, so
 * later packets are dropped.
 */
package com.garretix.osdk.angoo;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.garretix.osdk.common.Common;
import com.garretix.osdk.common.DataCenter;
import com.garretix.osdk.common.MyLog;
import com.garretix.osdk.common.SharedPreferencesUtil;
import com.garretix.sdk.common.QCCommon;

import java.util.ArrayList;

public class QCPAgent {
	private static String TAG = "qcsdk";

	public static long mBeginTime = -1;
	public static long mLocalTimeTemp = 0L;
	public static int mUdtTimeTemp = 0;
	private	QCPInfo	mQCPInfo	=	null;
	private	IQCPAgentEvent	mEvent	=	null;
	private	Thread	mThread	=	null;
	/**
	 * Set by every constructor and cleared by Stop; the static fireData reaches an event only
	 * through it.
	 */
	static QCPAgent gAgent = null;

	public QCPAgent() {
		gAgent = this;
	}
	
	static{
		// Runs when the class initializes, before any native method here can be called, so Init
		// runs once per class load.
		System.loadLibrary("qcp");
		Init();
	}
	
	public int Start(final IQCPAgentEvent pEvent, String host, int port, final int playType, final String peerId, int conntectTime, final Context context, SurfacePlayer.PlayMode mode){
		// A second Start is refused with -1 while mThread is set.
		if( mThread != null ){
			return	-1;
		}

		mEvent	=	pEvent;
		mConnectTimes = 0;
		mBeginTime = 0;
		mHost = host;
		mPort = port;
		mSessionId = peerId;
		mHasWritten = false;

        DataCenter.getInstance().resetLatency();

		mThread	=	new	Thread(new Runnable() {
			@Override
			public void run() {
				int res;
				boolean call_stop;

				// mConnectTimes is 0 on entry and 1 after the first pass, so the body runs once
				// per Start.
				do {
					// Read from preferences before connecting; when true, the listener also
					// receives the final result code after the attempt.
					call_stop = SharedPreferencesUtil.getBoolean3(context,"call_stop",false);
					res = connectAndRecvloop(mHost, mPort, peerId, playType,peerId,context);
					mConnectTimes++;

					MyLog.debug(TAG, "Start " + "------------conecntAndRecvLoop res:" + res + "-------connect times:" + mConnectTimes);
				}while (mConnectTimes <= 0);

				if (call_stop){
					IQCPAgentEvent event = mEvent;
					if (event != null)
						event.onConnectionFiled(res);
				}
			}
		});
		
		mThread.setName("Video - RecvLoop");
		mThread.start();
		
		return	0;
	}
	
	private int connectAndRecvloop(String h, int p, String s, int t, String mTag, Context context){
		int	res	=	Connect(h,	p,	s,	t);
		// A non-zero native result is reported as code 1, and the receive loop is not entered.
		if(res != 0){

		
			if	(mEvent	!= null){
				mEvent.onConnectionFiled(1);
			}

			MyLog.info(TAG, "connectAndRecvloop " + "UDT  连接失败");
			return	1;
		}else {
			if	(mEvent	!= null)	{
                mEvent.onConnectionOK("视频流：" + h + ":" + p + ":" + mTag + "连接成功");
			}

			MyLog.info(TAG, "connectAndRecvloop " + "host : " + h + "//" + p + "//" + mTag);
		}

		int minLimit = 256;
		int maxLimit = 2048;

		// The preference string is parsed and clamped to 256..2048, e.g. "4096" gives 2048 and
		// "100" gives 256; a non-numeric value throws NumberFormatException out of the thread.
		int seSize = Integer.parseInt(Common.getBufferSize(context));

		if (seSize < minLimit){
			seSize = minLimit;
		}

		if(seSize >maxLimit){
			seSize = maxLimit;
		}

		MyLog.info(TAG, "connectAndRecvloop " + "SetBufSize  " + seSize);

		SetBufSize(seSize);

		// RecvLoop runs on this thread; a non-zero return is reported as code 2, and zero returns
		// 0.
		res = RecvLoop();

		if (res != 0){
			MyLog.info(TAG, "connectAndRecvloop " + "RecvLoop  fail");

			if	(mEvent	!= null){
				mEvent.onConnectionFiled(2);
			}
			return	2;
		}
		return	0;
	}
	
	public int Stop(){
		MyLog.info(TAG, "Stop " + "begin");

		if( mThread == null )
			return	-1;
		
		mConnectTimes = 0;
		
		// Disconnect comes before gAgent and mEvent are cleared, and the join waits at most 3
		// seconds, so Stop can return while the thread is still alive.
		Disconnect();
		gAgent =	null;
		mEvent	=	null;

		try	{
			mThread.interrupt();
			mThread.join(3000);
		}	catch	(Exception	ex)	{
			XLog.e(QCCommon.getStackTraceString(ex));


		}
        MyLog.info(TAG, "Stop " + "end");


        return 0;
	}

	public static	void	fireRawData(byte[]	data){

	}
	
	public	static	void	fireData(int	ch,	int	type,	byte[] data){
		try {

			if	(gAgent	==	null){
                return;
            }


			if	(gAgent.mEvent	==	null){
                return;
            }

				gAgent.mEvent.onRecvData(ch, type, data, data.length, System.currentTimeMillis());


            // Bits are summed from the first packet of a window. Once more than 1000 ms have
            // passed, the sum divided by 1024 goes to recordSpeed, e.g. 128000 bytes give 1024000
            // bits and 1000. Type-9 packets are counted after this check, so the packet that
            // closes a window counts toward the next one.
            if(mTimeTemp == 0L) {
                mTimeTemp = System.currentTimeMillis();
            }

            mTempBufByte += data.length * 8;

            if(System.currentTimeMillis() - mTimeTemp > 1000){

                if(type == 9) {
                    DataCenter.getInstance().setSignalStrength(mTempBufCount);
                }

                DataCenter.getInstance().recordSpeed(mTempBufByte / 1024);
                mTempBufByte = 0;
                mTempBufCount = 0;

                mTimeTemp = System.currentTimeMillis();
            }

            if(type == 9){
                mTempBufCount++;
            }

            //parse latency
            if(type != 9 && type == 0x12){
                byte tempData0= data[2];
                ArrayList<byte[]> list = subBuffer(data);
                for(byte[] d: list){
                    String str = new String(d);
                }
                String timeStampStr = new String(list.get(1));
                long timeStamp = Long.valueOf(timeStampStr);
                long latency = System.currentTimeMillis() - timeStamp;
                DataCenter.getInstance().recordLatency(latency);

            }

		}  catch( Exception ex ){
			ex.printStackTrace();
		}

	}

	private static long mTimeTemp = 0;
	private static long mTempBufByte = 0;
	private static int mTempBufCount = 0;

	private  static int mCount = 0;
	/**
	 * Each byte equal to 0x02 starts a segment: its length is two bytes later and its data
	 * follows, e.g. {0x02,x,3,a,b,c} yields {a,b,c}. Lengths are signed bytes, and an out-of-range
	 * length throws.
	 */
	public static ArrayList<byte[]> subBuffer(byte[] buffer){
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		int nFlag = 0;
		for(byte data:buffer){
			if(data == 0x02){
				byte[] valueBuff = new byte[buffer[nFlag+2]];
				for(int nIndex = 0;nIndex<buffer[nFlag+2];nIndex++){
					valueBuff[nIndex] = buffer[nFlag+3+nIndex];
				}
				list.add(valueBuff);
			}
			nFlag++;
		}
		return list;
	}
	/**
	 * {0x0a} gives ["0x0a"].
	 */
	public static String[] toHexStrings(byte[] buffer)
	{
		String[] result = new String[buffer.length];
		for(int nIndex = 0;nIndex <buffer.length;nIndex++)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("0x");
			sb.append( toHexString1(buffer[nIndex]));
			result[nIndex] = sb.toString();
		}
		return result;
	}
	/**
	 * {1,255} gives "0x01,0xff," with a trailing comma.
	 */
	public static String toHexString1(byte[] buffer)
	{
		StringBuffer sb = new StringBuffer();
		for(int nIndex = 0;nIndex <buffer.length;nIndex++)
		{
			sb.append("0x");
			sb.append( toHexString1(buffer[nIndex]));
			sb.append(",");
		}
		return sb.toString();
	}
	/**
	 * Byte to hex string
	 *
	 * @param b
	 *            the byte
	 * @return the string
	 */
	public static String toHexString1(byte b)
	{
		// The mask drops sign extension, so -1 becomes ff, and a single digit is padded, so 10
		// becomes 0a.
		int value = b & 0xFF;
		String str = Integer.toHexString(value);
		if (str.length() == 1)
		{
			str = "0" + str;
		}
		return str;
	}

	public	double	getRtt(){
		return	this.ReadRTT();
	}

	public	int	getKa(){
		return	this.ReadKa();
	}
	
	public	QCPInfo	getQCPInfo(){
		return	this.Info();
	}
	
	public	int	setClearQCPFlag(int clear){
		return	this.SetClear(clear);
	}
	
	private	native	int	Connect(String host,	 int	port,	String id, int p);
	private	native	int	Disconnect();
	private   static native   void Init();
	private	native	int	SetBufSize(int size);
	
	private native	QCPInfo	Info();
	private native	int	ReadKa();
	private native double	ReadRTT();
	private native	int	SetClear(int clear);
	private native	int	RecvLoop();

	private int mConnectTimes;
	/**
	 * Host, port and session id are static, so all agents share the values from the latest Start.
	 */
	private static String mHost;
	private static int mPort;
	private static String mSessionId;
	private boolean mHasWritten = false;
}
