/*
 * Base Android application that builds the shared services in onCreate: crash handler,
 * preferences, a disk cache, app version, screen metrics, map SDK and action tags. It then hands
 * over to the subclass through onAppCreate. Boolean settings for images, first use, first use of
 * the current version and push notifications are stored in preferences and default to true when
 * unset. Push records and notice records are kept through CacheDBService. Push records are matched
 * by id plus the city from getCityName, while notices are matched by id alone. Each add method
 * deletes any matching record before inserting, so re-adding an id replaces its earlier record.
 */
package cn.taldeno.core.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.bean.NoticeData;
import cn.taldeno.core.bean.NotificationData;
import cn.taldeno.core.bean.NotificationDataRec;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.error.CrashHandler;
import cn.taldeno.core.reflect.ReflectException;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.PackageUtil;
import cn.taldeno.core.util.store.BaseDiskCache;
import cn.taldeno.core.util.store.CacheDBService;
import cn.taldeno.core.util.store.DiskCache;
import cn.taldeno.core.util.store.NullDiskCache;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public abstract class BaseApplication extends Application {

	public static final String RESTART_APP = "RESTART_APP";
	/**
	 * Core preference singleton set first in onCreate. Its configured app tag places the
	 * external-storage disk cache and is passed to ActionTag.initTags.
	 */
	public CorePreferences AppCore;
	private String deviceId;
	private String version;
	private int screenWidth, screenHeight;
	protected Location location;
	/**
	 * After onCreate this holds either a BaseDiskCache that reported itself available or a
	 * NullDiskCache, so it is not null once startup has run.
	 */
	protected DiskCache diskcache;

	protected SharedPreferencesUtil sharedPrefsUtil;
	private SharedPreferences mPrefs;

	protected float density;
	protected DisplayMetrics metrics; // 手机屏幕大小描述类

	private final String KEY_ENABLE_IMG = "KEY_ENABLE_IMG";
	private final String KEY_FIRST_USE = "KEY_FIRST_USE";

	private final String KEY_ENABLE_PUSH_NOTIFICATION = "KEY_ENABLE_PUSH_NOTIFICATION";

	public final int CACHE_MAX_SIZE = 50; // 缓存的最大数量

	private static final String PREFERENCE_NOTIFICATION_DATA_REC = "notification_data_record_";

	private String notification_record_suffix = "";

	/**
	 * Starts at -1 and only setIS_RESTART_OF_MEM_LOW changes it, always to 0; nothing here sets it
	 * back.
	 */
	private int IS_RESTART_OF_MEM_LOW = -1;

	@Override
	public void onCreate() {
		// AppCore must be created before the disk cache and ActionTag, because both read its app
		// tag.
		super.onCreate();
		AppCore = CorePreferences.getInstance(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		sharedPrefsUtil = new SharedPreferencesUtil(this);
		mPrefs = sharedPrefsUtil.getSharedPreferences();
		// With external storage mounted the cache goes under the app tag location; otherwise it
		// falls back to the app's private cache directory.
		if (FileUtil.isSDCARDMounted()) {// 目录存在则取sd中自定义目录
			diskcache = new BaseDiskCache(AppCore.getCoreConfig().getAppTag(),
					"cache");
		} else {// 目录不存在取默认路径
			diskcache = new BaseDiskCache(getCacheDir().getPath(), "cache");
		}
		// If the chosen location cannot be used, a NullDiskCache takes its place so callers of
		// getDiskCache need no null check.
		if (!diskcache.available()) {
			diskcache = new NullDiskCache();
		}
		setVersion(PackageUtil.getVersion(this));
		initWindow();
		SDKInitializer.initialize(getApplicationContext());
		ActionTag.initTags(AppCore.getCoreConfig().getAppTag());
		// Called last, so subclass startup code can rely on every field above being initialized.
		onAppCreate();
	}

	protected abstract void onAppCreate();

	protected abstract void onAppDestroy();

	public abstract void onAppCancel();

	public CacheDBService getCacheService() {
		return CacheDBService.getInstance(this);
	}

	public String getDeviceId_2() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void initWindow() {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Width and height are raw pixel sizes of the default display; density is read separately
		// from the same display's metrics.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		setMetrics(dm);

		this.setDensity(dm.density); // 得到屏幕密度
	}

	public SharedPreferencesUtil getSharedPrefsUtil() {
		return sharedPrefsUtil;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public DiskCache getDiskCache() {
		return diskcache;
	}

	public SharedPreferences getSharedPreferences() {
		return mPrefs;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getDensity() {
		return density;
	}

	public DisplayMetrics getMetrics() {
		return metrics;
	}

	public void setMetrics(DisplayMetrics metrics) {
		this.metrics = metrics;
	}

	/**
	 * 清除全部文件 清除文件夹下缓存
	 */
	public void cleanAllFile() {
		try {
			FileUtil.delAllFile(CorePreferences.getAppTmpSDPath());
			FileUtil.delAllFile(CorePreferences.getAppDownloadSDPath());
			FileUtil.delAllFile(CorePreferences.getAppImageSDPath());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否启用图片
	 */
	public void enableImg(boolean enable) {
		sharedPrefsUtil.putBoolean(KEY_ENABLE_IMG, enable);
	}

	/**
	 * 是否启用图片
	 */
	public boolean isEnableImg() {
		// An unset key reads as true, so images are enabled until enableImg(false) is stored.
		return sharedPrefsUtil.getBoolean(KEY_ENABLE_IMG, true);
	}

	/**
	 * 是否第一次使用
	 */
	public void setIsFirst(boolean isFirst) {
		sharedPrefsUtil.putBoolean(KEY_FIRST_USE, isFirst);
	}

	/**
	 * 是否第一次使用
	 */
	public boolean isFirst() {
		return sharedPrefsUtil.getBoolean(KEY_FIRST_USE, true);
	}

	/**
	 * 当前版本是否第一次使用
	 */
	public void setIsFirstVersion(boolean isFirst) {
		String versionName = PackageUtil.getVersion(this);
		// The key is KEY_FIRST_USE followed by the version name, so version "2.1" uses
		// "KEY_FIRST_USE2.1". Each new version therefore reads true again until this is set to
		// false.
		sharedPrefsUtil.putBoolean(KEY_FIRST_USE + versionName, isFirst);
	}

	/**
	 * 当前版本是否第一次使用
	 */
	public boolean isFirstVersion() {
		String versionName = PackageUtil.getVersion(this);
		return sharedPrefsUtil.getBoolean(KEY_FIRST_USE + versionName, true);
	}

	/**
	 * 设置是否启用推送通知
	 */
	public void enablePushNotification(boolean enable) {
		sharedPrefsUtil.putBoolean(KEY_ENABLE_PUSH_NOTIFICATION, enable);
	}

	/**
	 * 获取是否启用推送通知
	 */
	public boolean isEnablePushNotification() {
		return sharedPrefsUtil.getBoolean(KEY_ENABLE_PUSH_NOTIFICATION, true);
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so onAppDestroy cannot be relied
		// on to run on devices.
		super.onTerminate();
		onAppDestroy();
	}

	public String getDigest() {
		return "";
	}

	public void setDigest(String digest) {

	}

	public int getIS_RESTART_OF_MEM_LOW() {
		return IS_RESTART_OF_MEM_LOW;
	}

	/**
	 * Takes no argument and can only move the flag from -1 to 0.
	 */
	public void setIS_RESTART_OF_MEM_LOW() {
		IS_RESTART_OF_MEM_LOW = 0;
	}

	/**
	 * The lookup uses the current city, so a record with the same id stored under another city
	 * counts as absent.
	 */
	public boolean hasNotificationDataRecRec(NotificationDataRec notification) {
		return getCacheService().getPushCache(notification.getId(),
				getCityName()) != null;
	}

	public boolean isNotificationAlreadyRead(NotificationDataRec notification) {
		return notification == null ? false
				: isNotificationAlreadyRead(notification.getId());
	}

	public boolean isNotificationAlreadyRead(String id) {
		return id == null ? false : getCacheService().isNotificationAlreadyRead(
				id, getCityName());
	}

	public void markNotificationIsAlreadyRead(NotificationDataRec notification) {
		if (notification != null) {
			// The in-memory flag is set as well, so the caller's object agrees with the stored
			// read state.
			notification.setAlreadyRead(1);
			markNotificationIsAlreadyRead(notification.getId());
		}
	}

	public void markNotificationIsAlreadyRead(String id) {
		if (id != null) {
			getCacheService().markNotificationIsAlreadyRead(id, getCityName());
		}
	}

	public void addNotificationDataRecRec(NotificationDataRec notification) {
		if (notification != null) {
			// The record's own city is overwritten with the current one before the lookup, so it
			// is stored under getCityName regardless of what it carried.
			notification.setCity(getCityName());
			if (hasNotificationDataRecRec(notification)) {
				removeNotificationDataRecRec(notification);
			}
			// The insert runs after any old row for this id and city has been removed.
			getCacheService().addPushCache(notification.getContentValues());
		}
	}

	public void addNotificationDataRecRec(NotificationData data) {
		if (data != null) {
			// The plain NotificationData is wrapped with the current city, and then follows the
			// same replace-then-insert steps as the other overload.
			NotificationDataRec dataRec = new NotificationDataRec(data,
					getCityName());
			if (hasNotificationDataRecRec(dataRec)) {
				removeNotificationDataRecRec(dataRec);
			}
			getCacheService().addPushCache(dataRec.getContentValues());
		}
	}

	public void removeNotificationDataRecRec(NotificationDataRec notification) {
		if (notification != null) {
			getCacheService().deletePushCache(notification.getId(),
					getCityName());
		}
	}

	private void addData() {
		for (int i = 1001; i < 1010; i++) {
			NotificationDataRec dataRec = new NotificationDataRec(i + "",
					"title", "message", "uri", 0, "nanjing");
			addNotificationDataRecRec(dataRec);
		}
	}

	public List<NotificationDataRec> queryNotificationDataRec()
			throws ReflectException {
		// 需要先删除，否则会有过期
		getCacheService().deleteOutOfDatePushCache();
		return getCacheService().getAllPushCache(getCityName());
	}

	/**
	 * 是否存在新未读的推送消息
	 */
	public boolean isExistNewPushNotification() {
		boolean hasUnread = false;
		// Expired push records are purged first, so only unexpired records from the current date
		// are checked.
		getCacheService().deleteOutOfDatePushCache();
		List<NotificationDataRec> list = getCacheService()
				.getCurrentDatePushCache(getCityName());
		// The loop stops at the first record whose read flag is 0. An empty list leaves the result
		// false.
		for (NotificationDataRec notificationDataRec : list) {
			if (notificationDataRec.getAlreadyRead() == 0) {
				hasUnread = true;
				break;
			}
		}
		return hasUnread;
	}

	public abstract Class getRestartClass();

	public abstract String getCityName();

	public void addNoticeDataRecRec(String id) {
		// A null or empty id is ignored. Notices are stored by id alone, with no city, unlike push
		// records.
		if (!TextUtils.isEmpty(id)) {
			if (hasNoticeDataRecRec(id))
				removeNoticeDataRecRec(id);
			getCacheService().addNoticeCache(id);
		}
	}

	public void removeNoticeDataRecRec(String id) {
		if (!TextUtils.isEmpty(id)) {
			getCacheService().deleteNoticeCache(id);
		}
	}

	public boolean hasNoticeDataRecRec(String id) {
		return getCacheService().getNoticeCache(id) != null;
	}

	public boolean isNoticeAlreadyRead(NoticeData notice) {
		// A null notice or null id answers false without querying the cache service.
		return notice == null ? false : isNoticeAlreadyRead(notice.getId());
	}

	public boolean isNoticeAlreadyRead(String id) {
		return id == null ? false : getCacheService().isNoticeAlreadyRead(id);
	}

	public void markNoticeIsAlreadyRead(String id) {
		if (id != null) {
			getCacheService().markNoticeIsAlreadyRead(id);
		}
	}
}
