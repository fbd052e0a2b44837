/*
 * onTouchEvent grows the header by the damped finger movement. On release it either starts a
 * refresh at the header's standard height or collapses the header. The scroll callbacks start a
 * load-more once the list is scrolled to its end. mPullRefreshing and mPullLoading keep the two
 * operations apart: neither starts while the other runs, and each stays set until the owner calls
 * stopRefresh or stopLoadMore after IXListViewListener's onRefresh or onLoadMore.
 */
package cn.obdara.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.obdara.R;

/**
 * ListView with pull-down-to-refresh (header) and load-more (footer). Load-more runs whenever the
 * footer is visible and either scrolled into view or tapped; subclasses show or hide the footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** Finger movement is damped by this factor while the header is pulled. */
	private static final float OFFSET_RADIO = 1.8f;

	protected XListViewHeader mHeaderView;
	protected XListViewFooter mFooterView;
	protected boolean mPullRefreshing;
	protected boolean mPullLoading;

	private IXListViewListener mListViewListener;
	private int mHeaderViewHeight;
	/**
	 * -1 means no gesture is being tracked; UP and CANCEL set it back.
	 */
	private float mLastY = -1;
	/**
	 * Starts idle, so onScroll calls caused by layout, before the user ever scrolls, never trigger
	 * load-more.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// The list has one scroll listener slot, and this class fills it itself; onScroll below
		// depends on it.
		super.setOnScrollListener(this);
		mHeaderViewHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);

		mHeaderView = new XListViewHeader(context);
		// Both extra views are added here, before any adapter, so the header is always position 0
		// and the footer the last position; false makes them unselectable.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		addFooterView(mFooterView, null, false);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// Collapses the header at once, with no animation.
			mHeaderView.setVisiableHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// A second call while loading, a call during a refresh, a hidden footer or a missing
		// listener all return without effect, so repeated scroll callbacks start only one load.
		if (mPullLoading || mPullRefreshing || mFooterView.getVisibility() != View.VISIBLE || mListViewListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The DOWN may have gone to a row, so the first MOVE starts the tracking.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (!mPullRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					// Example: a 90 px drag raises the header by 50 px (90 / 1.8); once the height
					// passes mHeaderViewHeight, the state becomes ready.
					int height = mHeaderView.getVisiableHeight() + (int) (deltaY / OFFSET_RADIO);
					mHeaderView.setVisiableHeight(height);
					mHeaderView.setState(height > mHeaderViewHeight ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
					// Pins the list to its top while the header grows, so the pull moves the
					// header rather than scrolling rows.
					setSelection(0);
				}
				break;

			default: // UP or CANCEL
				mLastY = -1;
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > 0) {
					// A release past the standard height starts a refresh unless load-more is
					// running or no listener is set; any shorter pull collapses the header.
					if (mHeaderView.getVisiableHeight() > mHeaderViewHeight && !mPullLoading && mListViewListener != null) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						// Snaps to exactly the standard height while refreshing, whatever the pull
						// distance was.
						mHeaderView.setVisiableHeight(mHeaderViewHeight);
						mListViewListener.onRefresh();
					} else {
						mHeaderView.setState(XListViewHeader.STATE_NORMAL);
						mHeaderView.setVisiableHeight(0);
					}
				}
				break;
		}
		// The event always goes on to ListView, so taps and normal scrolling keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last item: once the user scrolls it into view, the next page loads.
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
