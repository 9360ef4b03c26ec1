/*
 * Requests a verification code for one mobile number on a background thread, then runs a countdown
 * on a TextView so it cannot be tapped again until the time runs out. onDoInBackground calls the
 * application's HTTP API and copies the returned code and message into a CommonResultInfo.
 * onAfterDoInBackground then dismisses the progress dialog, shows a toast and, on result 1, starts
 * the inner TimeCount. TimeCount writes the remaining seconds into the same TextView and restores
 * it when it finishes. Cancelling the task dismisses the dialog and stops the timer.
 */
package com.welmerex.lxy.elder.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;

import com.bradedor.net.pension.net.model.BaseRoot;
import com.welmerex.lxy.elder.MyApplication;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;

public class SmsCodeTask extends CommonAsyncTask<CommonResultInfo> {

    /**
     * Countdown length in milliseconds. Only the seven-argument constructor changes it; the other
     * constructors keep 60000.
     */
    private long millisInFuture = 60000;// 总共60秒
    private String mobile;
    private CustomProgressDialog dialog;
    private TextView verifyTV;
    /**
     * Created only after a successful request and null until then, so the null checks on the
     * failure and cancel paths only act once a countdown has started.
     */
    private TimeCount time;

    public SmsCodeTask(Context context) {
        super(context);
    }

    public SmsCodeTask(Context context, int msg) {
        super(context, msg);
    }

    public SmsCodeTask(Context context, String mobile, CustomProgressDialog dialog, TextView verifyTV) {
        super(context);
        this.mobile = mobile;
        this.dialog = dialog;
        // The dialog is shown as soon as the task is built, before it runs, so dialog must be
        // non-null here. It is dismissed later by onAfterDoInBackground, the catch in
        // onDoInBackground or onCancelled.
        this.dialog.show();
        this.verifyTV = verifyTV;
    }

    public SmsCodeTask(Context context, String mobile, CustomProgressDialog dialog,
                       TextView verifyTV, TextView noticeLabel, TextView noticeText, long millisInFuture) {
        super(context);
        this.mobile = mobile;
        this.dialog = dialog;
        this.dialog.show();
        this.verifyTV = verifyTV;
        this.millisInFuture = millisInFuture;
    }

    @Override
    public void onAfterDoInBackground(CommonResultInfo commonResultInfo) {
        // A cancelled task returns without touching the dialog or views, because onCancelled has
        // already cleaned them up.
        if (isCancelled()) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (commonResultInfo != null) {
            // Result 1 is the only success value. Any other code shows the server message, or a
            // generic failure text when that message is empty.
            if (commonResultInfo.getResult() == 1) {
                time = new TimeCount(millisInFuture, 1000);// 构造CountDownTimer对象
                time.start();
                Toast.makeText(context, R.string.text_code_success, Toast.LENGTH_SHORT).show();
                // Clears the old label; the timer's ticks then fill it with the seconds left.
                verifyTV.setText("");
            } else {
                if (!TextUtils.isEmpty(commonResultInfo.getMsg())) {
                    Toast.makeText(context, commonResultInfo.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.text_code_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (commonResultInfo == null) {
                Toast.makeText(context, R.string.text_failue_work, Toast.LENGTH_SHORT).show();
            }
            if (time != null) {
                // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand to
                // put the retry text back and make the view clickable again.
                time.cancel();
                time.onFinish();
            }
        }
    }

    @Override
    public CommonResultInfo onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException {
        if (isCancelled()) {
            return null;
        }
        // A non-null object is returned even when the request fails. Null reaches
        // onAfterDoInBackground only from the cancellation check above.
        CommonResultInfo ret = new CommonResultInfo();
        try {
            // If the response is null, ret is returned without its fields set. If the call throws,
            // the exception is logged and swallowed after the dialog is dismissed. Either way this
            // method returns normally.
            BaseRoot result = ((MyApplication) mApplication).getOkHttpApi().getVerifyCode(mobile);
            if (result != null) {
                ret.setResult(result.getCode());
                ret.setMsg(result.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        return ret;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (time != null) {
            time.cancel();
            // This is the same manual onFinish as on the failure path: it restores the view before
            // the timer reference is dropped.
            time.onFinish();
            time = null;
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * An inner class, so onTick and onFinish can reach verifyTV and the task's context directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            verifyTV.setText(context.getResources().getString(R.string.text_register_getcode_retry));
            // Re-enables the taps that onTick blocked during the countdown.
            verifyTV.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            verifyTV.setClickable(false);
            // Integer division truncates, so 45300 ms left shows as 45秒.
            verifyTV.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
