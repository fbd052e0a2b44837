/*
 * Logs a failed model build under one fixed tag, with the class name and the throwable that caused
 * it.
 */
package cn.obdara.util;

import cn.obdara.App;

import org.json.JSONObject;

public class BuildModelDebugUtil {

	private static final String TAG = "Build model occur error";

	public static void Debug(Class<?> c, JSONObject jo, Throwable cause) {
		App.Logger.e(TAG, c.getName(), cause);
	}

}
