package com.welmerex.lxy.elder.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's preferences: typed values and Gson-stored objects. It works on the same file as the
 * framework's SharedPreferencesUtil, so a flag written here (e.g. KEY_ENABLE_PUSH_NOTIFICATION) is
 * the one BaseApplication reads.
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;

    private final Context appContext;

    private final SharedPreferences prefs;

    private final Gson gson = new Gson();

    private PreferenceUtil(Context context) {
        appContext = context.getApplicationContext();
        prefs = new SharedPreferencesUtil(appContext).getSharedPreferences();
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Stores the object as JSON.
     */
    public void putObject(String key, Object value) {
        putString(key, value == null ? null : gson.toJson(value));
    }

    /**
     * Reads an object stored by putObject; null when none is stored. Bad JSON throws
     * JsonParseException.
     */
    public Object getObject(String key, Class<?> cls) {
        String json = prefs.getString(key, null);
        return json == null ? null : gson.fromJson(json, cls);
    }

    /**
     * Removes every key that contains the given text.
     */
    public void cleanContain(String part) {
        List<String> keys = new ArrayList<String>();
        for (String key : prefs.getAll().keySet()) {
            if (key.contains(part)) {
                keys.add(key);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
