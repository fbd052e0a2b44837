/*
 * Runs a discovery tab: a pull-to-refresh scroll view whose body holds six entry tiles, a services
 * grid and a groups grid. A pull, autoRefresh or the first init calls retrieveServingsAndGroups.
 * That async task fetches both lists in one call, rebuilds both grid adapters and ends the refresh
 * state. Tiles and the two "more" links open other screens through ActivityUtil. Broadcast
 * feedback about subscriptions, group joins or exits and user edits patches the cached lists in
 * place and rebuilds the matching grid, so the tab follows changes made on other screens.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.SquareBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Group;
import cn.obdara.model.Serving;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.fragment.BaseTabFragment;
import cn.obdara.ui.my.MyGridView;
import cn.obdara.ui.my.MyGroupGridAdapter;
import cn.obdara.ui.my.MyServiceGridAdapter;
import cn.obdara.util.ui.WebAct;
import cn.obdara.widget.scrollview.PullScrollView;
import cn.zytec.android.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseTabFragment implements View.OnClickListener{
	private RelativeLayout mRlZhaoPin;	//招聘
	private RelativeLayout mRlGongYing;	//供应
	private RelativeLayout mRlXuQiu;	//需求
	private RelativeLayout mRlZhengCe;	//政策
	private RelativeLayout mRlHuoDong;	//活动
	private RelativeLayout mRlQiShiEr;	//七十二变
	private TextView mTvGroupMore;
	private TextView mTvServingMore;
	private MyGridView gvMyServices;
	private MyGridView gvMyGroup;
	private MyServiceGridAdapter servingAdapter;
	private MyGroupGridAdapter groupAdapter;
	private TextView tvHeaderCenter;
	private PullScrollView mScrollView;
	/**
	 * Holds the most recent load task so onDestroy can cancel it; each refresh overwrites it, so
	 * only the latest task is cancelled.
	 */
	private BizDataAsyncTask<SquareBiz.SG> sgTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before initListener, because the listeners attach to views that init looks
		// up.
		init();
		initListener();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.find_fragment;
	}
	
	/**
	 * Replaced wholesale on each successful load, while onFeedback edits its elements in place;
	 * both lists start empty so indexOf works before the first load.
	 */
	private List<Serving> mServings = new ArrayList<Serving>();	//服务
	private List<Group> mGroups = new ArrayList<Group>();	//群组

	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if ((action.equals(ExtraConfig.BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING))
				|| (action.equals(ExtraConfig.BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING))) {
			Serving backServing = intent.getParcelableExtra("serving");
			// indexOf finds the cached entry equal to the broadcast one; a serving not in the list
			// (index -1) is ignored and the grid is not rebuilt.
			int index = mServings.indexOf(backServing);
			if (index != -1) {
				// The boolean from the broadcast copy is stored as an int flag: true becomes 1,
				// false becomes 0.
				mServings.get(index).setSubscribed(
						backServing.isSubscribed() ? 1 : 0);
				initServings();
			}
		}
		else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_EXIT_GROUP)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_APPLY_GROUP)) {
			Group group = intent.getParcelableExtra("group");
			int index = mGroups.indexOf(group);
			if (index != -1) {
				Group g = mGroups.get(index);
				g.setCtrlState(group.getCtrlState());
				initGroups();
			}
		}
		else if(action.equals(ExtraConfig.BaseReceiverAction.ACTION_CURRENT_USER_MODIFIED)) {
			tvHeaderCenter.setText(App.getCurrentUser().getUserName());
		}
	}

	@Override
	public void autoRefresh() {
		// Drives the same path as a manual pull: the scroll view calls the OnPullListener's
		// refresh, which starts retrieveServingsAndGroups.
		mScrollView.refresh();
	}

	// 初始化
	private final void init() {
		// The content layout is inflated with no parent and handed to the scroll view as its body;
		// the tiles, links and grids are then looked up inside it, not in the fragment root.
		LinearLayout ll = (LinearLayout) View.inflate(mainAct,
				R.layout.find_fragment_content, null);
		mScrollView = (PullScrollView) findViewById(R.id.scroll_view);
		// Only pull-to-refresh is used, so loadMore is left empty.
		mScrollView.setPullLoadMoreEnable(false);
		mScrollView.addBodyView(ll);
		mScrollView.setOnPullListener(new PullScrollView.OnPullListener() {
			@Override
			public void refresh() {
				retrieveServingsAndGroups();
			}

			@Override
			public void loadMore() {
			}
		});
		
		mRlZhaoPin = (RelativeLayout) ll.findViewById(R.id.rl_zhaopin);
		mRlGongYing = (RelativeLayout) ll.findViewById(R.id.rl_gongying);
		mRlXuQiu = (RelativeLayout) ll.findViewById(R.id.rl_xuqiu);
		mRlZhengCe = (RelativeLayout) ll.findViewById(R.id.rl_zhengce);
		mRlHuoDong = (RelativeLayout) ll.findViewById(R.id.rl_huodong);
		mRlQiShiEr = (RelativeLayout) ll.findViewById(R.id.rl_qishierbian);
		
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		// The header name comes from the session here, and later changes arrive through
		// ACTION_CURRENT_USER_MODIFIED in onFeedback.
		tvHeaderCenter.setText(getAppSession().getCurrentUser().getUserName());
		mTvGroupMore = (TextView) ll
				.findViewById(R.id.tv_find_fragment_group_more);
		mTvServingMore = (TextView) ll
				.findViewById(R.id.tv_find_fragment_service_more);
		gvMyServices = (MyGridView) ll.findViewById(R.id.gv_my_service);
		gvMyGroup = (MyGridView) ll.findViewById(R.id.gv_my_group);

		// Starts the first load; the grids stay empty until it succeeds.
		mScrollView.refresh();
	}
	
	// 设置事件监听
	private final void initListener() {
		mRlZhaoPin.setOnClickListener(this);
		mRlGongYing.setOnClickListener(this);
		mRlXuQiu.setOnClickListener(this);
		mRlZhengCe.setOnClickListener(this);
		mRlHuoDong.setOnClickListener(this);
		mRlQiShiEr.setOnClickListener(this);
		mTvServingMore.setOnClickListener(this);
		mTvGroupMore.setOnClickListener(this);
	}

	// 点击事件的实现
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each case opens one screen with an explicit intent; an id that is not listed does
		// nothing.
		switch (id) {
		case R.id.rl_zhaopin: {
			// 跳转到招聘
			Intent recruitmentIntent = new Intent(mainAct, RecruitmentAct.class);
			ActivityUtil.startActivity(mainAct, recruitmentIntent);
			break;
		}
		case R.id.rl_xuqiu: {
			// 跳转到需求
			Intent xvqiu = new Intent(mainAct, SupplyDemandAct.class);
			// The "from" extra tells the shared SupplyDemandAct whether to act as the demand or
			// the supply screen.
			xvqiu.putExtra("from", ExtraConfig.APP_DEMAND);
			ActivityUtil.startActivity(mainAct, xvqiu);
			break;
		}
		case R.id.rl_gongying: {
			// 跳转到供应
			Intent gongying = new Intent(mainAct, SupplyDemandAct.class);
			gongying.putExtra("from", ExtraConfig.APP_SUPPLY);
			ActivityUtil.startActivity(mainAct, gongying);
			break;
		}
		case R.id.rl_zhengce: {
			// 跳转到政策
			Intent policyIntent = new Intent(mainAct, PolicyAct.class);
			ActivityUtil.startActivity(mainAct, policyIntent);
			break;
		}
		case R.id.rl_huodong: {
			// 跳转到活动
			Intent activityIntent = new Intent(mainAct, ActivityAct.class);
			ActivityUtil.startActivity(mainAct, activityIntent);
			break;
		}
		case R.id.rl_qishierbian: {
			Intent qishierWebIntent = new Intent(mainAct, WebAct.class);
			// WebAct receives the page to open through the "url" extra.
			qishierWebIntent.putExtra("url", "http://www.partner-site.example/");
			ActivityUtil.startActivity(mainAct, qishierWebIntent);
			break;
		}
		case R.id.tv_find_fragment_service_more: {
			// 跳转到服务
			Intent i = new Intent(mainAct, ServingAct.class);
			ActivityUtil.startActivity(mainAct, i);
			break;
		}
		case R.id.tv_find_fragment_group_more: {
			// 跳转到群组
			Intent intent = new Intent(mainAct, GroupAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		}
		}
	}

	@Override
	public void onFragmentResult(Bundle bundle) {
		super.onFragmentResult(bundle);
	}

	private final void retrieveServingsAndGroups() {
		sgTask = new BizDataAsyncTask<SquareBiz.SG>() {
			@Override
			protected SquareBiz.SG doExecute() throws ZYException, BizFailure {
				return SquareBiz.retrieveSG();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Returns the pull header to its normal state once the task finishes, whatever the
				// result.
				mScrollView.setStatusToNormal();
			}

			@Override
			protected void onExecuteSucceeded(SquareBiz.SG result) {
				// Swaps in the new lists before rebuilding the grids, so later feedback matches
				// against the fresh data.
				mServings = result.getServings();
				mGroups = result.getGroups();
				initServings();
				initGroups();
			}
		};
		sgTask.execute();
	}

	private void initServings() {
		// A new adapter is built on every call instead of notifying the old one, so the grid
		// always shows the current mServings reference.
		servingAdapter = new MyServiceGridAdapter(mainAct, mServings);
		gvMyServices.setAdapter(servingAdapter);
		// The "more" link shows only at exactly four items: four services make it visible, while
		// three or five hide it.
		if (mServings.size() == 4) {
			mTvServingMore.setVisibility(View.VISIBLE);
		} else {
			mTvServingMore.setVisibility(View.GONE);
		}
	}

	private void initGroups() {
		// This takes getActivity() as its context, where initServings uses mainAct.
		groupAdapter = new MyGroupGridAdapter(getActivity(), mGroups);
		gvMyGroup.setAdapter(groupAdapter);
		if (mGroups.size() == 4) {
			mTvGroupMore.setVisibility(View.VISIBLE);
		} else {
			mTvGroupMore.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels an in-flight load so that, under AsyncTask rules, its onPostExecute callbacks do
		// not run against this destroyed fragment.
		if(sgTask != null) sgTask.cancel(true);
	}
}
