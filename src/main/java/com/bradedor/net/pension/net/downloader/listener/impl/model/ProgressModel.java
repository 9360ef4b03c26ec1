/*
 * Immutable snapshot of a transfer's progress: bytes so far, total length and a finished flag, all
 * set once in the constructor and only read back afterwards.
 */
package com.bradedor.net.pension.net.downloader.listener.impl.model;

/**
 * 进度快照，作为 ProgressHandler 消息的 obj 传递。
 */
public class ProgressModel {

    private long currentBytes;
    private long contentLength;
    private boolean done;

    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
