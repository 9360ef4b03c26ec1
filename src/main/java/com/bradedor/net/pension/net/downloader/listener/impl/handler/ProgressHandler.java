/*
 * Delivers download progress events to a UI listener on the main thread. A sender posts a Message
 * whose what is UPDATE, START or FINISH and whose obj is a ProgressModel. handleMessage unpacks
 * the model's byte counts and done flag and passes them, with the listener, to the matching
 * abstract method that a subclass implements. Because the listener is held weakly, a message that
 * arrives after the listener has been collected is dropped without any callback.
 */
package com.bradedor.net.pension.net.downloader.listener.impl.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradedor.net.pension.net.downloader.listener.impl.UIProgressListener;
import com.bradedor.net.pension.net.downloader.listener.impl.model.ProgressModel;

import java.lang.ref.WeakReference;

/**
 * UI Handler
 */
public abstract class ProgressHandler extends Handler {
    public static final int UPDATE = 0x01;
    public static final int START = 0x02;
    public static final int FINISH = 0x03;
    /**
     * Weak, so that a pending message does not keep the listener, or anything it references, from
     * being collected.
     */
    private final WeakReference<UIProgressListener> mUIProgressListenerWeakReference;

    public ProgressHandler(UIProgressListener uiProgressListener) {
        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        mUIProgressListenerWeakReference = new WeakReference<>(uiProgressListener);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE:
                UIProgressListener updateListener = mUIProgressListenerWeakReference.get();
                if (updateListener != null) {
                    // For these three codes obj must be a ProgressModel. Anything else throws
                    // ClassCastException here, and a null obj throws when its getters are called.
                    ProgressModel updateModel = (ProgressModel) msg.obj;
                    progress(updateListener, updateModel.getCurrentBytes(), updateModel.getContentLength(), updateModel.isDone());
                }

                break;
            case START:
                UIProgressListener startListener = mUIProgressListenerWeakReference.get();
                if (startListener != null) {
                    ProgressModel startModel = (ProgressModel) msg.obj;
                    start(startListener, startModel.getCurrentBytes(), startModel.getContentLength(), startModel.isDone());
                }
                break;
            case FINISH:
                UIProgressListener finishListener = mUIProgressListenerWeakReference.get();
                if (finishListener != null) {
                    ProgressModel finishModel = (ProgressModel) msg.obj;
                    finish(finishListener, finishModel.getCurrentBytes(), finishModel.getContentLength(), finishModel.isDone());
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    public abstract void progress(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done);

    public abstract void start(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done);

    public abstract void finish(UIProgressListener uiProgressListener, long currentBytes, long contentLength, boolean done);
}
