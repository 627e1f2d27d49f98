/*
 * Measures the round-trip delay to one UDP host and reports the average to NetSpeedManager. start2
 * opens a socket and starts two threads. The sender stamps each packet with a time, a signature
 * and a sequence number and paces them to a target rate for durationSec seconds. The receiver
 * checks each echoed packet and folds its delay into the min, max and average. NetSpeedManager's
 * timer calls finishIfDone; once the test time plus 0.5 s has passed, it logs statistics, reports
 * avgDelay and calls stop, which resets all counters and closes the socket. The counters are
 * shared between the two threads and the timer thread.
 */
package cn.ff.cloudphone.base.qc;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * UDP 测速任务
 * 向服务器发送带时间戳和序号的 UDP 包，统计收到的包的延时，结果交给 NetSpeedManager
 */
public class NetSpeedTask {
    public static final int STATE_INIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_ERROR = 4;
    private static final String TAG = "NetSpeed";
    /** The average delay of a host that answered nothing. */
    public static final long NO_ANSWER_DELAY = 100000;

    private String host;
    private String isp;
    private String section;
    private DatagramSocket socket = null;
    /**
     * Volatile because the sender, the receiver and the manager's timer thread all read it;
     * clearing it ends both loops.
     */
    public volatile boolean running = false;
    /**
     * Set when the sender starts and cleared when durationSec has elapsed; the receiver keeps
     * running after sending stops, until stop is called.
     */
    private boolean sending = false;

    private int port = 8080; // 发送的udp服务器端口
    private int packetSize = 1024; // 默认包大小
    /**
     * Target send rate in kbps, used by getSendDelay to pace packets.
     */
    private int interval = 250; // 目标发送速率 kbps
    private int durationSec = 3; // 测速时间

    private long startTime;
    private long sendKbps;
    private long recvKbps;
    private long recvStartTime;

    private String signature; // 数据包识别标记
    /**
     * Highest sequence number accepted so far; validatePacket rejects any packet whose sequence is
     * lower.
     */
    private int lastSeq; // 接收到的最大的序号
    private int disorderCount; // 乱序计数
    private long sentCount; // 发包计数
    private long recvCount; // 收包计数
    private byte[] buffer;

    private long minDelay;// 单位ms
    private long maxDelay;
    private long totalDelay;
    private long avgDelay;

    private Timer timer;

    /**
     * Packet layout: bytes 0 to 7 hold the send time, bytes 8 to 9 the signature "HI", and the
     * sequence number starts at byte 10; the rest of the 1024 bytes stay zero.
     */
    public NetSpeedTask(String host, int port, String section, String isp) {
        signature = "HI";
        sentCount = 0;
        recvCount = 0;
        lastSeq = 0;
        disorderCount = 0;
        avgDelay = NO_ANSWER_DELAY;

        this.host = host;
        this.port = port;
        this.section = section;
        this.isp = isp;

        buffer = new byte[packetSize];
        for (int i = 0; i < packetSize; i++) {
            buffer[i] = 0;
        }
        byte[] bs = signature.getBytes();
        System.arraycopy(bs, 0, buffer, 8, bs.length);
    }

    // 验证连接、乱序
    private boolean validatePacket(byte[] bbuf) {
        // A packet whose bytes at 8 and 9 do not match the signature is dropped without being
        // counted as out of order.
        String tmp = new String(bbuf, 8, 2);
        if (!tmp.equals(signature)) {
            return false;
        }

        byte[] iSeq = new byte[4];
        System.arraycopy(bbuf, 10, iSeq, 0, iSeq.length);
        int seq = Util.bytesToInt(iSeq);
        // A repeated sequence equal to lastSeq passes, so only strictly older packets are counted
        // as out of order.
        if (lastSeq > seq) {
            disorderCount++;
            return false;
        }
        lastSeq = seq;
        return true;
    }

