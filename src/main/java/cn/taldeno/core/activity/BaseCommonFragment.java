package cn.taldeno.core.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.taldeno.core.application.BaseApplication;

/**
 * Base of the app's fragments. Each view creation calls preparedCreate (gives the layout), inflates
 * it, then calls initView and initData; findViewById looks in that layout.
 */
public abstract class BaseCommonFragment extends Fragment {

	protected BaseApplication mApplication;
	protected Activity thisInstance;

	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		thisInstance = activity;
		if (activity.getApplication() instanceof BaseApplication) {
			mApplication = (BaseApplication) activity.getApplication();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = preparedCreate(savedInstanceState);
		rootView = inflater.inflate(layout, container, false);
		initView();
		initData();
		return rootView;
	}

	protected abstract int preparedCreate(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void initData();

	public View findViewById(int id) {
		return rootView == null ? null : rootView.findViewById(id);
	}

	public void showToast(int resId) {
		if (thisInstance != null) {
			Toast.makeText(thisInstance, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(String text) {
		if (thisInstance != null) {
			Toast.makeText(thisInstance, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** Registers on the host activity, for the app's own broadcasts. */
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		BaseCommonActivity.registerOwnReceiver(thisInstance, receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			thisInstance.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered (no view was created)
		}
	}
}
