/*
 * Tells whether a package is installed: a successful package-info lookup means yes, and
 * name-not-found means no.
 */
package cn.taldeno.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {

	public static boolean isInstalledApp(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
