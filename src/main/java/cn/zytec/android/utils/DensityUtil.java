package cn.zytec.android.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * Converts dp to pixels for the device's screen density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
