/*
 * Lets the user pick one or more organizations and share either an app item or a weibo post to
 * them. onCreate reads the action from the intent, init wires the buttons and the list, and row
 * taps toggle each Organization's selected flag. Tapping share checks that something is selected
 * and asks for a comment in a dialog. It then runs a background task that sends the
 * comma-separated selected ids and the comment. On success the screen toasts and closes, and
 * onDestroy cancels any task that was started.
 */
package cn.obdara.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppBaseModel;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Organization;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseAct;
import cn.obdara.util.CommonOperation;
import cn.obdara.util.ShareCommentDialog;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class OrganizationSelectAct extends BaseAct implements View.OnClickListener {
	/**
	 * Callers must put ACTION_SHARE_APP or ACTION_SHARE_WEIBO under this key; any other value, or
	 * none (read as -1), makes onCreate throw.
	 */
	public final static String ACTION_KEY = "share_action_key";
	public final static int ACTION_SHARE_APP = 12;
	public final static int ACTION_SHARE_WEIBO = 13;
	private List<BaseModel> orgList;
	private OrganizationSelectListView lvOrgSelect;
	private WaitingView waitingView;
	private BizDataAsyncTask<Void> shareTask;
	private AppBaseModel appModel;
	private Weibo weibo;
	private OrgSelectAdapter adapter;
	private int action;
	private boolean filterCurrentOrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_select);
		Intent i = getIntent();
		action = i.getIntExtra(ACTION_KEY, -1);
		// The app model is read only for app sharing, and the weibo and its filter flag only for
		// weibo sharing, so the other fields stay null or false.
		if (action == ACTION_SHARE_APP) {
			this.appModel = i.getParcelableExtra(CommonOperation.AppProcessor.KEY_APP_BASE_MODEL);
		} else if (action == ACTION_SHARE_WEIBO) {
			weibo = i.getParcelableExtra("weibo");
			filterCurrentOrg = i.getBooleanExtra("filter_current_org", false);
		} else {
			throw new RuntimeException("you must set the \"action\" before use this acivity!");
		}
		init();
	}

	private void init() {
		this.waitingView = (WaitingView) findViewById(R.id.waiting_view);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		lvOrgSelect = (OrganizationSelectListView) findViewById(R.id.lv_org_select);
		if (action == ACTION_SHARE_WEIBO) { // 分享微博，不需要过滤官方
			lvOrgSelect.setFilterOfficialOrg(false);
			// The list reads these flags in doRefreshNew, so they apply on each refresh; for app
			// sharing the official organization filter keeps its default of on.
			if (filterCurrentOrg) {
				lvOrgSelect.setFilterCurrentOrg(true);
			}
		}
		this.orgList = new ArrayList<BaseModel>();
		this.adapter = new OrgSelectAdapter(orgList, this);
		lvOrgSelect.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finishWithAnim();
				break;
			case R.id.btn_share:
				share();
				break;
		}

	}

	/**
	 * Both this and genSelectedOrgString cast every element to Organization, so orgList must hold
	 * only Organization objects.
	 */
	private boolean checkSelectedAnyOrg() {
		for (BaseModel bm : orgList) {
			Organization org = (Organization) bm;
			if (org.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins selected ids with commas and drops the trailing comma: selected ids 3 and 7 build
	 * "3,7," and return "3,7". With nothing selected the string is empty and substring(0, -1)
	 * throws, so share() calls checkSelectedAnyOrg first.
	 */
	private String genSelectedOrgString() {
		String orgIdsStr = "";
		for (BaseModel bm : orgList) {
			Organization org = (Organization) bm;
			if (org.isSelected()) {
				orgIdsStr += (org.getId() + ",");
			}
		}
		return orgIdsStr.substring(0, orgIdsStr.length() - 1);
	}

	/**
	 * Without a selection only a toast is shown; otherwise the dialog's onOK sends the entered
	 * comment to the share method that matches the action.
	 */
	protected void share() {
		if (!checkSelectedAnyOrg()) {
			App.Logger.t(this, R.string.please_select_org_for_share);
		} else {
			new ShareCommentDialog() {

				@Override
				public void onOK(String shareComment) {
					if (action == ACTION_SHARE_APP) {
						shareApp(shareComment);
					} else if (action == ACTION_SHARE_WEIBO) {
						shareWeibo(shareComment);
					}

				}
			}.show(this);
		}
	}

	protected void shareApp(final String shareComment) {
		// The waiting view is shown before the request and hidden in onPostExecute; the success
		// callback toasts and closes the screen.
		shareTask = new BizDataAsyncTask<Void>() {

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
			protected Void doExecute() throws ZYException, BizFailure {
				OrganizationBiz.share(genSelectedOrgString(), shareComment, appModel);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(OrganizationSelectAct.this, R.string.share_succeed);
				finishWithAnim();
			}

		};
		shareTask.execute();
	}

	private void shareWeibo(final String shareComment) {
		shareTask = new BizDataAsyncTask<Void>() {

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
			protected Void doExecute() throws ZYException, BizFailure {
				// Empty JSON arrays are sent when the weibo has no attachments; otherwise Gson
				// serializes the list, writing only fields marked with @Expose.
				String picJson = "[]";
				String fileJson = "[]";
				if (weibo.getAttacheFiles().size() > 0) {
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					fileJson = gson.toJson(weibo.getAttacheFiles());
				}
				if (weibo.getAttachPics().size() > 0) {
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					picJson = gson.toJson(weibo.getAttachPics());
				}

				// A non-empty comment goes before the original text: "Nice" and "Hello" give
				// "Nice//Hello". An empty comment is replaced by the share string resource.
				String content = weibo.getContent();
				if (!StringUtil.isEmpty(shareComment)) {
					content = shareComment + "//" + content;
				} else {
					content = getString(R.string.share) + "//" + content;
				}
				// The Sina JSON is passed through the five-argument overload only when the weibo
				// carries one.
				String sinaJson = weibo.getSinaWeiboJsonStr();
				if(sinaJson != null ){
					WeiboBiz.shareWeiboToOrgs(genSelectedOrgString(), content, picJson, fileJson,sinaJson);
				}else{
					WeiboBiz.shareWeiboToOrgs(genSelectedOrgString(), content, picJson, fileJson);
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(OrganizationSelectAct.this, R.string.share_succeed);
				finishWithAnim();
			}

		};
		shareTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareTask != null) {
			shareTask.cancel(true);
		}
	}

	/**
	 * Binds each Organization to a row with its logo, short name and a selection mark driven by
	 * isSelected.
	 */
	private class OrgSelectAdapter extends ZYAdapter {

		public OrgSelectAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are inflated once, and recycled rows read their ViewHolder back from the tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.org_select_item, null);

				vh = new ViewHolder();
				vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
				vh.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Organization org = (Organization) baseModelList.get(position);
			// The logo is only requested when a URL is present.
			if (!StringUtil.isEmpty(org.getLogUrl())) {
				ImageHolder.setAvatar(vh.ivLogo, org.getLogUrl(), R.drawable.default_org_logo);
			}
			vh.tvName.setText(org.getShortName());
			// INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or
			// not a row is selected.
			if (org.isSelected()) {
				vh.ivMarkSelected.setVisibility(View.VISIBLE);
			} else {
				vh.ivMarkSelected.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggling changes the model object itself, and notifyDataSetChanged redraws
					// the rows so the mark follows. This flag is what the share checks read.
					org.setSelected(!org.isSelected());
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {

			ImageView ivLogo;
			ImageView ivMarkSelected;
			TextView tvName;

		}

	}
}
