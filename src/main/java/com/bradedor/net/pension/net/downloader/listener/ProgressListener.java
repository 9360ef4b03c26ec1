package com.bradedor.net.pension.net.downloader.listener;

/**
 * 回调接口
 */
public interface ProgressListener {
    /**
     * 回调方法
     */
    void onProgress(long bytesRead, long contentLength, boolean done);
}
