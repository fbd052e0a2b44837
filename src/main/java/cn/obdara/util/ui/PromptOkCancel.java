/*
 * Each show call builds and shows a fresh AlertDialog from string resources, and its two buttons
 * call onOk and onCancel. The two-argument show uses R.string.ok and R.string.cancel as the button
 * labels.
 */
package cn.obdara.util.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.obdara.R;

/**
 * A confirmation dialog. Subclasses say what "ok" does; "cancel" does nothing unless onCancel is
 * overridden. Dismissing the dialog with Back calls neither.
 */
public abstract class PromptOkCancel {

	/**
	 * Used to build every dialog; an AlertDialog needs a context that can show windows, such as an
	 * Activity.
	 */
	private Context context;

	public PromptOkCancel(Context context) {
		this.context = context;
	}

	protected abstract void onOk();

	protected void onCancel() {
	}

	public void show(int titleRes, int msgRes) {
		show(titleRes, msgRes, R.string.ok, R.string.cancel);
	}

	public void show(int titleRes, int msgRes, int okTextRes, int cancelTextRes) {
		new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes)
				.setPositiveButton(okTextRes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOk();
					}
				}).setNegativeButton(cancelTextRes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancel();
					}
				}).create().show();
	}
}
