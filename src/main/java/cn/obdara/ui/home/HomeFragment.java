/*
 * Shows the home feed for the current user's selected organization and lets the user switch
 * organizations. The feed list starts from the local weibo cache, and weiboList is the same list
 * object that HomeAdapter displays. Creating, transponding, commenting on or deleting an entry
 * elsewhere comes back through onFeedback or onActivityResult. Each of those edits weiboList in
 * place, writes the change to WeiboSqlHelper and notifies the adapter. Tapping the header opens a
 * popup of organizations; picking a different one updates the session cache, reloads the list and
 * broadcasts a new-message-count change.
 */
package cn.obdara.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.model.Weibo;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.fragment.BaseTabFragment;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseTabFragment implements View.OnClickListener{

	private HomeListView lvHome;
	private HomeAdapter adapter;
	/**
	 * Shared with HomeAdapter, so every in-place change must be followed by notifyDataSetChanged;
	 * switching organization replaces both this list and the adapter.
	 */
	private List<BaseModel> weiboList;
	/**
	 * Filled from the current user when the popup opens, then cleared and refilled in place by the
	 * background organization fetch.
	 */
	private List<Organization> orgList;
	private TextView tvHeaderCenter;
	/**
	 * Compared by id when an organization is picked, so choosing the one already shown only closes
	 * the popup.
	 */
	private Organization lastSelectedOrg;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before the user can open the popup, because the item click handler
		// dereferences it.
		lastSelectedOrg = App.getCurrentUser().getDefaultOrganization();
		init();
	}
	
	private void init() {
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		// The header starts with the default organization's short name taken from the session.
		tvHeaderCenter.setText(getAppSession().getCurrentUser().getDefaultOrganization().getShortName());
		lvHome = (HomeListView) findViewById(R.id.lv_home);
		Button btnCreate = (Button) findViewById(R.id.btn_create);
		btnCreate.setOnClickListener(this);
		Button btnOrgApps = (Button) findViewById(R.id.btn_org_apps);
		btnOrgApps.setOnClickListener(this);
		// The same header view is looked up again here to attach the click listener that opens the
		// organization popup.
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setOnClickListener(this);
		// The first content comes from the local cache only; network data arrives through the
		// list's own refresh.
		weiboList = WeiboSqlHelper.getInstance(mainAct).getWeiBoList();
		adapter = new HomeAdapter(weiboList, this);
		lvHome.setAdapter(adapter);
	}
	
	@Override
	public void onFeedback(Intent intent) {
		// Only the create-ok action is handled: the new model goes to position 0, the list scrolls
		// to it, and the whole list is written back so the cache matches the screen.
		if (intent.getAction().equals(ExtraConfig.BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK)){
			weiboList.add(0, (BaseModel)intent.getParcelableExtra("model"));
			adapter.notifyDataSetChanged();
			lvHome.setSelection(0);
			WeiboSqlHelper.getInstance(mainAct).updateWeiboCache(weiboList);
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.home_fragment;
	}
	
	public void setHeaderCenter(String orgName) {
		tvHeaderCenter.setText(orgName);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_center:
			getOrgList();
			break;
		case R.id.btn_create:
			ActivityUtil.startActivity(mainAct, new Intent(mainAct,CreateWeiboAct.class));
			break;
		case R.id.btn_org_apps:
			ActivityUtil.startActivity(mainAct, new Intent(mainAct,OrgAppsAct.class));
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConfig.RequestCode.TRANSPOND_WEIBO:
			if (resultCode == AppConfig.ResultCode.TRANSPOND_WEIBO_OK) {
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				// Locates the list's own instance via indexOf (equals) and merges the returned
				// fields into it, so the object the adapter holds shows the change.
				Weibo temp = (Weibo) weiboList.get(weiboList.indexOf(changedWeibo));
				temp.update(changedWeibo);
				WeiboSqlHelper.getInstance(mainAct).updateOneWeibo(temp);
			}
			break;
		case AppConfig.RequestCode.COMMENT_WEIBO:
			if (resultCode == AppConfig.ResultCode.COMMENT_WEIBO_OK) {
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				Weibo temp = (Weibo) weiboList.get(weiboList.indexOf(changedWeibo));
				temp.update(changedWeibo);
				WeiboSqlHelper.getInstance(mainAct).updateOneWeibo(temp);
			}
			break;
		case AppConfig.RequestCode.SHOW_WEIBO_DETAIL:
			// Only this request code checks data for null; a returned weibo flagged as deleted is
			// removed from both the list and the cache, otherwise it is merged like the other
			// cases.
			if (data != null) {
				Weibo w = data.getParcelableExtra("weibo");
				if (w.isDel()){
					weiboList.remove(w);
					WeiboSqlHelper.getInstance(mainAct).deleteOneWeibo(w.getWeiboId());
				}else{
					Weibo temp = (Weibo) weiboList.get(weiboList.indexOf(w));
					temp.update(w);
					WeiboSqlHelper.getInstance(mainAct).updateOneWeibo(temp);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		// Runs for every request code, including unmatched ones.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The popup opens at once with the organizations already held by the current user, and the
	 * fresh list is fetched afterwards.
	 */
	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
		updateOrgsSliently();
	}
	
	private void showOrgListWindow(View view) {
		orgList = App.getCurrentUser().getOrganizations();
		final PopupWindow window = new PopupWindow(mainAct);
		View windowView = View.inflate(mainAct, R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
		// The popup works on a copy, so the background fetch clearing and refilling orgList cannot
		// shift the rows or the positions used in onItemClick.
		final List<Organization> orgs = new ArrayList<Organization>();
		orgs.addAll(orgList);
		lvOrgList.setAdapter(new OrgListAdapter(orgs));
		window.setAnimationStyle(R.style.category_window_style);
		window.setContentView(windowView);
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				Organization selectedOrg = orgs.get(position);
				if (selectedOrg.getId() != lastSelectedOrg.getId()) {
					lastSelectedOrg = selectedOrg;
					// The session cache is updated with the selected id only when orgList holds at
					// least one organization.
					if (orgList.size() != 0) {
						getAppSession().updateCacheUser(orgList, selectedOrg.getId());
					}
					tvHeaderCenter.setText(selectedOrg.getShortName());
					// The list is reread from the cache and gets a new adapter, so earlier
					// references to weiboList no longer match what is shown.
					weiboList = WeiboSqlHelper.getInstance(mainAct).getWeiBoList();
					adapter = new HomeAdapter(weiboList, HomeFragment.this);
					lvHome.setAdapter(adapter);
					MainAct.getNewMessageCount().updateWeiboCount();
					mainAct.sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED));
				}
			}
		});
		int windwoHeight;
		// Up to five organizations the popup wraps its content; with more it takes half the screen
		// height, for example 960 px on a 1920 px screen.
		if(orgList.size()<=5){
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			windwoHeight = App.screenHeight /2;
		}
		window.setHeight(windwoHeight);
		// The width is 9/16 of the screen using integer division: 1080 px gives 9720 / 16 = 607.
		int windowWidth = (App.screenWidth * 9) / 16;
		window.setWidth(windowWidth);
		// A background drawable together with focusable lets a touch outside the popup, or the
		// back key, dismiss it.
		window.setBackgroundDrawable(mainAct.getResources().getDrawable(R.drawable.transparent_image));
		window.setFocusable(true);
		int arrowHeight = DensityUtil.dip2px(mainAct, 8);
		int[] location = new int[2];
		lvHome.getLocationOnScreen(location);
		// Centers the popup over lvHome: a 1080 px list and a 607 px window give 540 - 303 = 237;
		// y is the list's top on screen raised by 8 dp.
		int xPos = lvHome.getWidth()/2 - windowWidth/2;
		int yPos = location[1] - arrowHeight;
		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
		
	}
	
	/**
	 * Fetches organizations in the background; on success it refreshes orgList and the session's
	 * cached user, and the four failure callbacks are empty, so a failed fetch leaves the cached
	 * data as it was.
	 */
	private void updateOrgsSliently() {
		new BizDataAsyncTask<Object>() {

			@Override
			protected Object doExecute() throws ZYException, BizFailure {
				return OrganizationBiz.retrieveOrganizations();
			}

			@Override
			protected void onExecuteSucceeded(Object result) {
				if (orgList == null) {
					orgList = (List<Organization>)result;
				}else {
					orgList.clear();
					orgList.addAll((List<Organization>)result);
				}
				getAppSession().updateCacheUser(orgList);
				
			}

			@Override
			protected void onNetworkNotAvailable() {

			}

			@Override
			protected void onOperationTimeout() {

			}

			@Override
			protected void onExecuteException(ZYException exception) {
				
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				
			}
		}.execute();
	}
	
	/**
	 * Each row's TextView is stored as the view tag, so recycled rows skip findViewById.
	 */
	private class OrgListAdapter extends BaseAdapter{
		private List<Organization> mOrgs;
		public OrgListAdapter(List<Organization> orgs) {
			this.mOrgs = orgs;
		}
		@Override
		public int getCount() {
			return mOrgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvOrgName;
			if (convertView == null) {
				convertView = View.inflate(mainAct, R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(tvOrgName);
			}else {
				tvOrgName = (TextView)convertView.getTag();
			}
			Organization org = mOrgs.get(position);
			tvOrgName.setText(org.getShortName());
			return convertView;
		}
		
	}

	@Override
	public void autoRefresh() {
		// Starts the list's refresh from the top, the same path as pulling down.
		lvHome.refreshNew();
	}

}
