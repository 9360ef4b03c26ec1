/*
 * Builds one shared instance per package name, and building it sets the static app tag that every
 * SD path method reads. Until getInstance has run once, those paths use the default tag folder.
 * The log helpers are static and need no instance.
 */
package cn.taldeno.core.constant;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Framework configuration and logging. The app tag is the package name; it names the app's folder
 * on external storage and prefixes the framework's broadcast actions.
 */
public class CorePreferences {

	private static final String TAG = "CorePreferences";

	private static CorePreferences instance;
	/**
	 * The constructor overwrites this, so the static path methods follow whichever context last
	 * built the instance.
	 */
	private static String appTag = "cn.taldeno.core";

	private CoreConfig coreConfig;

	/**
	 * Holds the app tag.
	 */
	public static class CoreConfig {

		private String appTag;

		CoreConfig(String appTag) {
			this.appTag = appTag;
		}

		public String getAppTag() {
			return appTag;
		}
	}

	private CorePreferences(Context context) {
		appTag = context.getPackageName();
		coreConfig = new CoreConfig(appTag);
	}

	public static synchronized CorePreferences getInstance(Context context) {
		// A context from another package rebuilds the instance, which also moves the static tag
		// and so every path below.
		if (instance == null || !instance.coreConfig.getAppTag().equals(context.getPackageName())) {
			instance = new CorePreferences(context);
		}
		return instance;
	}

	public CoreConfig getCoreConfig() {
		return coreConfig;
	}

	private static String getAppSDPath() {
		return new File(Environment.getExternalStorageDirectory(), appTag).getPath();
	}

	public static String getAppTmpSDPath() {
		// With app tag T this gives <external storage>/T/tmp; the download and image paths differ
		// only in the last segment.
		return getAppSDPath() + File.separator + "tmp";
	}

	public static String getAppDownloadSDPath() {
		return getAppSDPath() + File.separator + "download";
	}

	public static String getAppImageSDPath() {
		return getAppSDPath() + File.separator + "image";
	}

	public static void ERROR(String message) {
		// String.valueOf turns a null message into the text "null" instead of throwing.
		Log.e(TAG, String.valueOf(message));
	}

	public static void ERROR(Throwable e) {
		// e itself must not be null; only its message is made null-proof.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void DEBUG(String message) {
		Log.d(TAG, String.valueOf(message));
	}
}
