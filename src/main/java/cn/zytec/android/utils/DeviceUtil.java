package cn.zytec.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

	/**
	 * The versionName of this app's package, or "" if it cannot be read.
	 */
	public static String getVesionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
