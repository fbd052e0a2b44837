/*
 * Screen listing the organization's apps, fetched in the background, followed by a local
 * document-management entry. A waiting view covers the fetch. On success the app rows are built
 * into llApps with rounded top and bottom backgrounds and dividers between rows. Tapping an app
 * opens its entry URL in WebAct; the id -1 entry opens DocManageAct. The join and create buttons
 * pass the current user under KEY_CURRENT_USER.
 */
package cn.obdara.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.biz.AppBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.OrgApp;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.init.CreateOrgAct;
import cn.obdara.ui.init.JoinOrgAct;
import cn.obdara.util.ui.WebAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;

import java.util.List;

public class OrgAppsAct extends BaseReceiverAct {
	/**
	 * Extra key under which the current user is passed to JoinOrgAct and CreateOrgAct.
	 */
	public static String KEY_CURRENT_USER = "key_current_user";
	private LinearLayout llApps;
	private WaitingView waitingView;
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finishWithAnim();
				break;
			case R.id.btn_apply_enter_org:
				Intent intent = new Intent(OrgAppsAct.this, JoinOrgAct.class);
				intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(OrgAppsAct.this, intent);
				break;
			case R.id.btn_apply_create_org:
				Intent createOrg = new Intent(OrgAppsAct.this, CreateOrgAct.class);
				createOrg.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(OrgAppsAct.this, createOrg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_apps);
		init();
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(listener);
		llApps = (LinearLayout) findViewById(R.id.ll_apps);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		Button btnJoinOrg = (Button) findViewById(R.id.btn_apply_enter_org);
		btnJoinOrg.setOnClickListener(listener);
		Button btnCreateOrg = (Button) findViewById(R.id.btn_apply_create_org);
		btnCreateOrg.setOnClickListener(listener);
		getAppList();
	}

	BizDataAsyncTask<List<OrgApp>> task = null;

	/**
	 * The waiting view is shown before the fetch and hidden in onPostExecute whatever the outcome;
	 * only success makes llApps visible and fills it.
	 */
	private void getAppList() {
		task = new BizDataAsyncTask<List<OrgApp>>() {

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
			protected List<OrgApp> doExecute() throws ZYException, BizFailure {
				return AppBiz.getAppList();
			}

			@Override
			protected void onExecuteSucceeded(List<OrgApp> result) {
				llApps.setVisibility(View.VISIBLE);
				constructAppsView(result);
			}

		};
		task.execute();
	}

	/**
	 * The local entry is appended to the list passed in, so the fetched list itself grows by one
	 * and always has at least one row.
	 */
	private void constructAppsView(List<OrgApp> oas) {
		// Local document management entry, marked by id -1
		OrgApp oaDoc = new OrgApp();
		oaDoc.setId(-1);
		oaDoc.setAppName(getString(R.string.doc_management));
		oas.add(oaDoc);
		int size = oas.size();
		for (int i = 0; i < size; i++) {
			final OrgApp oa = oas.get(i);
			RelativeLayout llAppItem = (RelativeLayout) View.inflate(this, R.layout.app_item, null);
			TextView tvAppName = (TextView) llAppItem.findViewById(R.id.tv_app_name);
			ImageView ivAppLogo = (ImageView) llAppItem.findViewById(R.id.iv_app_logo);
			tvAppName.setText(oa.getAppName());
			// The local entry uses a bundled icon; fetched apps load their large icon URL.
			if (oa.getId() != -1) {
				ImageHolder.setAvatar(ivAppLogo, oa.getLargeIconUrl());
			} else {
				ivAppLogo.setImageResource(R.drawable.icon_doc);
			}
			// The app is stored as the view tag, and the click handler reads it back from the
			// tapped view.
			llAppItem.setTag(oa);

			llAppItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrgApp oa = (OrgApp) v.getTag();
					if (oa.getId() == -1) {
						startActivity(new Intent(OrgAppsAct.this, DocManageAct.class));
					} else {
						Intent intent = new Intent(OrgAppsAct.this, WebAct.class);
						intent.putExtra("url", oa.getAppEntry());
						startActivity(intent);
					}
				}
			});
			// Backgrounds follow position: a single row is plain, otherwise the first row gets the
			// top shape, the last the bottom shape and the rest plain; size 3 gives top, plain,
			// bottom.
			if (size == 1) {
				llAppItem.setBackgroundResource(R.drawable.org_apps_item_selector);
			} else {
				if (i == 0) {
					llAppItem.setBackgroundResource(R.drawable.org_apply_top_item_bg_selector);
				} else if (i == size - 1) {
					llAppItem.setBackgroundResource(R.drawable.org_apply_bottom_item_bg_selector);
				} else {
					llAppItem.setBackgroundResource(R.drawable.org_apps_item_selector);
				}
			}
			View div = View.inflate(this, R.layout.divider_view, null);
			llApps.addView(llAppItem);
			// Dividers go only between rows, so three rows get two dividers and a single row gets
			// none.
			if(size != 1){
				if (i != size - 1) {
					llApps.addView(div);
				}
			}
		}
	}

}
