package cn.zytec.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

	public static void hideSoftKeyboard(View view) {
		getManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(View view) {
		view.requestFocus();
		getManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Keeps the keyboard shown whenever the activity's window has focus.
	 */
	public static void setSoftInputAlwaysVisiable(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private static InputMethodManager getManager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
