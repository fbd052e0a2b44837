/*
 * Shows a new-version notice as a full-screen translucent overlay added straight to the
 * WindowManager through the application context, so it belongs to no activity. The version text
 * scrolls inside its view; either button removes the overlay, and the download button then calls
 * onDownloadApk, which a subclass supplies to start the download.
 */
package cn.obdara.util.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;

public abstract class NewVersionHelper {
	
	public void promptNewVersion(String newVersionInfo) {
		final WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		final View windowView = View.inflate(App.getAppContext(), R.layout.prompt_update_app_view, null);
		TextView tvNewVerInfo = (TextView) windowView.findViewById(R.id.tv_new_ver_info);
		tvNewVerInfo.setText(newVersionInfo);
		tvNewVerInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		windowView.findViewById(R.id.tv_remind_me_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wm != null && windowView != null)
					wm.removeView(windowView);
			}
		});
		windowView.findViewById(R.id.tv_download_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wm != null && windowView != null)
					wm.removeView(windowView);
				// Called after the overlay is removed, so nothing from this helper stays on screen
				// while the subclass works.
				onDownloadApk();
			}
		});
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		// A system alert window floats over whatever app is in front; on Android this type needs
		// the SYSTEM_ALERT_WINDOW permission, and addView throws without it.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.format = PixelFormat.TRANSLUCENT;
		wm.addView(windowView, lp);
	}
	
	/**
	 * Hook a subclass fills in to start fetching the new package when the user chooses download.
	 */
	protected abstract void onDownloadApk();
}
