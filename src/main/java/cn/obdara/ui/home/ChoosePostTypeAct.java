/*
 * Shows job categories fetched from the server as one stacked form and returns the tapped category
 * under "post_type" with CHOOSE_POST_TYPE_OK. A pull scroll view drives loading: init triggers a
 * refresh at once, each later pull fetches again, and load-more is off. The container stays
 * invisible until a non-empty result arrives, and each such result rebuilds its rows from scratch.
 */
package cn.obdara.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.PostType;
import cn.obdara.ui.BaseAct;
import cn.obdara.widget.scrollview.PullScrollView;
import cn.zytec.android.utils.DensityUtil;

import java.util.List;

public class ChoosePostTypeAct extends BaseAct {
	private LinearLayout llContainer;
	private PullScrollView scrollView;
	/**
	 * The latest fetch, replaced on each refresh and cancelled in onDestroy.
	 */
	private BizDataAsyncTask<List<PostType>> postTypeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_post_type);
		init();
	}

	private void init() {
		scrollView = (PullScrollView) findViewById(R.id.scroll_view);
		// With load-more off, only refresh reaches the listener, and each refresh starts a new
		// fetch.
		scrollView.setPullLoadMoreEnable(false);
		initContainerView();
		scrollView.addBodyView(llContainer);
		scrollView.setOnPullListener(new PullScrollView.OnPullListener() {// 其实是Refresh
			@Override
			public void refresh() {
				getPostTypes();
			}

			@Override
			public void loadMore() {

			}

		});

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		// Starts the first load through the same refresh path a pull uses.
		scrollView.refresh();
	}

	private void getPostTypes() {
		postTypeTask = new BizDataAsyncTask<List<PostType>>() {
			@Override
			protected List<PostType> doExecute() throws ZYException, BizFailure {
				return RecruitmentBiz.retrieveJobCategories();
			}

			@Override
			protected void onExecuteSucceeded(List<PostType> result) {
				setPostTypesView(result);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Returns the scroll view to its normal state after the fetch; this override does
				// not look at the result.
				scrollView.setStatusToNormal();
			}
		};
		postTypeTask.execute();
	}

	private void initContainerView() {
		llContainer = new LinearLayout(this);
		// Built in code: 20dp side margins, 10dp top and bottom, and 1dp padding inside the form
		// background. It starts invisible so an empty form is not shown before data arrives.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int veriticalMargin = DensityUtil.dip2px(this, 10);
		int horizontalMargin = DensityUtil.dip2px(this, 20);
		int paddingSize = DensityUtil.dip2px(this, 1);
		lp.setMargins(horizontalMargin, veriticalMargin, horizontalMargin, veriticalMargin);
		llContainer.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		llContainer.setLayoutParams(lp);
		llContainer.setOrientation(LinearLayout.VERTICAL);
		llContainer.setBackgroundResource(R.drawable.form_bg);
		llContainer.setVisibility(View.INVISIBLE);
	}

	private void setPostTypesView(List<PostType> types) {
		// An empty result only hides the container; rows from an earlier load stay in place,
		// unseen.
		if (types.size() == 0) {
			llContainer.setVisibility(View.INVISIBLE);
		} else {
			llContainer.setVisibility(View.VISIBLE);
			llContainer.removeAllViews();

			// One listener serves every row; the PostType is read back from the row's tag.
			View.OnClickListener lis = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostType type = (PostType) v.getTag();
					Intent i = new Intent();
					i.putExtra("post_type", type);
					setResult(AppConfig.ResultCode.CHOOSE_POST_TYPE_OK, i);
					finishWithAnim();
				}
			};

			LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(this, 1));

			for (int i = 0; i < types.size(); i++) {
				final PostType type = types.get(i);
				TextView tvTypeViewItem = (TextView) View.inflate(this, R.layout.post_type_item, null);
				tvTypeViewItem.setText(type.getName());
				tvTypeViewItem.setTag(type);
				tvTypeViewItem.setOnClickListener(lis);
				// A lone row gets the single-item style; otherwise the first and last rows get top
				// and bottom styles and the rest the common one. For example, 3 types give top,
				// common, bottom.
				if (types.size() == 1) {
					tvTypeViewItem.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
				} else {
					if (i == 0) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_top_item_bg_selector);
					} else if (i == types.size() - 1) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
					} else {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_common_item_bg_selector);
					}
				}

				llContainer.addView(tvTypeViewItem);
				// A 1dp divider follows every row but the last, so n types give n - 1 lines.
				if (i != types.size() - 1) {
					llContainer.addView(View.inflate(this, R.layout.form_line, null), lineLp);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (postTypeTask != null) {
			postTypeTask.cancel(true);
		}
	}
}
