/*
 * Holds one process-wide store of session measurements and identifiers: speed and rate extremes,
 * latency and sample averages, per-key timestamps, error texts, traffic totals, connection
 * settings and event flags. Callers reach it through getInstance, record values as they arrive,
 * and later read them back or turn them into JSON. The timestamp maps filled by the put methods
 * feed buildEndReport, which joins them through the session id and the string value stored under
 * it. The constructor fills the maps through initMaps, so the put methods can rely on them being
 * present; calling initMaps again empties them.
 */
package com.garretix.osdk.common;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {

    private static DataCenter instance;

    /**
     * Creates the store on the first call and returns that same object on every later call, so all
     * callers share its fields.
     */
    public static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    private DataCenter() {
        initMaps();
    }

    private boolean isRunning = false;

    private String userId = "";

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private float currentSpeed = 0,maxSpeed=0,minSpeed=0;

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    /**
     * A minimum of 0 counts as unset, so the first reading becomes the minimum. A reading of 0
     * sets the minimum to 0, and the next reading then replaces it again: for 5, 0, 3 this leaves
     * minSpeed at 3 and maxSpeed at 5.
     */
    public void recordSpeed(float speed){
        currentSpeed = speed;
        if (speed > maxSpeed){
            maxSpeed = speed;
        }
        if (minSpeed == 0 || speed < minSpeed){
            minSpeed = speed;
        }
    }

    private int currentRate = 0,maxRate=0,minRate=0;

    public int getCurrentRate() {
        return currentRate;
    }

    public int getMaxRate() {
        return maxRate;
    }

    public int getMinRate() {
        return minRate;
    }

    /**
     * Works the same way as recordSpeed, so a minimum of 0 again means no reading yet: rates 40,
     * 0, 25 leave minRate at 25 and maxRate at 40.
     */
    public void recordRate(int rate){
        currentRate = rate;
        if (rate > maxRate){
            maxRate = rate;
        }
        if (minRate == 0 || rate < minRate){
            minRate = rate;
        }
    }

    private int networkType = 0;
    private int batteryLevel = 0;
    private int signalStrength = 0;

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    /**
     * The latency fields are cleared only by resetLatency, and the batch fields only by
     * resetBatch.
     */
    private long maxLatency = 0, latencySum = 0, latencyCount = 0;
    private long maxSample = 0, averageSample = 0, sumSamples = 0, sampleCount = 0;
    private long batchAverage = 0, batchSum = 0, batchCount = 0,lastDuration = 0;
    private long frameCount = 0, lostFrames = 0,bufferTime = 0,stallCount = 0,stallDuration = 0,seekCount = 0;
    private long seekDuration=0;

    public void resetLatency() {
        latencyCount = 0;
        latencySum = 0;
        maxLatency = 0;
    }

    public void resetBatch() {
        batchCount = 0;
        batchSum = 0;
        batchAverage = 0;
    }

    /**
     * Adds to the sum and count that getAverageLatency divides, and keeps the largest value seen.
     */
    public void recordLatency(long rtt) {
        latencySum += rtt;
        latencyCount++;

        if (rtt > maxLatency) {
            maxLatency = rtt;
        }
    }

    // every 100 samples the running sum is folded into the batch average
    public void recordBatch(long rtt) {

        // The fold runs at the start of a call once more than 100 values are held. The 102nd call
        // therefore averages the first 101 values (a sum of 5050 gives 50) and then starts a new
        // batch with its own value. Until the first fold, getBatchAverage returns 0.
        if (batchCount > 100) {
            batchAverage = batchSum / batchCount;
            batchSum = 0;
            batchCount = 0;
        }
        batchSum += rtt;
        batchCount++;

    }

    public void resetSamples() {
        sampleCount = 0;
        sumSamples = 0;
        averageSample = 0;
        maxSample = 0;
    }

    // every 30 samples the running sum is folded into the sample average
    public void recordSample(long rtt) {
        // The check runs before the new value is added, and only when more than 30 values are
        // held. The 32nd call averages the first 31 (a sum of 620 gives 20) and starts again with
        // its own value. maxSample is kept across folds and cleared only by resetSamples.
        if (sampleCount > 30) {
            averageSample = sumSamples / sampleCount;
            sumSamples = 0;
            sampleCount = 0;
        }
        sumSamples += rtt;
        sampleCount++;
        if (rtt > maxSample) {
            maxSample = rtt;
        }
    }

    public void setLastDuration(long lastDuration) {
        this.lastDuration = lastDuration;
    }


    public long getMaxLatency() {
        return maxLatency;
    }

    /**
     * Uses integer division, so a sum of 250 over 3 gives 83; before any latency is recorded it
     * returns 0 instead of dividing by zero.
     */
    public long getAverageLatency() {
        if (latencyCount == 0) {
            return 0;
        }
        return latencySum / latencyCount;
    }

    public long getBatchAverage() {
        return batchAverage;
    }

    public long getAverageSample() {
        return averageSample;
    }

    public long getMaxSample() {
        return maxSample;
    }

    public long getLastDuration() {
        return lastDuration;
    }



    /**
     * A missing key reads back as 0 from these maps, so 0 means "not recorded" to callers such as
     * buildEndReport.
     */
    private HashMap<String, Long> startTimes, responseTimes, showTimes, endTimes;
    private HashMap<String, String> stringValues;


    /**
     * Replaces every map with an empty one, which discards all stored times and string values. The
     * constructor calls it, so the put methods never see a null map.
     */
    public void initMaps() {
        startTimes = new HashMap<>();
        responseTimes = new HashMap<>();
        showTimes = new HashMap<>();
        stringValues = new HashMap<>();
        endTimes = new HashMap<>();
    }

    public void putStringValue(String key, String value) {
        stringValues.put(key, value);
    }

    public String getStringValue(String key) {
        String result;
        if (stringValues == null) {
            return null;
        } else {
            result = stringValues.get(key);
        }
        return result;
    }

    public void putStartTime(String key, long time) {
        startTimes.put(key, time);
    }

    /**
     * Returns 0 for a null key and for a key with no entry.
     */
    public long getStartTime(String key) {
        if (key == null) {
            return 0;
        }
        long result = 0;
        if (startTimes.get(key) != null) {
            result = startTimes.get(key);
        }
        return result;
    }

    public void putResponseTime(String key, long time) {
        responseTimes.put(key, time);
    }

    public long getResponseTime(String key) {
        long result;
        if (responseTimes == null) {
            return 0;
        }
        if (responseTimes.get(key) != null) {
            result = responseTimes.get(key);
        } else {
            result = 0;
        }
        return result;
    }

    public void putShowTime(String key, long time) {
        showTimes.put(key, time);
    }

    public long getShowTime(String key) {
        long result;
        if (showTimes == null) {
            return 0;
        }
        if (showTimes.get(key) != null) {
            result = showTimes.get(key);
        } else {
            result = 0;
        }
        return result;
    }

    public void putEndTime(String key, long time) {
        endTimes.put(key, time);
    }

    /**
     * Returns 0 when the map is empty or has no entry for the key; otherwise it unboxes the stored
     * value.
     */
    public long getEndTime(String key) {
        Long result;
        long ret;
        if (endTimes == null) {
            return 0;
        }

        if (endTimes.size() == 0) {
            return 0;
        } else {
            result = endTimes.get(key);
        }
        if (result == null) {
            return 0;
        } else {
            ret = result;
        }
        return ret;
    }




    /**
     * These error texts and counters are static, so they belong to the class rather than the
     * instance and are written through the instance setters below.
     */
    public static String endDesc = "";
    public static String videoDecodeErr = "";
    public static String audioDecodeErr = "";
    public static long sessionTime, trafficBytes;

    public void setEndDesc(String endDesc) {
        DataCenter.endDesc = endDesc;
    }

    public void setVideoDecodeErr(String videoDecodeErr) {
        DataCenter.videoDecodeErr = videoDecodeErr;
    }

    public void setAudioDecodeErr(String audioDecodeErr) {
        DataCenter.audioDecodeErr = audioDecodeErr;
    }

    public void setSessionTime(long sessionTime) {
        DataCenter.sessionTime = sessionTime;
    }

    /**
     * Adds bytes to the static total, which grows until resetTraffic sets it back to 0.
     */
    public void addTraffic(long traffic) {
        trafficBytes += traffic;
    }

    public void resetTraffic() {
        trafficBytes = 0;
    }

    public long getTraffic() {
        return trafficBytes;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    /**
     * Also clears errorTag, which otherwise starts as null.
     */
    public void resetErrors() {
        endDesc = "";
        errorTag = "";
        videoDecodeErr = "";
        audioDecodeErr = "";
    }

    /**
     * One event object is built up across calls. putJsonValue and buildEventJson both lock on it,
     * so concurrent writers do not interleave their puts.
     */
    private JSONObject eventJson = new JSONObject();

    /**
     * A key that is already present is overwritten. If put throws a JSONException, the trace is
     * printed and the value is dropped.
     */
    public void putJsonValue(String key, Object value) {
        synchronized (eventJson) {
            try {
                eventJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the identity fields to the shared event object and returns that same object, so later
     * putJsonValue calls change what the caller holds. The package entry is the string value
     * stored under the session id.
     */
    public JSONObject buildEventJson(String sessionId){
        if (null != eventJson){
            String appKey="";
            synchronized (eventJson) {
                try {
                    appKey = getStringValue(sessionId);
                    eventJson.put("client_id", clientId);
                    eventJson.put("session_id",sessionId);
                    eventJson.put("package", appKey);
                    eventJson.put("version","1.0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return this.eventJson;
    }

    /**
     * Returns null for a null session id. The app key is looked up under the session id and the
     * launch time under that app key, while the show, response and end times use the session id
     * directly.
     */
    public JSONObject buildEndReport(String sessionId) {
        JSONObject result = new JSONObject();

        if (null == sessionId){
            return null;
        }

        String appKey="";
        try {
            appKey = getStringValue(sessionId);
            long showTime = getShowTime(sessionId);//sessionId获取的
            long launchTime = getStartTime(appKey);//appKey获取的
            long responseTime = getResponseTime(sessionId);//sessionId获取的
            result.put("client_id", clientId);
            result.put("device_id", deviceId);
            result.put("start_time", launchTime);
            result.put("end_time",getEndTime(sessionId));
            result.put("end_desc",endDesc);
            // If no app key was stored under the session id, org.json treats the null value as a
            // removal, so the report has no key entry.
            result.put("key",appKey);
            // Durations appear only when all three times are nonzero: launch 1000, response 1300
            // and show 1800 give response_duration 300 and start_show 800. Otherwise both are the
            // string -1.
            if (showTime != 0 && launchTime != 0 && responseTime != 0) {
                result.put("start_show", showTime - launchTime);
                result.put("response_duration",responseTime - launchTime);
            } else {
                result.put("start_show", "-1");
                result.put("response_duration","-1");
            }
            result.put("video_decode_err", videoDecodeErr);
            result.put("audio_decode_err", audioDecodeErr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }



    static public String errorTag;


    public String clientId = null;
    public void setClientId(String id) {
        clientId = id;
    }

    public String getClientId() {
        return clientId;
    }

    public String deviceId = null;
    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String host = null, ip = null, tag = "";
    public int socketType = 0, protocol = 0, port = -1;

    /**
     * Logs the ip under the TCP tag each time a connection is set.
     */
    public void setConnection(String host, String ip, int type,int port,int protocol) {
        this.host = host;
        this.port = port;
        this.ip = ip;
        socketType = type;
        this.protocol = protocol;
        Log.w("TCP",ip);
    }

    /**
     * Resets host, ip, port and socket type to their starting values; protocol and tag keep their
     * current values.
     */
    public void clearConnection() {
        host = null;
        ip = null;
        port = -1;
        socketType = 0;
    }

    public int getProtocol() {
        return this.protocol;
    }


    private DeviceInfo deviceInfo;

    public void setDeviceInfo(DeviceInfo info) {
        deviceInfo = info;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    private String sessionKey;

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(String key) {
        this.sessionKey = key;
    }

    private long timestamp;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }




    private String deviceModel = "";
    private String osVersion = "";

    public void setDeviceModel(String model) {
        deviceModel = model;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public void setOsVersion(String version) {
        osVersion = version;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Only true is ever stored, so a marked event stays marked for the life of the store, and an
     * event that was never marked reads as false.
     */
    private HashMap<Integer, Boolean> markedEvents = new HashMap<>();
    public boolean isEventMarked(int event) {
        try {
            if (markedEvents.get(event) != null) {
                return markedEvents.get(event);
            }
        } catch (Exception e) {

        }

        return false;
    }
    public void markEvent(int event) {
        markedEvents.put(event, true);
    }

    private HashMap<Integer, Boolean> reportedEvents = new HashMap<>();
    /**
     * Works like isEventMarked, using a separate map that markEventReported fills.
     */
    public boolean isEventReported(int event) {
        try {
            if (reportedEvents.get(event) != null) {
                return reportedEvents.get(event);
            }
        } catch (Exception e) {

        }

        return false;
    }
    public void markEventReported(int event) {
        reportedEvents.put(event, true);
    }


}
