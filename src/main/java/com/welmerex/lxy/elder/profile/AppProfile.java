/*
 * Holds app-wide settings. It switches push on and off through JPushHelper, stores boolean flags
 * in preferences, and caches AppConfig and ModuleConfig in static fields that are mirrored to
 * preferences as objects. It also keeps a keyword search history for each search type in
 * CacheDBService, holding at most five entries. instance(context) must run before isFirstFBS or
 * setIsFirstFBS, because it creates the static sharedPrefsUtil.
 */
package com.welmerex.lxy.elder.profile;

import android.content.Context;

import cn.taldeno.core.reflect.ReflectException;
import cn.taldeno.core.util.store.CacheDBService;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.bradedor.net.pension.net.model.AppConfig;
import com.bradedor.net.pension.net.model.ModuleConfig;
import com.welmerex.lxy.elder.jpush.JPushHelper;
import com.welmerex.lxy.elder.module.KeyItemArray;
import com.welmerex.lxy.elder.tool.PreferenceUtil;
import com.google.gson.JsonParseException;

import java.util.List;

public class AppProfile {

	private static AppProfile instance;

	public static final String APP_CONFIG = "app_config";
	public static final String KEY_MODULE = "key_module";//moudle配置
	
	/**
	 * Start as empty objects; the getters reload from preferences whenever the field is null or
	 * its getData() is null.
	 */
	private static ModuleConfig config =new ModuleConfig();
	private static AppConfig appConfig = new AppConfig();

	protected static SharedPreferencesUtil sharedPrefsUtil;

	private Context context;

	private final String PREFERENCE_PRE_LOADING_COUSTOM = "pre_loading_coustom";
	private final String SPLIT_CHAR="_";
	public static final String KEY_MOMENT_FAMILY_VISIBLE="moment_family_visible";

	public static final String KEY_APICACHE = "apicache_";

	public AppProfile(Context context) {
		this.context = context;
	}

	/**
	 * The first context is kept for the lifetime of the singleton; later contexts are ignored.
	 */
	public static AppProfile instance(Context context) {
		if (instance == null) {
			instance = new AppProfile(context);
			sharedPrefsUtil = new SharedPreferencesUtil(context);
		}
		return instance;
	}

	public void enablePush(boolean enable) {
		if (enable) {
			JPushHelper.getInstance(context).enablePush();
		} else {
			JPushHelper.getInstance(context).stopPush();
		}
	}

	public void enablePushNotification(boolean enable) {
		PreferenceUtil.getInstance(context).putBoolean("KEY_ENABLE_PUSH_NOTIFICATION", enable);
	}

	public boolean isEnablePushNotification() {
		return PreferenceUtil.getInstance(context).getBoolean("KEY_ENABLE_PUSH_NOTIFICATION", true);
	}

	public void enableFamilyVisible(boolean enable) {
		PreferenceUtil.getInstance(context).putBoolean(KEY_MOMENT_FAMILY_VISIBLE, enable);
	}

	public boolean isEnableFamilyVisible() {
		return PreferenceUtil.getInstance(context).getBoolean(KEY_MOMENT_FAMILY_VISIBLE, true);
	}

	public void setPreLoadingImage(String info) {
		// The key carries the KEY_APICACHE prefix, so clearPrefsCache removes it together with
		// other cached entries.
		PreferenceUtil.getInstance(context).putString(KEY_APICACHE+PREFERENCE_PRE_LOADING_COUSTOM, info);
	}

	public void clearPrefsCache() {
		// Removes every preference key that contains "apicache_", then clears the separate
		// database cache.
		PreferenceUtil.getInstance(context).cleanContain(KEY_APICACHE);
		CacheDBService.getInstance(context.getApplicationContext()).clearCache();
	}

	public String getKeyWordsSearch(String search_type){
		// KEY_APICACHE already ends in "_", so search_type "elder" gives
		// "apicache__elder_keysearch" with a double underscore.
		String key=KEY_APICACHE+SPLIT_CHAR+search_type+SPLIT_CHAR;
		return key+PREFERENCE_KEYSEARCH_HISTORY;
	}

	public void cleanKeySearchHistory(String search_type){
		CacheDBService.getInstance(context).deleteCache(getKeyWordsSearch(search_type));
	}

	public boolean hasKeyHistory(KeyItemArray history, String search_type){
		return CacheDBService.getInstance(context).hasListItem(getKeyWordsSearch(search_type), history);
	}

	public void delKeyHistory(KeyItemArray history, String search_type){
		CacheDBService.getInstance(context).removeListItem(getKeyWordsSearch(search_type), history);
	}

	public List<KeyItemArray> getKeySearchHistory(String search_type) throws ReflectException{
		return CacheDBService.getInstance(context).getListWithCast(new KeyItemArray(), getKeyWordsSearch(search_type));
	}

	public void addKeySearchHistory(KeyItemArray history,String search_type){
		// Removing an existing equal entry before appending moves a repeated search to the end
		// instead of storing it twice.
		if(hasKeyHistory(history, search_type)){
			delKeyHistory(history, search_type);
		}
		List<KeyItemArray> histories= CacheDBService.getInstance(context).getListWithCast(new KeyItemArray(), getKeyWordsSearch(search_type));
		//默认5次
		if(histories.size()>=5){
			CacheDBService.getInstance(context).removeListItem(getKeyWordsSearch(search_type), histories.get(0));
		}
		CacheDBService.getInstance(context).addListItem(getKeyWordsSearch(search_type), history);
	}
	

	private final String PREFERENCE_KEYSEARCH_HISTORY = "keysearch";
	private static final String KEY_FIRST_USE_FBS = "KEY_FIRST_USE_FBS";

	public void setIsFirstFBS(boolean first) {
		sharedPrefsUtil.putBoolean(KEY_FIRST_USE_FBS, first);
	}

	public boolean isFirstFBS() {
		return sharedPrefsUtil.getBoolean(KEY_FIRST_USE_FBS, true);
	}

	public void setAppConfig(AppConfig appConfigAtr) {
		if (appConfigAtr != null) {
			PreferenceUtil.getInstance(context)
					.putObject(APP_CONFIG, appConfigAtr);
		}
		// A null argument clears only the static field; the stored copy stays, so the next
		// getAppConfig reads it back.
		appConfig = appConfigAtr;
	}

	public AppConfig getAppConfig() {

		// If reading the stored object throws, the exception is printed and the current field
		// value, possibly null, is returned.
		if (appConfig == null || appConfig.getData() == null) {
			try {
				appConfig = (AppConfig) PreferenceUtil.getInstance(context)
						.getObject(APP_CONFIG, AppConfig.class);
			} catch(JsonParseException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

		return appConfig;
	}

	public void setModuleConfig(ModuleConfig mConfig) {
		if (mConfig != null) {
			PreferenceUtil.getInstance(context)
					.putObject(KEY_MODULE, mConfig);
		}
		config = mConfig;

	}

	public ModuleConfig getModuleConfig() {
		// Same reload rule as getAppConfig, using the KEY_MODULE preference.
		if (config == null || config.getData() == null) {
			try {
				config = (ModuleConfig) PreferenceUtil.getInstance(context)
						.getObject(KEY_MODULE, ModuleConfig.class);
			}catch(JsonParseException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return config;
	}



}
