/*
 * Holds one TCP connection to a host and port, sends framed messages over it and passes received
 * bytes to a QISocketEvent listener. The constructor starts a thread that connects with a 2000 ms
 * timeout and then stays in readLoop, so the connect and receive callbacks run on that thread.
 * send writes through the stream that connect opened. close sets closed and closes the socket,
 * which ends the loop.
 */
package com.garretix.osdk.angoo;

import android.content.Context;
import android.util.Log;

import com.garretix.sdk.common.QCCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class QISocketC {

	public interface QISocketEvent {
		void connectSuccess();

		void reConnectSuccess();

		void connectInterrupted();

		void receiveData(byte[] data);
	}

	private String host;
	private int port;
	private QISocketEvent listener;
	/**
	 * Limits notifyInterrupted so that send reports a broken link at most once per instance. The
	 * connect-failure path calls the listener directly and does not set this flag.
	 */
	private boolean interruptNotified = false;
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	private boolean closed = false;
	private boolean reconnect = false;

	public QISocketC(String host, int port, Context context, boolean reconnect, QISocketEvent listener) {
		this.host = host;
		this.port = port;
		this.reconnect = reconnect;
		this.listener = listener;

		Log.v("QC", "init QISocketC");
		interruptNotified = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v("QC", "QISocketC setup");
				connect();
			}
		}).start();
	}

	private void connect() {
		socket = new Socket();
		try {
			Log.v("QC", "Socket connect " + host + ":" + port);
			socket.connect(new InetSocketAddress(host, port), 2000);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			// reconnect is fixed at construction, so an instance reports either connectSuccess or
			// reConnectSuccess.
			if(reconnect) {
				Log.v("QC", "重连成功");
				if(listener != null)
					listener.reConnectSuccess();
			} else {
				Log.v("QC", "连接成功");
				if(listener != null)
					listener.connectSuccess();
			}

			closed = false;
			readLoop();
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null) {
				listener.connectInterrupted();
			}
		}
	}

	private void readLoop() {
		try {
			byte[] data = new byte[4096];
			while (!closed) {
				// A read of -1 at end of stream makes the array allocation below throw, which ends
				// the loop through the catch and close(). Closing from another thread also ends
				// it, through the failed read.
				int length = inputStream.read(data);
				if(listener != null && length != 0) {
					byte[] gotData = new byte[length];
					System.arraycopy(data, 0, gotData, 0, length);
					listener.receiveData(gotData);
				}
				Thread.sleep(100);
			}
		} catch (Exception e) {
			close();
		}
	}

	public void close() {
		if(socket != null) {
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			socket = null;
			// Once outputStream is null, a later send goes to notifyInterrupted instead of
			// writing.
			outputStream = null;
		}
		closed = true;
	}

	public void send(byte[] data, int type) {
		try {
			// The frame is a 12-byte header followed by the payload, with the four prefix bytes at
			// offset 0, the length at 4 and the type at 8. The length counts the payload plus the
			// 4-byte type slot, so a 100-byte payload gives length 104 in a 112-byte frame.
			byte[] s = new byte[data.length + 12];
			byte[] prefix = "1528".getBytes();
			byte[] lenByte = QCCommon.intToBytes(data.length + 4);
			byte[] typeByte = QCCommon.intToBytes(type);
			System.arraycopy(prefix, 0, s, 0, prefix.length);
			System.arraycopy(lenByte, 0, s, 4, lenByte.length);
			System.arraycopy(typeByte, 0, s, 8, typeByte.length);
			System.arraycopy(data, 0, s, 12, data.length);
			if(outputStream != null) {
				outputStream.write(s);
				outputStream.flush();
			} else
				notifyInterrupted();
		} catch (IOException e) {
			notifyInterrupted();
		}
	}

	private void notifyInterrupted() {
		if(listener != null && !interruptNotified) {
			interruptNotified = true;
			listener.connectInterrupted();
		}
	}
}
