/*
 * Holds one media chunk as a private copy of a byte range, together with a type code and a
 * timestamp, all set only by the constructor.
 */
package com.garretix.osdk.common;

public class MediaData {
    private int type = 0;
    private byte[] data = null;
    private long timestamp = 0;

    public MediaData(final byte[] src, final int offset, final int len, final int type, final long timestamp) {
        this.type = type;
        this.data = new byte[len];
        this.timestamp = timestamp;
        // Copying means later changes to src do not reach this object; a range that runs past the
        // end of src throws.
        System.arraycopy(src, offset, this.data, 0, len);
    }

    public byte[] getData() {
        return this.data;
    }

    public int getType() {
        return this.type;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
