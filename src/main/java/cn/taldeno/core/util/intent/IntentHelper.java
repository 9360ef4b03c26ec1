package cn.taldeno.core.util.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import cn.taldeno.core.constant.CorePreferences;

import java.io.File;
import java.util.Locale;

public class IntentHelper {

	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * Opens the file in the app the system picks for its type (the installer for an apk). The file
	 * is handed on through the app's FileProvider ("<package>.fileprovider"), whose paths must
	 * cover it.
	 */
	public static void openFileByType(Context context, File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = "apk".equals(ext) ? APK_TYPE : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = "*/*";
		}
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		} catch (IllegalArgumentException e) {
			// the provider's paths do not cover the file
			CorePreferences.ERROR(e);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CorePreferences.ERROR(e);
		}
	}
}
