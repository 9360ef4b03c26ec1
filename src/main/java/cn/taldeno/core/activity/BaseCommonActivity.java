package cn.taldeno.core.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.view.LoadingDialog;

/**
 * Base of the app's activities. onCreate calls preparedCreate (set the content view), initView
 * (find views), then initData (load). Every such activity finishes on
 * ActionTag.INTENT_ACTION_LOGGED_OUT, which closes the app.
 */
public abstract class BaseCommonActivity extends FragmentActivity {

	private static final int REQUEST_PERMISSION = 0x100;

	protected BaseApplication mApplication;
	protected Activity thisInstance;

	private LoadingDialog loadingDialog;

	private final BroadcastReceiver loggedOutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisInstance = this;
		if (getApplication() instanceof BaseApplication) {
			mApplication = (BaseApplication) getApplication();
		}
		registerOwnReceiver(this, loggedOutReceiver, new IntentFilter(ActionTag.INTENT_ACTION_LOGGED_OUT));
		preparedCreate(savedInstanceState);
		initView();
		initData();
	}

	protected abstract void preparedCreate(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * Registers a receiver for the app's own broadcasts (not exported where the system asks).
	 */
	static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLoadingDialog(int resId) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setMessage(resId);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Asks for storage access when it is not granted yet (downloads go to external storage).
	 */
	public void checkPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION);
		}
	}

	/**
	 * The animation played when this activity finishes; null plays the system's.
	 */
	public AnimBean getFinishAnim() {
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		AnimBean anim = getFinishAnim();
		if (anim != null) {
			overridePendingTransition(anim.getEnterAnim(), anim.getExitAnim());
		}
	}

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		unregisterReceiver(loggedOutReceiver);
		super.onDestroy();
	}
}
