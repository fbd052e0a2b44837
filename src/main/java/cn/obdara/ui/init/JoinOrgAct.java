/*
 * Runs a paged search with one searchTask at a time. search stores the key and starts load(0). The
 * scroll listener calls load with the last organisation's id once the end of the list is visible
 * and the last page was full. searchTask doubles as a busy flag, set when a load starts and
 * cleared in onPostExecute, and hasMore is cleared at each start so the same page is not requested
 * twice. A tapped organisation is confirmed and then joined in joinTask, whose result decides the
 * next step.
 */
package cn.obdara.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.LoginAct;
import cn.obdara.ui.home.OrgAppsAct;
import cn.obdara.ui.listview.BaseListView;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入组织：searches organizations by name (pages of 20, the next page loads when the list is
 * scrolled to its end) and applies to join the one tapped, as the user passed in under
 * KEY_CURRENT_USER.
 */
public class JoinOrgAct extends BaseReceiverAct {
	/**
	 * Read from the intent; join uses its user name, and its inited flag picks the follow-up
	 * screen.
	 */
	private User currentUser;
	private WaitingView waitingView;
	private EditText edtSearchKey;
	private List<BaseModel> orgList = new ArrayList<BaseModel>();
	private OrgAdapter adapter;
	/**
	 * Fixed when a search starts, so later pages keep using the same key even if the box is
	 * edited.
	 */
	private String searchKey;
	/**
	 * True only when the last page came back with at least PAGE_COUNT items.
	 */
	private boolean hasMore;
	private BizDataAsyncTask<List<BaseModel>> searchTask;
	private BizDataAsyncTask<Integer> joinTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_org);
		currentUser = getIntent().getParcelableExtra(OrgAppsAct.KEY_CURRENT_USER);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtSearchKey = (EditText) findViewById(R.id.edt_search_org_key);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		findViewById(R.id.tv_search_org).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		ListView lvOrgs = (ListView) findViewById(R.id.lv_org_list);
		adapter = new OrgAdapter(orgList);
		lvOrgs.setAdapter(adapter);
		lvOrgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				confirmJoin((Organization) orgList.get(position));
			}
		});
		lvOrgs.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page is asked for with the id of the last organization shown.
				if (hasMore && searchTask == null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					// The totalItemCount check keeps an empty list from reaching get(-1); the
					// searchTask check allows only one page request at a time.
					load(((Organization) orgList.get(orgList.size() - 1)).getId());
				}
			}
		});
	}

	private void search() {
		SoftInputUtil.hideSoftKeyboard(edtSearchKey);
		String key = edtSearchKey.getText().toString().trim();
		if (StringUtil.isEmpty(key)) {
			App.Logger.t(this, R.string.msg_org_keyword_needed);
			edtSearchKey.requestFocus();
			return;
		}
		searchKey = key;
		// Cancels any older request before load(0) replaces searchTask with the new one.
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		load(0);
	}

	/** maxId 0 starts a new search and replaces the list; any other id appends the next page. */
	private void load(final int maxId) {
		// Cleared before the request so scrolling cannot trigger more pages until this one reports
		// a full page.
		hasMore = false;
		searchTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				return OrganizationBiz.searchOrganization(searchKey, maxId);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
				// Releases the busy flag read by the scroll listener.
				searchTask = null;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				if (maxId == 0) {
					orgList.clear();
				}
				orgList.addAll(result);
				// For example, a full page of PAGE_COUNT rows sets hasMore, while a shorter page
				// ends paging until the next search.
				hasMore = result.size() >= BaseListView.PAGE_COUNT;
				adapter.notifyDataSetChanged();
				if (orgList.isEmpty()) {
					App.Logger.t(JoinOrgAct.this, R.string.msg_no_data);
				}
			}
		};
		searchTask.execute();
	}

	/**
	 * Nothing is sent until the user confirms in the dialog.
	 */
	private void confirmJoin(final Organization org) {
		new PromptOkCancel(this) {

			@Override
			protected void onOk() {
				join(org);
			}
		}.show(R.string.join_org, R.string.confirm_join_org);
	}

	private void join(final Organization org) {
		joinTask = new BizDataAsyncTask<Integer>() {

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// Returns a status code; onExecuteSucceeded treats 1 as pending approval and any
				// other value as joined.
				return OrganizationBiz.joinOrganization(org.getId(), currentUser.getUserName());
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				// 1: the application waits for the organization's approval. Screens of the apply
				// flow (LoginAct, OrgApplyAct, this one) close on apply.org.ok.
				if (result == 1) {
					App.Logger.t(JoinOrgAct.this, R.string.msg_apply_org_need_verify_success, Toast.LENGTH_LONG);
					sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_OK));
				} else if (currentUser.getInited() == 1) {
					// 2: joined at once, without approval. For a user already in the app the cached
					// organizations get the new one.
					App.Logger.t(JoinOrgAct.this, R.string.msg_apply_org_no_need_verify_success_2, Toast.LENGTH_SHORT);
					// Appends to the list from App.getCurrentUser and writes it back to the
					// session cache.
					List<Organization> orgs = App.getCurrentUser().getOrganizations();
					orgs.add(org);
					getAppSession().updateCacheUser(orgs);
					sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK));
				} else {
					// 2, for a new account (from LoginAct), which is set up now: back to the login
					// screen, which fills in its phone and password from "user" (onNewIntent).
					App.Logger.t(JoinOrgAct.this, R.string.msg_apply_org_no_need_verify_success, Toast.LENGTH_LONG);
					Intent intent = new Intent(JoinOrgAct.this, LoginAct.class);
					// CLEAR_TOP with SINGLE_TOP reuses the LoginAct already in the stack, closes
					// the screens above it and delivers this intent to onNewIntent.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("user", currentUser);
					ActivityUtil.startActivity(JoinOrgAct.this, intent);
					sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK));
				}
				// Finishes without animation in every branch; the broadcasts above close the
				// earlier apply screens.
				finish();
			}
		};
		joinTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either task may still be running when the screen goes; cancelling keeps their callbacks
		// off its views.
		if (searchTask != null)
			searchTask.cancel(true);
		if (joinTask != null)
			joinTask.cancel(true);
	}

	private class OrgAdapter extends ZYAdapter {

		OrgAdapter(List<BaseModel> list) {
			super(list, JoinOrgAct.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field is set on each call and no value is left over from
			// an earlier organisation.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.org_list_item, null);
			}
			Organization org = (Organization) baseModelList.get(position);
			ImageHolder.setAvatar((ImageView) convertView.findViewById(R.id.iv_org_logo), org.getLogUrl(), R.drawable.default_org_logo);
			((TextView) convertView.findViewById(R.id.tv_org_name)).setText(org.getName());
			((TextView) convertView.findViewById(R.id.tv_org_short_name)).setText(org.getShortName());
			return convertView;
		}
	}
}
