/*
 * Runs a native streaming connection on a worker thread and hands the received data to a listener.
 * Callers set the host, port, session ID, connection type and listener through the chaining
 * setters, then call start. start checks its input and spawns a thread that connects and then
 * stays in the native receive loop. Data arrives at the static fireData, which forwards it through
 * the static gAgent to that instance's listener. stop disconnects, clears that route and waits up
 * to three seconds for the thread.
 */
package com.garretix.sdk.player;

import com.elvishew.xlog.XLog;
import com.garretix.sdk.common.MyLog;
import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.datadef.QCConnectionType;

/**
 * 播放代理
 */
public class QCPAgent {
  static {
    // The native library is loaded and initialised once, when the class loads, before any instance
    // can call the native methods.
    System.loadLibrary("qcp");
    Init();
  }

  private static native void Init();

  /**
   * Holds the most recently constructed instance; fireData routes data only to this one, and stop
   * clears it.
   */
  private static QCPAgent gAgent;
  private QCPAgentEvent mListener = null;
  private Thread mThread = null;
  private String mSessionID = "";
  private String mHost = "";
  private int mPort = 0;
  private QCConnectionType mConnectionType = QCConnectionType.TCP;
  private static String TAG = "qcsdk";


  private native int Connect(String connectHost, int connectPort, String sessionID, int ConcnectType);

  private native int Disconnect();

  private native int RecvLoop();

  /**
   * set recv buffer size
   */
  private native int SetBufSize(int size);

  private native int SetClear(int enableClear);

  private native double ReadRTT();

  private native int ReadKa();

  /**
   * Runs on the QCPAgent thread. A nonzero Connect result reports an error and ends the thread
   * without entering the receive loop. Otherwise the thread stays inside RecvLoop until it
   * returns, and a nonzero return is reported as an error.
   */
  private void connectAndLoopData() {
    int connType = mConnectionType.value();
    int ret = Connect(mHost, mPort, mSessionID, connType);
    if (ret != 0) {
      if (mListener != null) {
        mListener.onError("connect failed.");
      }
      MyLog.e(TAG, "connectAndLoopData connect failed.");
      return;
    }
    if (mListener != null) {
      mListener.onConnectSuccess();
    }
    ret = RecvLoop();
    if (ret != 0) {
      MyLog.e(TAG, "connectAndLoopData RecvLoop failed." + "RecvLoopResult=" + ret);
      if (mListener != null) {
        mListener.onError("RecvLoop failed.");
      }
    }
  }

  /**
   * native 回调, 通知数据
   */
  public static void fireData(int dataType, int dataSize, byte[] data) {
    try {
      // Data is dropped here after stop, or before any listener is set.
      if (gAgent == null || gAgent.mListener == null) {
        return;
      }

      gAgent.mListener.onData(dataType, 0, dataSize, data);
    } catch (Exception ex) {
      XLog.e(QCCommon.getStackTraceString(ex));
    }
  }

  public QCPAgent() {
    gAgent = this;
  }

  public QCPAgent connectionType(QCConnectionType connectionType) {
    mConnectionType = connectionType;
    return this;
  }

  public QCPAgent host(String qchost) {
    mHost = qchost;
    return this;
  }

  public QCPAgent listener(QCPAgentEvent listener) {
    mListener = listener;
    return this;
  }

  public QCPAgent port(int qcport) {
    mPort = qcport;
    return this;
  }

  public QCPAgent sessionID(String sessionID) {
    mSessionID = sessionID;
    return this;
  }

  public boolean start() {
    if (mHost == null || mHost.length() == 0) {
      QCCommon.reportError(null, "server host must not be null");
      return false;
    }

    if (mSessionID == null || mSessionID.length() == 0) {
      QCCommon.reportError(null, "sessionID must not be null");
      return false;
    }

    if (mThread != null) {
      MyLog.e(TAG, "start failed. qcp agent thread is running");
      return false;
    }
    mThread = new Thread(new Runnable() {
      @Override
      public void run() {
        connectAndLoopData();
      }
    });
    mThread.setName("QCPAgent");
    mThread.start();
    return true;
  }

  public boolean stop() {
    if (mThread == null) {
      MyLog.e(TAG, "stop failed. qcp agent thread is not running");
      return false;
    }
    // The listener and gAgent are cleared right after Disconnect, so data that reaches fireData
    // afterwards is dropped.
    Disconnect();
    mListener = null;
    gAgent = null;
    try {
      mThread.interrupt();
      // Waits at most 3000 ms; stop returns true even if the thread is still running after that.
      mThread.join(3000);
    } catch (Exception ex) {
      XLog.e(QCCommon.getStackTraceString(ex));
    }
    MyLog.i(TAG, "Stop end");
    return true;
  }
}
