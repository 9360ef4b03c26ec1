/*
 * Turns each onProgress call into one to three messages for a ProgressHandler, and UIHandler
 * routes the start, progress and finish hooks to onUIStart, onUIProgress and onUIFinish.
 * Subclasses must implement onUIProgress and may override the other two, which do nothing by
 * default.
 */
package com.bradedor.net.pension.net.downloader.listener.impl;

import android.os.Message;

import com.bradedor.net.pension.net.downloader.listener.ProgressListener;
import com.bradedor.net.pension.net.downloader.listener.impl.handler.ProgressHandler;
import com.bradedor.net.pension.net.downloader.listener.impl.model.ProgressModel;

/**
 * 在主线程回调的进度监听：onProgress 可在任意线程调用，经 ProgressHandler 转到主线程，
 * 首次回调时先发 onUIStart，完成时最后发 onUIFinish。
 */
public abstract class UIProgressListener implements ProgressListener {

    /**
     * Never cleared, so one instance sends START only on its first onProgress; reusing it for a
     * second download gives no second onUIStart.
     */
    private boolean started = false;

    private static class UIHandler extends ProgressHandler {

        UIHandler(UIProgressListener uiProgressListener) {
            super(uiProgressListener);
        }

        @Override
        public void start(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIStart(currentBytes, contentLength, done);
        }

        @Override
        public void progress(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIProgress(currentBytes, contentLength, done);
        }

        @Override
        public void finish(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done) {
            uiProgressListener.onUIFinish(currentBytes, contentLength, done);
        }
    }

    private final ProgressHandler mHandler = new UIHandler(this);

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        if (!started) {
            started = true;
            send(ProgressHandler.START, bytesRead, contentLength, done);
        }
        // Messages are sent START, UPDATE, FINISH in that order, so a single call with done true,
        // as for an empty body, yields all three.
        send(ProgressHandler.UPDATE, bytesRead, contentLength, done);
        if (done) {
            send(ProgressHandler.FINISH, bytesRead, contentLength, done);
        }
    }

    private void send(int what, long bytesRead, long contentLength, boolean done) {
        // Message.obtain takes a pooled Message; the values travel in a ProgressModel because a
        // Message's int fields cannot hold the long counts.
        Message message = Message.obtain(mHandler, what, new ProgressModel(bytesRead, contentLength, done));
        mHandler.sendMessage(message);
    }

    public abstract void onUIProgress(long bytesRead, long contentLength, boolean done);

    public void onUIStart(long bytesRead, long contentLength, boolean done) {
    }

    public void onUIFinish(long bytesRead, long contentLength, boolean done) {
    }
}
