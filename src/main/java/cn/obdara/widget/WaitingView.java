/*
 * Holds two children, a loading widget and an alert widget, and shows exactly one of them while
 * visible. show and hideAfterAlert each pick one child. The alert path schedules mHideRunnable to
 * hide the whole overlay after ALERT_DURATION. show cancels that pending hide, so a new loading
 * state is not closed by an earlier alert's timer.
 */
package cn.obdara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.obdara.R;

/**
 * Loading overlay (id waiting_view in a layout, or the layout waiting_view included): while shown it
 * covers the screen and takes its touches; it can flash a success or failure icon before hiding.
 */
public class WaitingView extends FrameLayout {
	/**
	 * Milliseconds the success or failure icon stays before the overlay hides.
	 */
	private static final int ALERT_DURATION = 1000;

	private View mLoadingWidget;
	private View mAlertWidget;

	public WaitingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingWidget = inflate(context, R.layout.waiting_view_loading_widget, null);
		mAlertWidget = inflate(context, R.layout.waiting_view_alert_widget, null);
		addView(mLoadingWidget);
		addView(mAlertWidget);
		setClickable(true);
		setVisibility(GONE);
	}

	public void show() {
		removeCallbacks(mHideRunnable);
		mAlertWidget.setVisibility(GONE);
		mLoadingWidget.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public boolean isShowing() {
		// Also true while an alert icon is showing, until the delayed hide runs.
		return getVisibility() == VISIBLE;
	}

	public void hideAfterOperateSuccess() {
		hideAfterAlert(R.drawable.alert_success_icon);
	}

	public void hideAfterOperateFailure() {
		hideAfterAlert(R.drawable.alert_failed_icon);
	}

	private void hideAfterAlert(int iconRes) {
		((ImageView) mAlertWidget.findViewById(R.id.iv_alert_result)).setImageResource(iconRes);
		mLoadingWidget.setVisibility(GONE);
		mAlertWidget.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
		// Calling again before this fires queues a second hide; the first still runs one second
		// after its own call.
		postDelayed(mHideRunnable, ALERT_DURATION);
	}

	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
}
