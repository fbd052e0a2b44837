/*
 * Puts the header, body views and footer in one vertical LinearLayout, the scroll view's single
 * child, and shows a pull by changing the header's or footer's layout height.
 * onInterceptTouchEvent claims a vertical drag that starts at the top or bottom. onTouchEvent then
 * grows or shrinks the header or footer by half the finger's movement. On release the view enters
 * refreshing or loading, or springs back. mStatus blocks any new pull while it is not normal.
 */
package cn.obdara.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obdara.R;

/**
 * ScrollView holding one body view, with pull-down-to-refresh at the top and pull-up-to-load-more
 * at the bottom. The listener's work ends with setStatusToNormal().
 */
public class PullScrollView extends ScrollView {
	/**
	 * Only NORMAL lets a drag resize the header or footer or start a new pull.
	 */
	private static final int STATUS_NORMAL = 0;
	private static final int STATUS_REFRESHING = 1;
	private static final int STATUS_LOADING = 2;
	/** Finger movement is halved while the header or footer is pulled. */
	private static final float OFFSET_RADIO = 2f;

	private LinearLayout mContent;
	private View mHeader;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private View mFooter;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	/**
	 * Full heights from dimension resources; pulling to or past them arms the action that runs on
	 * release.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mTouchSlop;

	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadMoreEnable = true;
	private int mStatus = STATUS_NORMAL;
	/**
	 * Raw screen Y of the last DOWN, used only to decide interception.
	 */
	private float mDownY;
	/**
	 * -1 means no drag is being tracked; it is reset on up or cancel.
	 */
	private float mLastY = -1;
	private OnPullListener mOnPullListener;

	public PullScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_scroll_view_header_height);
		mFooterHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_scroll_view_footer_height);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_scroll_view_header, mContent, false);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mFooter = inflater.inflate(R.layout.pull_scroll_view_footer, mContent, false);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooter.findViewById(R.id.pull_to_load_text);
		mContent.addView(mHeader);
		mContent.addView(mFooter);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts with the header and footer at zero height, so only the body shows.
		setStatusToNormal();
	}

	/** Puts the body between the header and the footer. */
	public void addBodyView(View body) {
		// childCount - 1 is the footer's index, so the body goes just before it. With [header,
		// footer] the body lands at 1, and each later body goes after the earlier ones.
		mContent.addView(body, mContent.getChildCount() - 1);
	}

	public void setOnPullListener(OnPullListener l) {
		mOnPullListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadMoreEnable(boolean enable) {
		mPullLoadMoreEnable = enable;
	}

	/** Shows the refreshing header and calls the listener's refresh(). */
	public void refresh() {
		mStatus = STATUS_REFRESHING;
		setHeight(mHeader, mHeaderHeight);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		// Scrolls to the top so the refreshing header is in view even when refresh is called from
		// code.
		scrollTo(0, 0);
		if (mOnPullListener != null) {
			mOnPullListener.refresh();
		}
	}

	/** Shows the loading footer and calls the listener's loadMore(). */
	public void loadMore() {
		mStatus = STATUS_LOADING;
		setHeight(mFooter, mFooterHeight);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.xlistview_header_hint_loading);
		if (mOnPullListener != null) {
			mOnPullListener.loadMore();
		}
	}

	/** Ends a refresh or load: header and footer hide again. */
	public void setStatusToNormal() {
		mStatus = STATUS_NORMAL;
		setHeight(mHeader, 0);
		setHeight(mFooter, 0);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(0);
		mHeaderProgress.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeight(View v, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		// Clamps negative heights to 0, so pushing a 10 px header back by 15 px closes it.
		lp.height = Math.max(height, 0);
		v.setLayoutParams(lp);
	}

	private boolean atTop() {
		return getScrollY() <= 0;
	}

	private boolean atBottom() {
		// When the content is shorter than the view the right side is negative, so the view always
		// counts as at the bottom.
		return getScrollY() >= mContent.getHeight() - getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes over a vertical drag that starts a pull, even when the body's views got the DOWN.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mStatus == STATUS_NORMAL) {
			// Measured from the DOWN, so the finger must travel more than the touch slop. Downward
			// at the top starts a refresh pull; upward at the bottom starts a load pull.
			float dy = ev.getRawY() - mDownY;
			if ((dy > mTouchSlop && mPullRefreshEnable && atTop()) || (dy < -mTouchSlop && mPullLoadMoreEnable && atBottom())) {
				// Seeds the move baseline so the first handled move is measured from here and not
				// from the DOWN.
				mLastY = ev.getRawY();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers drags whose DOWN went to a child, so the first event seen here sets the baseline.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				// Halved, so a 40 px finger move changes the header by 20 px. The int casts below
				// truncate, so a raw move under 2 px changes nothing.
				float dy = (ev.getRawY() - mLastY) / OFFSET_RADIO;
				mLastY = ev.getRawY();
				// While refreshing or loading, a drag just scrolls, and the header and footer stay
				// at their full heights.
				if (mStatus != STATUS_NORMAL) {
					break;
				}
				int headerShown = mHeader.getLayoutParams().height;
				int footerShown = mFooter.getLayoutParams().height;
				// headerShown > 0 keeps an open header following the finger back up until it
				// closes, instead of scrolling the content.
				if (mPullRefreshEnable && atTop() && (headerShown > 0 || dy > 0)) {
					setHeight(mHeader, headerShown + (int) dy);
					// The arrow points up once a release would refresh.
					mHeaderArrow.setRotation(headerShown + dy >= mHeaderHeight ? 180 : 0);
					// Returning true skips the scroll view's own handling, so the content stays
					// still while the header is pulled.
					return true;
				}
				if (mPullLoadMoreEnable && atBottom() && (footerShown > 0 || dy < 0)) {
					// An upward move gives a negative dy, so subtracting it grows the footer.
					setHeight(mFooter, footerShown - (int) dy);
					mFooterText.setText(footerShown - dy >= mFooterHeight ? R.string.xlistview_footer_hint_ready
							: R.string.xlistview_footer_hint_normal);
					return true;
				}
				break;

			default: // UP or CANCEL
				mLastY = -1;
				if (mStatus == STATUS_NORMAL) {
					// The header is checked first. A release short of the full height only closes
					// what is showing.
					if (mHeader.getLayoutParams().height >= mHeaderHeight) {
						refresh();
					} else if (mFooter.getLayoutParams().height >= mFooterHeight) {
						loadMore();
					} else if (mHeader.getLayoutParams().height > 0 || mFooter.getLayoutParams().height > 0) {
						// Skipped when nothing is pulled, so a plain scroll does not reset the
						// arrow or the footer text.
						setStatusToNormal();
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps a pulled or loading footer in sight at the bottom.
		if (mFooter.getLayoutParams().height > 0) {
			// Scrolls to the new maximum, because a taller footer makes the content taller while
			// the scroll position stays where it was.
			scrollTo(0, mContent.getHeight() - getHeight());
		}
	}

	/**
	 * Both callbacks run on whatever thread calls refresh or loadMore, which for a pull is the UI
	 * thread during the touch up.
	 */
	public interface OnPullListener {
		void refresh();

		void loadMore();
	}
}
