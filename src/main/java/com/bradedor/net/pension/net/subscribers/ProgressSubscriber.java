/*
 * Subscriber that ties a loading dialog to one request's lifetime: onStart shows it, onCompleted
 * or onError dismisses it, and cancelling the dialog unsubscribes, which stops any further
 * delivery. Errors are turned into display text before they reach the listener: the server message
 * for ApiException, a network notice for IOException and a generic text for anything else. The
 * listener may be null; then results and errors are dropped, but the dialog still closes.
 */
package com.bradedor.net.pension.net.subscribers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bradedor.net.R;
import com.bradedor.net.pension.net.exception.ApiException;
import com.bradedor.net.pension.net.progress.ProgressCancelListener;

import java.io.IOException;

import rx.Subscriber;

/**
 * 请求期间显示加载框（取消加载框即取消请求），结果交给 SubscriberOnNextListener：
 * 成功回调 onNext，失败回调 onError(提示文字)。
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    private SubscriberOnNextListener<T> mSubscriberOnNextListener;
    private Context context;
    /** 加载框文字的字符串资源，-1 为不显示文字。 */
    private int msgResId;
    private Dialog dialog;

    public ProgressSubscriber(SubscriberOnNextListener<T> mSubscriberOnNextListener, Context context, int msgResId) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        this.msgResId = msgResId;
    }

    /**
     * Builds the dialog lazily and reuses it while the reference exists; the isShowing check keeps
     * a repeated call from showing it twice.
     */
    private void showProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setContentView(R.layout.dialog_loading);
            TextView text = dialog.findViewById(R.id.loading_text);
            if (msgResId == -1) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(msgResId);
            }
            // Back press cancels the dialog, but an outside tap does not, so only a deliberate
            // back press cancels the request.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onCancelProgress();
                }
            });
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the reference means the next show builds a fresh dialog instead of reusing
            // a dismissed one.
            dialog = null;
        }
    }

    /**
     * RxJava calls onStart on the subscribing thread before any item arrives, so the subscription
     * must be made on the main thread for the dialog to show.
     */
    @Override
    public void onStart() {
        showProgressDialog();
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        if (mSubscriberOnNextListener == null) {
            return;
        }
        if (e instanceof ApiException) {
            mSubscriberOnNextListener.onError(e.getMessage());
        } else if (e instanceof IOException) {
            mSubscriberOnNextListener.onError("网络中断，请检查您的网络状态");
        } else {
            mSubscriberOnNextListener.onError("加载失败");
        }
    }

    @Override
    public void onNext(T t) {
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onNext(t);
        }
    }

    @Override
    public void onCancelProgress() {
        dismissProgressDialog();
        // The guard skips unsubscribing when the subscription has already ended.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
