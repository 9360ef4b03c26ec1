/*
 * Reads device identity and connection state from system services. Both connectivity checks share
 * one lookup of the active network. The device id falls back to a value kept through
 * SharedPreferencesUtil.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import cn.taldeno.core.util.store.SharedPreferencesUtil;

import java.util.UUID;

public class DeviceUtil {

	private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

	/**
	 * The device's ANDROID_ID; where the system gives none, a random id made once and kept in the
	 * preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID takes the stored fallback; once it is written, later calls return
		// the same random UUID.
		if (TextUtils.isEmpty(id)) {
			SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);
			id = prefs.getString(KEY_DEVICE_ID, null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				prefs.putString(KEY_DEVICE_ID, id);
			}
		}
		return id;
	}

	public static boolean isNetConnect(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnect(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A connection over mobile data gives false here. A missing connectivity service or no
		// active network gives false for both checks.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
