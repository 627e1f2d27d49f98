package com.garretix.sdk;

/**
 * Receives audio and video metadata as one string.
 */
public interface QCMetaDataListener {
    /**
     * 音、视频元数据回调函数
     *
     * @param metaData 元数据
     */

    void onMetaData(String metaData);
}
