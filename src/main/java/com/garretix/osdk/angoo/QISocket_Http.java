/*
 * Uses the same connection model as QISocketC, logging through MyLog under the qcsdk tag. A thread
 * started by the constructor connects with a 2000 ms timeout, then reads in readLoop and passes
 * each chunk to the listener. send frames and writes messages for any caller. close marks closed
 * and closes the socket to end the loop.
 */
package com.garretix.osdk.angoo;

import android.content.Context;

import com.garretix.sdk.common.QCCommon;
import com.garretix.sdk.common.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class QISocket_Http {

	public interface QISocketEvent {
		void connectSuccess();

		void reConnectSuccess();

		void connectInterrupted();

		void receiveData(byte[] data);
	}

	private static String logTag = "qcsdk";
	private String host;
	private int port;
	private QISocketEvent listener;
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * Set on the first failed send, so connectInterrupted fires from send at most once; a failed
	 * connect notifies the listener without it.
	 */
	private boolean interruptNotified = false;
	private boolean closed = false;
	private boolean reconnect = false;

	public QISocket_Http(String host, int port, Context context, boolean reconnect, QISocketEvent listener) {
		this.host = host;
		this.port = port;
		this.reconnect = reconnect;
		this.listener = listener;

		MyLog.v(logTag, "init QISocketC");
		interruptNotified = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyLog.v(logTag, "QISocketC setup");
				connect();
			}
		}).start();
	}

	private void connect() {
		socket = new Socket();
		try {
			MyLog.v(logTag, "Socket connect " + host + ":" + port);
			socket.connect(new InetSocketAddress(host, port), 2000);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			if(reconnect) {
				MyLog.v(logTag, "重连成功");
				if(listener != null)
					listener.reConnectSuccess();
			} else {
				MyLog.v(logTag, "连接成功");
				if(listener != null)
					listener.connectSuccess();
			}

			// closed is cleared only after a successful connect, just before the read loop starts.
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
				// Only the filled bytes are copied into a fresh array for the callback, then the
				// loop sleeps 100 ms. A -1 at end of stream throws on allocation and closes the
				// connection.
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
		}
		closed = true;
	}

	public void send(byte[] data, int type) {
		try {
			// Layout is the four prefix bytes, then the length at offset 4, the type at 8 and the
			// payload at 12. The length is payload plus 4, so 20 payload bytes give 24 in a
			// 32-byte frame.
			byte[] s = new byte[data.length + 12];
			byte[] prefix = "1528".getBytes();
			byte[] lenByte = QCCommon.intToBytes(data.length + 4);
			byte[] typeByte = QCCommon.intToBytes(type);
			System.arraycopy(prefix, 0, s, 0, prefix.length);
			System.arraycopy(lenByte, 0, s, 4, lenByte.length);
			System.arraycopy(typeByte, 0, s, 8, typeByte.length);
			System.arraycopy(data, 0, s, 12, data.length);
			outputStream.write(s);
			outputStream.flush();
		} catch (IOException e) {
			if(listener != null && !interruptNotified) {
				interruptNotified = true;
				listener.connectInterrupted();
			}
		}
	}
}
