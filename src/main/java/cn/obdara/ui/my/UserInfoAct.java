/*
 * Shows one user's profile: the signed-in user's own, or another user's picked by id or by name
 * from the launching Intent. onCreate reads the extras, then init finds the views and starts a
 * pull refresh, which runs retrieveUserDetail on a background task. When that load succeeds, its
 * result fills the shared fields user, userId, mServings and mGroups and the widgets built from
 * them. Clicks, follow toggling and broadcast handling all read those fields, so most actions do
 * nothing until the first load succeeds. Which sections and labels appear depends on whether the
 * profile is the signed-in user's own and, if not, whether the two users share an organization.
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

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.FriendsBiz;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.FollowedUserSqlHelper;
import cn.obdara.model.AttachPic;
import cn.obdara.model.Group;
import cn.obdara.model.Organization;
import cn.obdara.model.PLMessage;
import cn.obdara.model.PersonalLetterInfo;
import cn.obdara.model.Serving;
import cn.obdara.model.User;
import cn.obdara.model.UserDetail;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.find.OrganizationAct;
import cn.obdara.ui.home.CreateWeiboAct;
import cn.obdara.ui.message.PersonalLetterListAct;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.RoundImageView;
import cn.obdara.widget.WaitingView;
import cn.obdara.widget.scrollview.PullScrollView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Profile screen; the rest of the app opens it with KEY_USER_ID or KEY_USER_NAME as the extra.
 */
public class UserInfoAct extends BaseReceiverAct implements View.OnClickListener {
	public static final String KEY_USER_ID = "key_user_id";

	public static final String KEY_USER_NAME = "key_user_name";

	private int userId;

	private String userName;

	private User user;

	private PullScrollView scrollView;

	private LinearLayout llFirstPart;

	private TextView tvName;

	private ImageView ivSex;

	private LinearLayout llDetailDatum;

	private LinearLayout llMyWeibo;

	private TextView tvMyWeiboCount;

	private View divDatumWeibo;

	private View divWeiboFav;

	private View divFavCollegue;

	private LinearLayout llFavorite;

	private TextView tvFavortieCount;

	private LinearLayout llColleague;

	private TextView tvColleagueCount;

	private MyGridView gvMyJobIntroduce;

	private MyGridView gvMyServices;

	private MyGridView gvMyGroup;

	private MyJobIntroduceAdapter jobIntroduceAdapter;

	private MyServiceGridAdapter servingAdapter;

	private MyGroupGridAdapter groupAdapter;

	private Button btnSendPl;

	private TextView tvWritePlOrWeibo;

	private LinearLayout llFollowOrNot;

	private TextView tvFollowOrNot;

	private TextView tvSingature;

	private ImageView ivFollowOrNot;

	private LinearLayout llSecondPart;

	private ImageView ivWritePlOrWeibo;

	private View divFirstSecondPart;

	private TextView tvDetailDatum;

	private BizDataAsyncTask<UserDetail> detailTask;

	private BizDataAsyncTask<PersonalLetterInfo> sendLetterTask;

	private BizDataAsyncTask<String> followOrNotTask;

	private WaitingView waitingView;

	private LinearLayout llWritePlOrWeibo;

	private TextView tvTitle;

	private List<Serving> mServings;

	private List<Group> mGroups;

	private RoundImageView ivAvatar;

