/*
 * setState switches the footer between the two states: for STATE_LOADING it shows the progress bar
 * and the loading text, and for any other value the tap hint; XListView drives both the state and
 * the visibility.
 */
package cn.obdara.ui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obdara.R;

/**
 * Load-more footer of XListView: a hint to tap, or a spinner while loading.
 */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	/**
	 * Any value other than 2 counts as normal.
	 */
	public static final int STATE_LOADING = 2;

	private ProgressBar mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		// The loading text is the header's string, so both ends of the list say the same thing.
		mHintView.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_footer_hint_normal);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ListView still lays out a GONE footer at its measured height; a hidden footer takes no room.
		if (getVisibility() == View.GONE) {
			setMeasuredDimension(0, 0);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