    /**
     * 开启接收线程
     */
    private void startReceiver() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                XLog.i("receiveUDPPacket \u83b7\u53d6\u670d\u52a1\u5668\u6570\u636e ");
                byte[] buff = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buff, buff.length);
                while (running) {
                    try {
                        // Blocks until a packet arrives; closing the socket in stop makes receive
                        // throw, which is caught, and then the running check ends the loop.
                        socket.receive(packet);
                        if (!validatePacket(buff)) {
                            XLog.e("\u9a8c\u8bc1\u63a5\u6536\u5230\u7684\u5305\u9519\u8bef");
                            continue;
                        }
                        recvCount++;
                        long start = Util.bytesToLong(buff);
                        // The echoed packet carries the sender's own timestamp in bytes 0 to 7, so
                        // the difference is the full round trip; dividing by 1000 turns
                        // microseconds into milliseconds.
                        long delay = (Util.nanoTimeMicros() - start) / 1000;// ms

                        // A minDelay of 0 means no sample yet, so the first delay always sets it.
                        if (delay < minDelay || minDelay == 0) {
                            minDelay = delay;
                        }
                        if (delay > maxDelay) {
                            maxDelay = delay;
                        }
                        totalDelay = totalDelay + delay;
                        // recvCount was incremented above, so the divisor is at least 1 here.
                        avgDelay = totalDelay / recvCount;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (java.lang.ArithmeticException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 按目标速率计算已发数据应耗的时间（us）
     */
    private long getSendDelay() {
        // Bits sent divided by kbps gives milliseconds, and multiplying by 1000 gives
        // microseconds. With 1024-byte packets at 250 kbps, each packet is worth 8192 / 250 * 1000
        // = 32768 µs, so 10 packets should take 327680 µs, which gives about 91 packets in 3 s.
        return (long) ((float) (packetSize * sentCount * 8) / interval * 1000);
    }

    /**
     * 填充数据包
     */
    private void fillPacket() {
        byte[] time = Util.longToBytes(Util.nanoTimeMicros());
        System.arraycopy(time, 0, buffer, 0, time.length);
        sentCount++;
        // The counter is incremented first, so the first packet carries sequence 1, which is
        // greater than the initial lastSeq of 0.
        byte[] seq = Util.intToBytes((int) sentCount);
        System.arraycopy(seq, 0, buffer, 10, seq.length);
    }

    /**
     * 开启发送线程
     */
    private void startSender() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                XLog.i("sendUDPPacket \u53d1\u9001 UDP \u6570\u636e\u5305");
                sending = true;
                // This overwrites the startTime set in start2, so pacing and duration are measured
                // from the moment the sender thread begins.
                startTime = Util.nanoTimeMicros();
                recvStartTime = Util.nanoTimeMicros();
                InetSocketAddress address = new InetSocketAddress(host, port);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address);
                while (running && sending) {
                    try {
                        fillPacket();
                        packet.setData(buffer);
                        socket.send(packet);
                        sendKbps = (long) (packetSize * sentCount / ((Util.nanoTimeMicros() - startTime) / 1000f / 1000f) * 8); // 发包的
                        // 控制发送速率，发得过快则等待
                        long dly = getSendDelay();
                        long cur = Util.nanoTimeMicros() - startTime;
                        // Sleeps only when ahead of schedule; if it falls behind, the next packets
                        // go out without waiting until the rate catches up.
                        if (cur < dly) {
                            TimeUnit.MICROSECONDS.sleep(dly - cur);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (ArithmeticException e) {
                        e.printStackTrace();
                    }
                    // 控制发送时长 秒
                    if (durationSec * 1000 * 1000 < Util.nanoTimeMicros() - startTime) {
                        // After this, the loop exits, but running stays true, so the receiver goes
                        // on collecting late replies.
                        sending = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true only on the call that reports. Because stop clears running, later calls return
     * false until start2 is called again.
     */
    public boolean finishIfDone() {
        // 测试时长外加 0.5 秒缓冲
        if (running && (durationSec + 0.5) * 1000 * 1000 < Util.nanoTimeMicros() - startTime) {
            printStats();
            // 上报结果给 NetSpeedManager 后停止
            NetSpeedManager.getInstance().addResult(host,section,isp,avgDelay);
            stop();
            return true;
        }
        return false;
    }

    // 打印统计信息
    private void printStats() {
        // Received bytes times 8, divided by the seconds since the sender began.
        this.recvKbps = (long) (packetSize * recvCount / ((Util.nanoTimeMicros() - this.recvStartTime) / 1000f / 1000f) * 8);

        String kbpsStr = String.format("[\u53d1/\u6536: %d/%d][\u76ee\u6807:%d]", sendKbps, this.recvKbps, interval * 1000);
        String bufferStr = String.format("[\u53d1/\u6536: %d/%d][\u5355\u4e2a:%d]", packetSize * sentCount, packetSize * recvCount, packetSize);
        long lostCount = sentCount - recvCount;
        // For example, 92 sent and 90 received gives 2 lost and a loss rate of 2 / 92 * 100 ≈
        // 2.17%.
        String lostStr = String.format("[\u53d1/\u4e22/\u4e71: %d/%d/%d][\u4e22\u5305\u7387:%.2f%%]", sentCount, lostCount, disorderCount, ((float) lostCount / sentCount) * 100);
        String delayStr = String.format("[\u5c0f/\u5927: %d/%d][\u5e73\u5747:%d]", minDelay, maxDelay, avgDelay);//ms
        XLog.i(host + " kbpsStr : " + kbpsStr + ", bufferStr : " + bufferStr + ", lostStr : " + lostStr + " delayStr : " + delayStr);
    }

    /**
     * Returns every counter to its constructor value, so the task can be started again with
     * start2.
     */
    private void reset() {
        running = false;
        sending = false;
        lastSeq = 0;
        disorderCount = 0;
        sentCount = 0;
        recvCount = 0;
        startTime = 0;
        recvStartTime = 0;
        sendKbps = 0;
        recvKbps = 0;
        totalDelay = 0;
        minDelay = 0;
        maxDelay = 0;
        // Restoring the sentinel means a later run with no replies reports NO_ANSWER_DELAY instead
        // of the previous average.
        avgDelay = NO_ANSWER_DELAY;

    }

    /**
     * Ignored while a run is active. If the socket cannot be created, running is set back to false
     * and no threads are started.
     */
    public void start2() {
        if (running) {
            XLog.i("\u6d4b\u901f\u4e2d....");
            return;
        }
        try {
            // An unbound socket gets an ephemeral local port, and the receiver reads replies on
            // this same socket.
            socket = new DatagramSocket();
            startTime = Util.nanoTimeMicros();
            running = true;
            startSender();
            startReceiver();
        } catch (Exception e) {
            running = false;
            e.printStackTrace();
        }
    }

    /**
     * Clears running before closing the socket, so that when the blocked receive throws, the
     * receiver loop sees running as false and exits.
     */
    public void stop() {
        reset();
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