	private TextView tvNoJobIntroducePrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_info);

		Intent intent = getIntent();
		// A missing id gives -1. A successful detail load replaces it with the real id, so
		// isLoginUser gives the right answer even when only a name was passed.
		userId = intent.getIntExtra(KEY_USER_ID, -1);
		userName = intent.getStringExtra(KEY_USER_NAME);

		// init must run before setOnClickListener, because it looks up the views that method
		// attaches listeners to.
		init();

		setOnClickListener();
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);

		// These broadcasts are applied only on the signed-in user's own profile. The lists they
		// edit are set once a detail load succeeds, which brings them as they are.
		if (isLoginUser()) {
			String action = intent.getAction();
			if ((action.equals("startcity.action.subscribe.one.serving") //
					|| action.equals("startcity.action.unsubscribe.one.serving")) && mServings != null) {

				Serving backServing = intent.getParcelableExtra("serving");
				if (action.equals("startcity.action.subscribe.one.serving")) {
					// The returned Serving is added to the same list the grid adapter holds, so
					// the notify below is enough to redraw the grid.
					mServings.add(backServing);
				} else {
					int index = mServings.indexOf(backServing);
					if (index != -1) {
						// Removal matches by Serving.equals, like indexOf above; an item with no
						// match leaves the list as it is.
						mServings.remove(backServing);
					}
				}
				servingAdapter.notifyDataSetChanged();

			} else if (action.equals("startcity.action.exit.group") && mGroups != null) {
				Group group = intent.getParcelableExtra("group");
				// The match goes by Group.equals, so the parcel received from the broadcast can
				// stand for the list's own instance.
				int index = mGroups.indexOf(group);
				if (index != -1) {
					Group g = mGroups.get(index);
					mGroups.remove(g);
					groupAdapter.notifyDataSetChanged();
				}
			} else if (action.equals("startcity.action.update_current_user")) {
				// A forced refresh loads the detail again, so any edits to the current user are
				// shown.
				scrollView.refresh();
			}
		}
	}

	public void init() {
		LinearLayout ll = (LinearLayout) View.inflate(UserInfoAct.this, R.layout.user_info_content, null);
		scrollView = (PullScrollView) findViewById(R.id.scroll_view);
		// Only pull-to-refresh is used; loadMore is left empty because the profile is a single
		// page.
		scrollView.setPullLoadMoreEnable(false);
		scrollView.addBodyView(ll);
		scrollView.setOnPullListener(new PullScrollView.OnPullListener() {

			@Override
			public void refresh() {
				retrieveUserDetail();
			}

			@Override
			public void loadMore() {
			}
		});

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		llFirstPart = (LinearLayout) findViewById(R.id.ll_user_content);
		tvSingature = (TextView) findViewById(R.id.tv_signature);
		llFollowOrNot = (LinearLayout) findViewById(R.id.ll_follow_or_not);
		ivFollowOrNot = (ImageView) findViewById(R.id.iv_follow_or_not);
		tvFollowOrNot = (TextView) findViewById(R.id.tv_follow_or_not);

		llWritePlOrWeibo = (LinearLayout) findViewById(R.id.ll_write_pl_or_weibo);
		ivWritePlOrWeibo = (ImageView) findViewById(R.id.iv_write_pl_or_weibo);
		tvWritePlOrWeibo = (TextView) findViewById(R.id.tv_write_pl_or_weibo);

		btnSendPl = (Button) findViewById(R.id.btn_send_personal_letter);
		divFirstSecondPart = findViewById(R.id.div_fisrt_second_part);
		llSecondPart = (LinearLayout) findViewById(R.id.ll_second_part);
		tvDetailDatum = (TextView) findViewById(R.id.tv_detail_datum);
		tvTitle = (TextView) findViewById(R.id.tv_header_center_text);

		ivAvatar = (RoundImageView) ll.findViewById(R.id.iv_my_avatar);
		tvName = (TextView) ll.findViewById(R.id.tv_my_name);
		ivSex = (ImageView) ll.findViewById(R.id.iv_my_sex);
		llDetailDatum = (LinearLayout) ll.findViewById(R.id.ll_my_detail);
		llMyWeibo = (LinearLayout) ll.findViewById(R.id.ll_my_weibo);
		tvMyWeiboCount = (TextView) ll.findViewById(R.id.tv_my_weibo_count);
		divDatumWeibo = ll.findViewById(R.id.divider_datum_and_weibo);
		divWeiboFav = ll.findViewById(R.id.divider_weibo_and_fav);
		divFavCollegue = ll.findViewById(R.id.divider_fav_and_colleague);
		llFavorite = (LinearLayout) ll.findViewById(R.id.ll_my_favorite);
		tvFavortieCount = (TextView) ll.findViewById(R.id.tv_my_favorite_count);
		llColleague = (LinearLayout) ll.findViewById(R.id.ll_my_colleague);
		tvColleagueCount = (TextView) ll.findViewById(R.id.tv_my_colleague_count);

		gvMyJobIntroduce = (MyGridView) ll.findViewById(R.id.gv_introduce_job);
		gvMyServices = (MyGridView) ll.findViewById(R.id.gv_my_service);
		gvMyGroup = (MyGridView) ll.findViewById(R.id.gv_my_group);
		tvNoJobIntroducePrompt = (TextView) ll.findViewById(R.id.tv_no_job_introduce_prompt);

		// The view is looked up in the activity layout, not in the inflated body.
		TextView tvMyColleague = (TextView) findViewById(R.id.tv_my_colleague);

		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		// This fires the pull listener's refresh, which runs retrieveUserDetail. All views must
		// already be looked up, because the callbacks write to them.
		scrollView.refresh();
	}

	public void setOnClickListener() {
		ivAvatar.setOnClickListener(this);
		llDetailDatum.setOnClickListener(this);
		llMyWeibo.setOnClickListener(this);
		llFavorite.setOnClickListener(this);
		llColleague.setOnClickListener(this);
		btnSendPl.setOnClickListener(this);
		llFollowOrNot.setOnClickListener(this);
		llWritePlOrWeibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;

		// Each case except back checks that user is non-null, so taps made before the first
		// successful load are ignored.
		switch (v.getId()) {

		case R.id.btn_back:
			finishWithAnim();
			break;

		case R.id.iv_my_avatar:
			if (null != user) {
				// The avatar opens the image viewer with a one-item list whose only picture is the
				// user's face.
				Intent intent = new Intent(this, ImageAct.class);
				ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
				picList.add(new AttachPic(null, null, user.getFace()));
				intent.putParcelableArrayListExtra("pics", picList);
				ActivityUtil.startActivity(this, intent);
			}

			break;

		case R.id.ll_my_detail:
			if (null != user) {
				// The signed-in user gets the editable detail screen; anyone else gets the
				// read-only one. Both receive the loaded User.
				if (isLoginUser()) {
					i = new Intent(this, MyDetailInfoAct.class);
				} else {
					i = new Intent(this, UserDetailInfoAct.class);
				}
				i.putExtra("key_user_instance", user);
				ActivityUtil.startActivity(this, i);
			}
			break;

		case R.id.ll_my_weibo:
			if (null != user) {
				//跳转到我发布的微博 
				i = new Intent(this, UserWeiboAct.class);
				i.putExtra("user", user);
				ActivityUtil.startActivity(this, i);
			}
			break;

		case R.id.ll_my_favorite:
			if (null != user) {
				i = new Intent(this, FavoriteWeiboAct.class);
				ActivityUtil.startActivity(this, i);
			}
			break;

		case R.id.ll_my_colleague:
			if (null != user) {
				i = new Intent(this, MyColleagueAct.class);
				ActivityUtil.startActivity(this, i);
			}
			break;

		case R.id.btn_send_personal_letter:
			if (null != user) {
				sendPersonalLetter();
			}
			break;

		case R.id.ll_write_pl_or_weibo:
			if (null != user) {
				// One button does two jobs: on your own profile it composes a post, on someone
				// else's it opens a private letter.
				if (isLoginUser()) {
					i = new Intent(this, CreateWeiboAct.class);
					ActivityUtil.startActivity(this, i);
				} else {
					sendPersonalLetter();
				}
			}
			break;

		case R.id.ll_follow_or_not:
			if (null != user) {
				// On your own profile this opens your followed list; on anyone else's it toggles
				// following them.
				if (isLoginUser()) {
					i = new Intent(this, MyFollowedAct.class);
					ActivityUtil.startActivity(this, i);
				} else {
					followOrNot();
				}
			}
			break;
		}
	}

	/**
	 * Fills the header from a loaded User; called only from the detail task's success callback.
	 */
	public void initUser(User user) {
		llFirstPart.setVisibility(View.VISIBLE);
		tvTitle.setText(user.getUserName());

		tvName.setText(user.getUserName());
		if (!StringUtil.isEmpty(user.getFace())) {
			// The larger image size is set only when the user has a face URL; with no face URL,
			// ImageHolder shows its default avatar.
			ivAvatar.setImageSize(DensityUtil.dip2px(this, 100));
		}
		ImageHolder.setAvatar(ivAvatar, user.getFace());

		int sex = user.getSex();
		ivSex.setVisibility(View.VISIBLE);
		// Sex 1 shows the male icon and 0 the female one. Any other value hides the icon but keeps
		// its space, because INVISIBLE is used instead of GONE.
		if (sex == 1) {
			ivSex.setImageResource(R.drawable.male);
		} else if (sex == 0) {
			ivSex.setImageResource(R.drawable.female);
		} else {
			ivSex.setVisibility(View.INVISIBLE);
		}

		tvMyWeiboCount.setText(String.valueOf(user.getWeiboCount()));
		tvFavortieCount.setText(String.valueOf(user.getFavCount()));
		tvColleagueCount.setText(String.valueOf(user.getColabCount()));

		String signature = user.getMood();
		if (!StringUtil.isEmpty(signature)) {
			tvSingature.setVisibility(View.VISIBLE);
			tvSingature.setText(signature);
		} else {
			tvSingature.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the user's organizations except the official one. For example, [official, 7, 12] shows
	 * 7 and 12, while a list holding only the official organization shows the no-job prompt.
	 */
	public void initJob(final List<Organization> orgList) {
		final List<Organization> orgs = new ArrayList<Organization>();
		for (Organization organization : orgList) {
			if (organization.getId() != AppConfig.OFFICIAL_ORG_ID) {
				orgs.add(organization);
			}
		}

		if (orgs.size() > 0) {
			tvNoJobIntroducePrompt.setVisibility(View.GONE);
			jobIntroduceAdapter = new MyJobIntroduceAdapter(this, orgs);
			gvMyJobIntroduce.setAdapter(jobIntroduceAdapter);

			gvMyJobIntroduce.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(UserInfoAct.this, OrganizationAct.class);
					// The click reads from the filtered orgs, so a grid position maps to the same
					// organization the adapter showed there.
					i.putExtra("ORGANIZATION_ID", orgs.get(position).getId());
					ActivityUtil.startActivity(UserInfoAct.this, i);
				}
			});
		} else {
			tvNoJobIntroducePrompt.setVisibility(View.VISIBLE);
		}
	}

	public void initServings() {
		// The adapter is given mServings itself, not a copy of it, which is why onFeedback can
		// change the list and just call notifyDataSetChanged.
		servingAdapter = new MyServiceGridAdapter(this, mServings);
		gvMyServices.setAdapter(servingAdapter);
	}

	public void initGroups() {
		groupAdapter = new MyGroupGridAdapter(this, mGroups);
		gvMyGroup.setAdapter(groupAdapter);
	}

	private void retrieveUserDetail() {
		detailTask = new BizDataAsyncTask<UserDetail>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected UserDetail doExecute() throws ZYException, BizFailure {

				// A name, when present, takes priority. Otherwise the own-profile call is used
				// when the id is the signed-in user's, and the by-id call for anyone else.
				return userName == null ? (isLoginUser() ? UserBiz.detail() : UserBiz.detail(userId))
						: UserBiz.detail(userName);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Ends the pull-refresh state here, separately from onExecuteSucceeded, so the
				// header does not stay in the refreshing state.
				scrollView.setStatusToNormal();
			}

			@Override
			protected void onExecuteSucceeded(UserDetail result) {
				user = result.getUser();
				// userId is updated before isLoginUser runs, so a profile opened by name is still
				// recognised as the signed-in user's own.
				userId = user.getId();
				// The own profile shows every section; other users show their follow state, and
				// only colleagues also see the second part and the post count.
				if (isLoginUser()) {
					tvFollowOrNot.setText(R.string.my_followed);
					ivFollowOrNot.setImageResource(R.drawable.btn_followed);
					tvWritePlOrWeibo.setText(R.string.write_weibo);
					ivWritePlOrWeibo.setImageResource(R.drawable.btn_write_weibo);
					divFirstSecondPart.setVisibility(View.VISIBLE);
					llSecondPart.setVisibility(View.VISIBLE);
					llFavorite.setVisibility(View.VISIBLE);
					divWeiboFav.setVisibility(View.VISIBLE);
					llColleague.setVisibility(View.VISIBLE);
					divFavCollegue.setVisibility(View.VISIBLE);
					llMyWeibo.setVisibility(View.VISIBLE);
					divDatumWeibo.setVisibility(View.VISIBLE);
					tvDetailDatum.setText(R.string.detail_datum_newline);
				} else {
					String isFollowed = user.getIsFollowed();
					// The follow state string picks the icon and label: "unfollow" offers to
					// follow, "havefollow" and "eachfollow" both show followed but with different
					// icons. Any other value leaves the views unchanged.
					if (isFollowed.equals("unfollow")) {
						ivFollowOrNot.setImageResource(R.drawable.follow);
						tvFollowOrNot.setText(R.string.follow_someone);
					} else if (isFollowed.equals("havefollow")) {
						ivFollowOrNot.setImageResource(R.drawable.btn_unfollow);
						tvFollowOrNot.setText(R.string.already_followed_someone);
					} else if (isFollowed.equals("eachfollow")) {
						ivFollowOrNot.setImageResource(R.drawable.each_follow);
						tvFollowOrNot.setText(R.string.already_followed_someone);
					}

					if (isColleague()) {
						divFirstSecondPart.setVisibility(View.VISIBLE);
						llSecondPart.setVisibility(View.VISIBLE);
						llMyWeibo.setVisibility(View.VISIBLE);
						divDatumWeibo.setVisibility(View.VISIBLE);
						tvDetailDatum.setText(R.string.detail_datum_newline);
					}
				}
				initUser(user);
				initJob(user.getOrganizations());
				// The lists are stored before the grids are built, because initServings and
				// initGroups pass these fields to the adapters.
				mServings = result.getServings();
				mGroups = result.getGroups();
				initServings();
				initGroups();
			}
		};
		detailTask.execute();
	}

	private void sendPersonalLetter() {
		PLMessage plMsg = new PLMessage(-1);
		ArrayList<User> users = new ArrayList<User>();
		// A new User is built with only the id, name and face, so the letter screen receives just
		// those fields.
		users.add(new User(user.getId(), user.getUserName(), user.getFace()));

		plMsg.setMemberList(users);
		plMsg.setOrgId(AppConfig.OFFICIAL_ORG_ID);		
		// The list holds exactly one user here, so the type is always MESSAGE_TYPE_DUAL.
		if (users.size() > 1) {
			plMsg.setType(PLMessage.MESSAGE_TYPE_MULTIPLE);
		} else {
			plMsg.setType(PLMessage.MESSAGE_TYPE_DUAL);
		}

		Intent i = new Intent(this, PersonalLetterListAct.class);
		i.putExtra("pl_msg", plMsg);
		ActivityUtil.startActivity(this, i);
		// This profile closes once the letter screen is started, so Back from the conversation
		// does not return here.
		finish();
	}

	private void followOrNot() {
		// Toggles following for the shown user. doExecute picks follow or unfollow from the
		// current state, and the server's reply becomes the new state.
		followOrNotTask = new BizDataAsyncTask<String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The waiting view is hidden before the superclass callback, so it closes whatever
				// the task outcome.
				waitingView.hide();
				super.onPostExecute(result);
			}

			@Override
			protected void onExecuteSucceeded(String result) {

				FollowedUserSqlHelper helper = FollowedUserSqlHelper.getInstance(UserInfoAct.this);
				if (result.equals("unfollow")) {
					tvFollowOrNot.setText(R.string.follow_someone);
					ivFollowOrNot.setImageResource(R.drawable.follow);
					// The local followed-user table is kept in step with the server: the row is
					// removed on unfollow and added on either followed state.
					helper.deleteFollowedUserByUId(user.getId());
				} else {
					helper.addFollowedUser(user, App.getCurrentUser().getId());
					if (result.equals("havefollow")) {
						tvFollowOrNot.setText(R.string.already_followed_someone);
						ivFollowOrNot.setImageResource(R.drawable.btn_unfollow);
					} else if (result.equals("eachfollow")) {
						tvFollowOrNot.setText(R.string.already_followed_someone);
						ivFollowOrNot.setImageResource(R.drawable.each_follow);
					}
				}
				// Storing the reply makes the next tap send the opposite call. For example,
				// "unfollow" leads to follow, and then "havefollow" leads to unfollow.
				user.setIsFollowed(result);
			}

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				String result;
				// An "unfollow" state sends follow; "havefollow", "eachfollow" or any other value
				// sends unfollow.
				if (user.getIsFollowed().equals("unfollow")) {
					result = FriendsBiz.follow(user.getId());
				} else {
					result = FriendsBiz.unfollow(user.getId());
				}
				return result;
			}
		};

		followOrNotTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Any task still running is cancelled, so its callbacks do not touch views after the
		// activity is destroyed.
		if (null != sendLetterTask) {
			sendLetterTask.cancel(true);
		}

		if (null != detailTask) {
			detailTask.cancel(true);
		}

		if (null != followOrNotTask) {
			followOrNotTask.cancel(true);
		}
	}

	/**
	 * Compares the shown id with the session user's id. Before a load it is the Intent value,
	 * which is -1 when only a name was given.
	 */
	private boolean isLoginUser() {
		User loginUser = getAppSession().getCurrentUser();
		return userId == loginUser.getId();
	}

	private boolean isColleague() {
		// An Organization holding only the official id, used as the value to remove; remove
		// matches it through Organization.equals.
		Organization square = new Organization();
		square.setId(AppConfig.OFFICIAL_ORG_ID);

		User loginUser = getAppSession().getCurrentUser();

		List<Organization> loginUserOrgs = new ArrayList<Organization>();
		// Copies are made so that removing the official organization leaves both users' own lists
		// as they are.
		loginUserOrgs.addAll(loginUser.getOrganizations());
		loginUserOrgs.remove(square);

		List<Organization> userOrgs = new ArrayList<Organization>();
		userOrgs.addAll(user.getOrganizations());
		userOrgs.remove(square);

		// True when the users share at least one organization other than the official one. For
		// example, [official, 5] and [official, 5, 9] share 5, so the result is true.
		return !Collections.disjoint(loginUserOrgs, userOrgs);
	}
}
