package cn.zytec.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.obdara.R;

/**
 * Starts activities with the default slide-in transition (right_to_left, old screen stays).
 * The transition is applied only when anim is true and the Context is an Activity.
 */
public class ActivityUtil {

	public static void startActivity(Context context, Intent intent) {
		startActivity(context, intent, true);
	}

	public static void startActivity(Context context, Intent intent, boolean anim) {
		context.startActivity(intent);
		overrideTransition(context, anim);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		startActivityForResult(activity, intent, requestCode, true);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode, boolean anim) {
		activity.startActivityForResult(intent, requestCode);
		overrideTransition(activity, anim);
	}

	private static void overrideTransition(Context context, boolean anim) {
		if (anim && context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.right_to_left, R.anim.none);
		}
	}
}
