/*
 * Wraps the default SharedPreferences of the application context with one getter and setter per
 * type. Each write opens its own editor and ends with apply, which updates the in-memory values at
 * once and saves to disk in the background.
 */
package cn.taldeno.core.util.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default preferences file.
 */
public class SharedPreferencesUtil {

	private SharedPreferences prefs;

	public SharedPreferencesUtil(Context context) {
		// Holding only the application context means this object does not keep an activity alive.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public SharedPreferences getSharedPreferences() {
		return prefs;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void clean(String key) {
		// After removal, reads of the key return the default passed to the getter.
		prefs.edit().remove(key).apply();
	}
}
