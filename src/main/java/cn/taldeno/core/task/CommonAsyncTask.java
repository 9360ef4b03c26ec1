package cn.taldeno.core.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.http.exception.HttpApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.view.LoadingDialog;

/**
 * Runs onDoInBackground off the main thread and hands its value to onAfterDoInBackground on the main
 * thread. A thrown exception is shown as a toast and the value is then null. Built with a message
 * resource, the task shows a loading dialog with that text while it runs.
 */
public abstract class CommonAsyncTask<T> extends AsyncTask<Void, Void, T> {

	protected Context context;
	protected BaseApplication mApplication;

	private int loadingMsg;
	private LoadingDialog loadingDialog;
	private Exception error;

	public CommonAsyncTask(Context context) {
		this.context = context;
		Context app = context.getApplicationContext();
		if (app instanceof BaseApplication) {
			mApplication = (BaseApplication) app;
		}
	}

	public CommonAsyncTask(Context context, int loadingMsg) {
		this(context);
		this.loadingMsg = loadingMsg;
	}

	public abstract T onDoInBackground() throws NetworkUnavailableException, HttpApiException, HttpParseException;

	public abstract void onAfterDoInBackground(T result);

	@Override
	protected void onPreExecute() {
		if (loadingMsg != 0 && context instanceof Activity && !((Activity) context).isFinishing()) {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setMessage(loadingMsg);
			loadingDialog.show();
		}
	}

	@Override
	protected T doInBackground(Void... params) {
		try {
			return onDoInBackground();
		} catch (NetworkUnavailableException e) {
			error = e;
		} catch (HttpApiException e) {
			error = e;
		} catch (HttpParseException e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		dismissLoading();
		if (error != null && context != null && !TextUtils.isEmpty(error.getMessage())) {
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
		onAfterDoInBackground(result);
	}

	@Override
	protected void onCancelled() {
		dismissLoading();
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
