/*
 * Provides a pull-to-refresh list that loads pages of models in the background and merges them
 * into the list its adapter owns. Subclasses supply doRefreshNew and doRefreshFooter. refresh runs
 * the chosen one in a BizDataAsyncTask, and on success onRefreshSucceed merges the result into
 * listData and notifies the adapter. When the task finishes, onPostRefresh stops the header or
 * footer indicator. setAdapter must be given a ZYAdapter, because listData is that adapter's own
 * list, and an empty list there triggers the first load.
 */
package cn.obdara.ui.listview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.ui.fragment.BaseFragment;

import java.util.List;

@SuppressLint("HandlerLeak")
public abstract class BaseListView extends XListView {
	protected Activity activity;
	protected BaseAdapter adapter;
	protected List<BaseModel> listData;
	protected BaseFragment	  fragment;

	/**
	 * A page with fewer items than this is taken as the last one and hides the footer; for
	 * example, 12 items is fewer than 20, so no further loading is offered.
	 */
	public static final int PAGE_COUNT = 20;

	public static final int REFRESH_NEW = 1;
	public static final int REFRESH_FOOTER = 3;

	public BaseListView(Context context) {
		super(context);
		// The context is cast to Activity, so inflating this view from a context that is not an
		// Activity throws ClassCastException.
		this.activity = (Activity) context;
		init();
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		init();
	}

	private void init() {
		setScrollbarFadingEnabled(true);
		setCacheColorHint(0);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);

		// Load-more starts disabled; after that, only the footer's visibility is switched, by
		// setAdapter and by updateListDataOnRefreshSucceed.
		setPullLoadEnable(false);
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh(REFRESH_NEW);
			}

			@Override
			public void onLoadMore() {
				refreshFooter();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = (BaseAdapter) adapter;

		// listData is the adapter's own list, not a copy made here, so the in-place merges below
		// change what the adapter shows; any adapter that is not a ZYAdapter fails this cast.
		listData = ((ZYAdapter) adapter).getBaseModelList();
		if (listData.size() > 0) {
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}

		// An adapter with no data starts an automatic fresh load, shown with the header in its
		// refreshing state.
		if (listData.size() == 0) {
			refreshNew();
		}
	}

	protected void onPostRefresh(final int operateType) {
		switch (operateType) {
			case REFRESH_NEW:
				stopRefresh();
				break;

			case REFRESH_FOOTER:
				stopLoadMore();
				break;

			default:
				break;
		}
	}

	protected void refresh(final int operateType) {
		new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				// An operate type other than the two constants yields null, which is then passed
				// on as the result.
				List<BaseModel> baseModels = null;
				switch (operateType) {
					case REFRESH_NEW:
						baseModels = doRefreshNew();
						break;

					case REFRESH_FOOTER:
						baseModels = doRefreshFooter();
						break;

					default:
						break;
				}

				return baseModels;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				onPostRefresh(operateType);
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				onRefreshSucceed(result, operateType);
			}

		}.execute();
	}

	public void refreshNew() {
		// The guard stops a second load from starting while a refresh or load-more is running.
		// Otherwise the list scrolls to the top and the header is set to full height in its
		// refreshing state, as if the user had pulled.
		if (mPullRefreshing == false && mPullLoading == false) {
			setSelection(0);
			mPullRefreshing = true;
			mHeaderView.setVisiableHeight(getContext().getResources().getDimensionPixelSize(R.dimen.xlistview_header_height));
			mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
			refresh(REFRESH_NEW);
		}
	}

	/**
	 * Unlike refreshNew, this has no guard against a load already running.
	 */
	public void refreshFooter() {
		refresh(REFRESH_FOOTER);
	}

	protected void updateListDataOnRefreshSucceed(List<BaseModel> baseModels, int operateType) {

		// The footer is kept only when the page was full; for example, 20 items keeps it visible
		// and 19 hides it.
		if (baseModels.size() < PAGE_COUNT)
			mFooterView.setVisibility(View.GONE);
		else
			mFooterView.setVisibility(View.VISIBLE);

		switch (operateType) {
			case REFRESH_NEW:
				// The list is cleared and refilled rather than replaced, so the adapter's
				// reference to the same list stays valid.
				listData.clear();
				listData.addAll(baseModels);

				promptNoData();
				break;

			case REFRESH_FOOTER:
				listData.addAll(baseModels);
				break;

			default:
				break;
		}
	}

	protected void promptNoData() {
		if (listData.size() == 0) {
			App.Logger.t(activity, R.string.msg_no_data);
		}
	}

	/**
	 * Empty hook that nothing in this class calls.
	 */
	protected void updateNewMsgCountOnRefreshSucceed(int operateType, List<BaseModel> baseModels) {
	}

	/**
	 * Subclasses that override this call super first, so listData and the adapter are updated
	 * before their own work runs.
	 */
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		updateListDataOnRefreshSucceed(baseModels, operateType);
		adapter.notifyDataSetChanged();
	}

	protected abstract List<BaseModel> doRefreshFooter() throws BizFailure, ZYException;

	protected abstract List<BaseModel> doRefreshNew() throws BizFailure, ZYException;

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}
}
