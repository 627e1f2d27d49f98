/*
 * Pairs a byte buffer with a long time value; getDataSize treats a null buffer as size 0.
 */
package com.garretix.sdk.player;

import java.util.Arrays;

public class MediaData {
    public byte[] data;
    public long dataTime;

    public MediaData(byte[] data, long dataTime) {
        this.data = data;
        this.dataTime = dataTime;
    }

    public int getDataSize() {
        return this.data == null ? 0 : this.data.length;
    }

    @Override
    public String toString() {
        return "MediaData{data=" + Arrays.toString(this.data) + ", dataTime=" + this.dataTime + '}';
    }
}
