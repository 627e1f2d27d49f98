/*
 * Measures round-trip delay and echoed throughput to one UDP host. start opens a socket that a
 * sender thread and a receiver thread share, and the receiver adds to counters guarded by the
 * task's monitor. onTick, once the window and grace time have passed, turns those counters into
 * one result for NetSpeedManager. The volatile isRunning ends both loops; stop also closes the
 * socket, which ends the receiver's blocking receive.
 */
package com.garretix.sdk.network.speed;

import com.elvishew.xlog.XLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * UDP echo test of one host: for DURATION_MS it sends packets stamped with the send time, and
 * every echo that comes back adds its round trip. The result goes to NetSpeedManager.
 */
class NetSpeedTask {
    private static final int PACKET_SIZE = 1024;
    private static final long DURATION_MS = 3000L;
    private static final long SEND_INTERVAL_MS = 30L;

    private final String host;
    private final int port;
    private final String section;
    private final String isp;

    /**
     * Volatile so that both worker threads see the write made by stop and leave their loops.
     */
    volatile boolean isRunning = false;
    private DatagramSocket socket;
    private long startTime;
    private long recvBytes;
    private long recvCount;
    private long totalDelay;

    NetSpeedTask(String host, int port, String section, String isp) {
        this.host = host;
        this.port = port;
        this.section = section;
        this.isp = isp;
    }

    void start() {
        if (isRunning) {
            return;
        }
        final DatagramSocket udp;
        try {
            udp = new DatagramSocket();
        } catch (Exception e) {
            XLog.e("speed test socket fail. host:%s  %s", host, e.toString());
            return;
        }
        socket = udp;
        // The counters are reset before isRunning turns on, so a restarted task does not carry the
        // last run's totals.
        recvBytes = 0;
        recvCount = 0;
        totalDelay = 0;
        startTime = System.currentTimeMillis();
        isRunning = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[PACKET_SIZE];
                try {
                    // One 1024-byte packet object is reused for every send; only its first 8 bytes
                    // change between sends.
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length, new InetSocketAddress(host, port));
                    while (isRunning && System.currentTimeMillis() - startTime < DURATION_MS) {
                        // Microseconds from System.nanoTime, a clock that only has meaning inside
                        // this process, so the echo must return the stamp unchanged.
                        ByteBuffer.wrap(buffer).putLong(System.nanoTime() / 1000);
                        udp.send(packet);
                        // At one send per 30 ms, the 3000 ms window sends about 100 packets.
                        Thread.sleep(SEND_INTERVAL_MS);
                    }
                } catch (Exception e) {
                    XLog.d("speed test send end. host:%s  %s", host, e.toString());
                }
            }
        }, "NetSpeedTask send").start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[PACKET_SIZE];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (isRunning) {
                    try {
                        udp.receive(packet);
                        // An echo shorter than the 8-byte stamp cannot be timed, so it is skipped.
                        if (packet.getLength() < 8) {
                            continue;
                        }
                        long sent = ByteBuffer.wrap(buffer).getLong();
                        synchronized (NetSpeedTask.this) {
                            // Microseconds are turned into milliseconds: a packet sent at
                            // 1,000,000 µs and received at 1,045,000 µs adds 45 ms.
                            totalDelay += (System.nanoTime() / 1000 - sent) / 1000;
                            recvBytes += packet.getLength();
                            recvCount++;
                        }
                    } catch (Exception e) {
                        // receive throws once stop closes the socket, and that ends this thread.
                        return;
                    }
                }
            }
        }, "NetSpeedTask receive").start();
    }

    /**
     * Reports once, on the first tick after the sending time and half a second for late echoes.
     * A host that answered nothing reports delay -1.
     */
    void onTick() {
        long elapsed = System.currentTimeMillis() - startTime;
        // Waits until 3500 ms after start. If isRunning is false, the task has already reported or
        // never started.
        if (!isRunning || elapsed < DURATION_MS + 500) {
            return;
        }
        long delay;
        float speed;
        long bytes;
        synchronized (this) {
            delay = recvCount == 0 ? -1 : totalDelay / recvCount;
            // KiB per second over the whole elapsed time, grace included: 102,400 bytes over 3500
            // ms gives 100 / 3.5 ≈ 28.6.
            speed = recvBytes / 1024f / (elapsed / 1000f);
            bytes = recvBytes;
        }
        // Stops before reporting, so a later tick finds isRunning false and does not report a
        // second time.
        stop();
        NetSpeedManager.getInstance().addResult(host, section, isp, bytes, elapsed, delay, speed);
    }

    void stop() {
        isRunning = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
