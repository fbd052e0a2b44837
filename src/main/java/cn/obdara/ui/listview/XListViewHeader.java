/*
 * XListView reads and writes the height of mContainer, not of this view, through getVisiableHeight
 * and setVisiableHeight. This view only wraps the container, and setState switches the arrow,
 * spinner and hint among the three states.
 */
package cn.obdara.ui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obdara.R;

/**
 * Pull-to-refresh header of XListView. Only its bottom part shows while it is shorter than
 * xlistview_header_height.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private View mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;

	public XListViewHeader(Context context) {
		super(context);
		// attachToRoot is false so the container can be added below with its own height-0 layout
		// params.
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		// Starts hidden: height 0.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_prompt);
	}

	/** 0 normal (pull down), 1 ready (release to refresh), 2 refreshing. */
	public void setState(int state) {
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow points up when a release would refresh.
		mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
			case STATE_READY:
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
				break;
			case STATE_REFRESHING:
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
				break;
			default:
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
				break;
		}
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights, which an upward drag in XListView can produce, are clamped to 0.
		lp.height = Math.max(height, 0);
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height last set in the layout params, not the measured height, so the value
		// is exact even before the next layout pass.
		return mContainer.getLayoutParams().height;
	}
}
