/*
 * Shows the signed-in user's profile tab: a header with avatar, name, sex, signature and counts,
 * plus grids of the user's organizations, servings and groups, all inside a pull-to-refresh scroll
 * view. Every refresh runs UserBiz.detail() in a BizDataAsyncTask, and a successful result fills
 * the header and rebuilds all three grid adapters. onFeedback keeps the serving and group lists
 * current between loads by editing them in place, or it starts a new refresh. Most header clicks
 * open another screen only after a load has set user.
 */
package cn.obdara.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AttachPic;
import cn.obdara.model.Group;
import cn.obdara.model.Organization;
import cn.obdara.model.Serving;
import cn.obdara.model.User;
import cn.obdara.model.UserDetail;
import cn.obdara.ui.find.OrganizationAct;
import cn.obdara.ui.fragment.BaseTabFragment;
import cn.obdara.ui.home.CreateWeiboAct;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.RoundImageView;
import cn.obdara.widget.scrollview.PullScrollView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseTabFragment implements View.OnClickListener
{
	private MyServiceGridAdapter servingAdapter;
	private MyGroupGridAdapter groupAdapter;
	/**
	 * Null until the first detail load succeeds, and each click target other than the settings
	 * button checks it first.
	 */
	private User user;
	private RoundImageView ivAvatar;
	private TextView tvName, tvTitle, tvMyWeiboCount,
			tvFavortieCount, tvColleagueCount,tvNoJobIntroducePrompt;
	private ImageView ivSex;
	private TextView tvSingature;
	private Button btnSet;
	/**
	 * These two lists come from the last UserDetail and are the same instances the grid adapters
	 * hold, so onFeedback edits them in place and then notifies the adapter.
	 */
	private List<Serving> mServings;
	private List<Group> mGroups;

	private LinearLayout llWriteWeibo, llMyFollowed, llDetailDatum, llMyWeibo,
			llFavorite, llColleague, llFirstPart;

	private MyJobIntroduceAdapter jobIntroduceAdapter;
	private MyGridView gvMyJobIntroduce,gvMyServices,gvMyGroup;
	/**
	 * Only the most recently started load is kept, and it is the one onDestroy cancels.
	 */
	private BizDataAsyncTask<UserDetail> task;
	private PullScrollView scrollView;

	@Override
	protected int getContentViewID()
	{
		return R.layout.my_fragment;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// init must run first, because it finds the views that setOnClickListener registers on.
		init();
		setOnClickListener();
	}
	
	@Override
	public void onFeedback(Intent intent)
	{
		String action = intent.getAction();
		// Until a detail load has succeeded there are no lists to edit; that load brings them as
		// they are.
		if((action.equals("startcity.action.subscribe.one.serving") || action.equals("startcity.action.unsubscribe.one.serving")) && mServings != null)
		{
			Serving backServing = intent.getParcelableExtra("serving");
			if(action.equals("startcity.action.subscribe.one.serving"))
			{
				// Appended at the end, so a newly subscribed serving shows as the last cell of the
				// grid.
				mServings.add(backServing);
			}
			else
			{
				// Matching relies on Serving.equals, because the parcelled serving is a different
				// object from the one in the list.
				int index = mServings.indexOf(backServing);
				if(index != -1)
				{
					mServings.remove(backServing);
				}
			}
			servingAdapter.notifyDataSetChanged();
		}
		else if(action.equals("startcity.action.exit.group") && mGroups != null)
		{
			Group group = intent.getParcelableExtra("group");
			int index = mGroups.indexOf(group);
			if(index != -1)
			{
				// The group is replaced with the list's own element at that index, so the remove
				// call matches that exact element.
				group = mGroups.get(index);
				mGroups.remove(group);
				groupAdapter.notifyDataSetChanged();
			}
		}
		else if(action.equals("startcity.action.update_current_user") || action.equals("startcity.action.exit.some.org"))
		{
			// Changes to the user or their organizations affect several sections, so these actions
			// reload the whole detail rather than patching one list.
			scrollView.refresh();
		}
	}
	
	
	
	@Override
	public void autoRefresh()
	{
		scrollView.refresh();
	}

	public void init()
	{
		// The profile body is inflated separately and added to the scroll view. Views inside it
		// are found through ll, and the rest through the fragment's findViewById.
		LinearLayout ll = (LinearLayout) View.inflate(mainAct,
				R.layout.my_fragment_content, null);
		scrollView=(PullScrollView)findViewById(R.id.scroll_view);
		// Only pull-to-refresh is used, and loadMore below is left empty.
		scrollView.setPullLoadMoreEnable(false);
		scrollView.addBodyView(ll);
		scrollView.setOnPullListener(new PullScrollView.OnPullListener()
		{
			@Override
			public void refresh()
			{
				// Each pull starts a new detail load, and that load puts the scroll view back to
				// normal when it ends.
				retrieveUserDetailById();
			}
			
			@Override
			public void loadMore()
			{
			}
		});
		
		
		TextView tvMyColleague = (TextView) findViewById(R.id.tv_my_colleague);
		llFirstPart = (LinearLayout) findViewById(R.id.ll_user_content);
		tvTitle = (TextView) findViewById(R.id.tv_header_center_text);
		btnSet = (Button) findViewById(R.id.btn_my_set);
		llWriteWeibo = (LinearLayout) findViewById(R.id.ll_write_weibo);
		llMyFollowed = (LinearLayout) findViewById(R.id.ll_my_followed);
		tvSingature = (TextView) findViewById(R.id.tv_signature);
		ivAvatar = (RoundImageView) ll.findViewById(R.id.iv_my_avatar);
		tvName = (TextView) ll.findViewById(R.id.tv_my_name);
		ivSex = (ImageView) ll.findViewById(R.id.iv_my_sex);

		llDetailDatum = (LinearLayout) ll.findViewById(R.id.ll_my_detail);
		llMyWeibo = (LinearLayout) ll.findViewById(R.id.ll_my_weibo);
		tvMyWeiboCount = (TextView) ll.findViewById(R.id.tv_my_weibo_count);
		llFavorite = (LinearLayout) ll.findViewById(R.id.ll_my_favorite);
		tvFavortieCount = (TextView) ll.findViewById(R.id.tv_my_favorite_count);
		llColleague = (LinearLayout) ll.findViewById(R.id.ll_my_colleague);
		tvColleagueCount = (TextView) ll
				.findViewById(R.id.tv_my_colleague_count);

		gvMyJobIntroduce = (MyGridView) ll.findViewById(R.id.gv_introduce_job);
		gvMyServices = (MyGridView) ll.findViewById(R.id.gv_my_service);
		gvMyGroup = (MyGridView) ll.findViewById(R.id.gv_my_group);
		tvNoJobIntroducePrompt=(TextView)ll.findViewById(R.id.tv_no_job_introduce_prompt);
		
		// The first load starts here, so every view that onExecuteSucceeded fills must already
		// have been found above.
		scrollView.refresh();
	}

	public void setOnClickListener()
	{
		btnSet.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		llDetailDatum.setOnClickListener(this);
		llMyWeibo.setOnClickListener(this);
		llFavorite.setOnClickListener(this);
		llColleague.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		llWriteWeibo.setOnClickListener(this);
		llMyFollowed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Only the settings button opens without a loaded user. Every other target does nothing
		// while user is null.
		switch (v.getId())
		{
			case R.id.btn_my_set:
			{
				Intent intent = new Intent(mainAct, MySettingAct.class);
				ActivityUtil.startActivity(mainAct, intent);
				break;
			}
			case R.id.iv_my_avatar:
			{
				if (user != null)
				{
					Intent intent = new Intent(mainAct, ImageAct.class);
					ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
					// The image viewer gets a one-item list that carries only the avatar URL.
					picList.add(new AttachPic(null, null, user.getFace()));
					intent.putParcelableArrayListExtra("pics", picList);
					ActivityUtil.startActivity(mainAct, intent);
				}
				break;
			}
			case R.id.ll_write_weibo:
				if (user != null)
				{
					ActivityUtil
							.startActivity(mainAct, new Intent(mainAct,
									CreateWeiboAct.class));
				}
				break;
			case R.id.ll_my_followed:
				if (user != null)
				{
					ActivityUtil
							.startActivity(mainAct, new Intent(mainAct,
									MyFollowedAct.class));
				}
				break;
			case R.id.ll_my_detail:
			{

				if (user != null)
				{
					Intent intent = new Intent(mainAct, MyDetailInfoAct.class);
					intent.putExtra(MyDetailInfoAct.KEY_USER_INSTANCE, user);
					ActivityUtil.startActivity(mainAct, intent);
				}
				break;
			}
			case R.id.ll_my_weibo:
			{
				if (user != null)
				{
					Intent intent = new Intent(mainAct, UserWeiboAct.class);
					intent.putExtra("user", user);
					ActivityUtil.startActivity(mainAct, intent);

				}
				break;
			}
			case R.id.ll_my_favorite:
			{
				if (user != null)
				{
					ActivityUtil.startActivity(mainAct, new Intent(mainAct,
							FavoriteWeiboAct.class));
				}
				break;
			}
			case R.id.ll_my_colleague:
			{
				if (user != null)
				{
					ActivityUtil.startActivity(mainAct, new Intent(mainAct,
							MyColleagueAct.class));
				}
				break;
			}
			default:
				break;
		}

	}

	public void initUser(User user)
	{
		// The default organization id is copied from the session's cached user before the cache is
		// replaced, so a refresh keeps that id in the session.
		user.setDefaultOrgId(getAppSession().getCurrentUser().getDefaultOrgId());
		getAppSession().updateCacheUser(user);
		
		// The top section is shown only once a load has filled it.
		llFirstPart.setVisibility(View.VISIBLE);
		// 初始化头像
		tvTitle.setText(user.getUserName());
		tvName.setText(user.getUserName());
		// The avatar is sized to 100dp converted to pixels. An empty face URL leaves the image as
		// it was.
		ivAvatar.setImageSize(DensityUtil.dip2px(mainAct, 100));
		if (!StringUtil.isEmpty(user.getFace()))
		{
			ImageHolder.setAvatar(ivAvatar, user.getFace());
		} 
		// 初始化性别
		int sex = user.getSex();
		ivSex.setVisibility(View.VISIBLE);
		// Sex 1 shows the male icon and 0 the female icon. Any other value hides the icon with
		// INVISIBLE, so the layout keeps its space.
		if (sex == 1)
			ivSex.setImageResource(R.drawable.male);
		else if (sex == 0)
			ivSex.setImageResource(R.drawable.female);
		else
			ivSex.setVisibility(View.INVISIBLE);
		// 初始化个性签名
		String signature = user.getMood();
		// The signature view is visible only when the mood text is non-empty.
		if (!StringUtil.isEmpty(signature))
		{
			tvSingature.setVisibility(View.VISIBLE);
			tvSingature.setText(signature);
		}
		else
		{
			tvSingature.setVisibility(View.GONE);
		}
		// 我的微博、收藏、同事
		tvMyWeiboCount.setText(String.valueOf(user.getWeiboCount()));
		tvFavortieCount.setText(String.valueOf(user.getFavCount()));
		tvColleagueCount.setText(String.valueOf(user.getColabCount()));
	}

	public void initJob(List<Organization> orgList)
	{
		// The official organization is filtered out. For example, orgList [official, A, B] gives
		// orgs [A, B], and the grid shows two cells.
		final List<Organization> orgs=new ArrayList<Organization>();
		for (Organization organization : orgList)
		{
			if(organization.getId()!=AppConfig.OFFICIAL_ORG_ID)
			{
				orgs.add(organization);
			}
		}

		// When nothing remains after filtering, for example when the user belongs only to the
		// official organization, the empty prompt is shown instead.
		if(orgs.size()>0)
		{
			tvNoJobIntroducePrompt.setVisibility(View.GONE);
			jobIntroduceAdapter = new MyJobIntroduceAdapter(mainAct, orgs);
			gvMyJobIntroduce.setAdapter(jobIntroduceAdapter);
			gvMyJobIntroduce.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					Intent i = new Intent(mainAct, OrganizationAct.class);
					// The position indexes the filtered orgs list, not orgList. With [official,
					// A], position 0 opens A.
					i.putExtra("ORGANIZATION_ID", orgs.get(position).getId());
					i.putExtra("from", 1);
					ActivityUtil.startActivity(mainAct, i);
				}
			});
		}
		else
		{
			tvNoJobIntroducePrompt.setVisibility(View.VISIBLE);
		}
	}
	
	public void initServings()
	{
		// Each successful load builds a new adapter around the freshly loaded list, and onFeedback
		// later edits that same list.
		servingAdapter = new MyServiceGridAdapter(mainAct, mServings);
		gvMyServices.setAdapter(servingAdapter);
	}
	
	public void initGroups()
	{
		groupAdapter = new MyGroupGridAdapter(getActivity(), mGroups);
		gvMyGroup.setAdapter(groupAdapter);
	}
	

	private void retrieveUserDetailById()
	{
		// doExecute fetches the detail off the UI thread. onPostExecute resets the scroll view
		// whatever the Boolean result is, so the pull indicator stops after a failure as well.
		task = new BizDataAsyncTask<UserDetail>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			
			@Override
			protected UserDetail doExecute() throws ZYException, BizFailure
			{
				return UserBiz.detail();
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				scrollView.setStatusToNormal();
			}
			
			@Override
			protected void onExecuteSucceeded(UserDetail result)
			{
				// The order matters: user must be set before initJob reads its organizations, and
				// each list must be assigned before its init method wraps it in an adapter.
				user = result.getUser();
				initUser(user);
				initJob(user.getOrganizations());
				mServings = result.getServings();
				mGroups = result.getGroups();
				initServings();
				initGroups();
			}
		};
		task.execute();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Null when no load has been started yet.
		if(task != null)
			task.cancel(true);
	}
}
