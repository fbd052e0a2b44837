/*
 * Shows the details of an organization passed in the intent and lets the user join or leave it.
 * Its state picks the button: 0 offers to join, 1 offers to leave or hides the button when no
 * "from" extra was given, and 2 shows the pending-approval text. Joining and leaving each run a
 * task that shows a waiting view. On success the task updates the organization's state, the button
 * text and the cached current user, then sends a broadcast so organization lists can refresh.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Organization;
import cn.obdara.model.User;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.widget.WaitingView;

/**
 * 组织详细信息
 */
public class OrganizationDetailAct extends BaseAct {
	/** 传入的参数key **/
	public static final String ORGANIZATIONDETAILACT_KEY = "ORGANIZATIONDETAILACT_KEY";

	private Button mBtnBack;
	private Button mBtnExitOrJoin;

	private TextView mTvName;
	private TextView mTvShortName;
	private TextView mTvType;
	private TextView mTvAddress;
	private TextView mTvPhone;
	private TextView mTvEmail;
	private TextView mTvChuanZhen;//传真
	private TextView mTvWeb;
	private TextView mTvQQ;
	private WaitingView waitingView;

	/** 参数 **/
	private Organization org;
	private BizDataAsyncTask<Integer> joinTask,exitTask;
	/** 数据从哪里来的 **/
	private int from = -1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_detail);
		Bundle bundle = getIntent().getExtras();
		org = (Organization) bundle.get(ORGANIZATIONDETAILACT_KEY);
		// -1 when the caller passed no "from" extra; init uses this to hide the leave button.
		from = bundle.getInt("from",-1);
		// init must run first: it finds the views that initListener and setData use and sets the
		// button from the organization's state.
		init();
		initListener();
		setData();
	}

	private final void init() {
		waitingView=(WaitingView) findViewById(R.id.waiting_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mTvName = (TextView) findViewById(R.id.tv_org_detail_name);
		mTvShortName = (TextView) findViewById(R.id.tv_org_detail_short_name);
		mTvType = (TextView) findViewById(R.id.tv_org_detail_type);
		mTvAddress = (TextView) findViewById(R.id.tv_org_detail_address);
		mTvPhone = (TextView) findViewById(R.id.tv_org_detail_phone);
		mTvEmail = (TextView) findViewById(R.id.tv_org_detail_email);
		mTvChuanZhen = (TextView) findViewById(R.id.tv_org_detail_chuanzhen);
		mTvWeb = (TextView) findViewById(R.id.tv_org_detail_web);
		mTvQQ = (TextView) findViewById(R.id.tv_org_detail_qq);
		mBtnExitOrJoin = (Button) findViewById(R.id.btn_exit_or_join);
		// Any state other than 0, 1 or 2 leaves the button with its layout text.
		int state = org.getState();
		switch (state) {
		case 0:
			mBtnExitOrJoin.setText(R.string.org_detail_join_org);
			break;
		case 1:
			if(from==-1)mBtnExitOrJoin.setVisibility(View.GONE);
			else mBtnExitOrJoin.setText(R.string.org_detail_exit_org);
			break;
		case 2:
			mBtnExitOrJoin.setText(R.string.org_detail_org_approve);
			break;
		}
	}

	private final void initListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		mBtnExitOrJoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The state is read at click time because the join and exit tasks change it after
				// the screen opens; state 2 and any other value match no case, so the click does
				// nothing.
				switch (org.getState()) {
				case 0:
					doJoinOrganization();
					break;
				case 1:
					exitOrganization();
					break;
				}
			}
		});
	}

	private final void setData() {
			mTvName.setText(org.getName());// 名字
			mTvShortName.setText(org.getShortName());// 简称
			mTvType.setText(org.getType());// 类型
			mTvAddress.setText(org.getLocation());// 地址
			mTvPhone.setText(org.getContactTel());// 电话
			mTvEmail.setText(org.getEmail());// Email
			mTvChuanZhen.setText(org.getFax());// 传真
			mTvWeb.setText(org.getWebsite());// 网址
			mTvQQ.setText(org.getQQ());// QQ
	}
	
	private void doJoinOrganization(){
		joinTask = new BizDataAsyncTask<Integer>(){

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// The returned code picks the branch taken in onExecuteSucceeded.
				return OrganizationBiz.joinOrganization(org.getId(), App.getCurrentUser().getUserName());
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
				// A result of 1 means the request awaits verification (state 2). A result of 2
				// means the user joined directly and the cached user is updated.
				if(result==1){
					App.Logger.t(OrganizationDetailAct.this, R.string.msg_apply_org_need_verify_success,Toast.LENGTH_LONG);
					org.setState(2);
					mBtnExitOrJoin.setText(R.string.org_detail_org_approve);
				}else if(result==2){
					App.Logger.t(OrganizationDetailAct.this, R.string.msg_apply_org_no_need_verify_success_2,Toast.LENGTH_SHORT);
					org.setState(1);
					mBtnExitOrJoin.setText(R.string.org_detail_exit_org);
					//修改用户信息
					User user = App.getCurrentUser();
					// Inserts at index 1, so the user's organization list must already hold at
					// least one entry or add throws.
					user.getOrganizations().add(1,org);
					getAppSession().updateCacheUser(user);
				}
				//发送广播，更改组织列表的数据
				Intent intent = new Intent(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_OK);
				sendBroadcast(intent);
			}
			
		};
		joinTask.execute();
	}
	
	private void exitOrganization(){
		// Leaving only runs after the user confirms in this dialog.
		new PromptOkCancel(OrganizationDetailAct.this){
			
			@Override
			protected void onOk() {
				doExitOrganization();
			}
			
		}.show(R.string.prompt,R.string.confirm_exit_org);
	}
	
	private void doExitOrganization(){
		exitTask=new BizDataAsyncTask<Integer>(){

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				OrganizationBiz.exitOrganization(org.getId());
				// The result is not read by onExecuteSucceeded, so null is returned.
				return null;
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
				User user = App.getCurrentUser();
				// List.remove(Object) relies on Organization equality. If the user's default
				// organization was this one, it falls back to AppConfig.OFFICIAL_ORG_ID before the
				// cache is updated.
				user.getOrganizations().remove(org);
				if(org.getId()==user.getDefaultOrgId()){
					user.setDefaultOrgId(AppConfig.OFFICIAL_ORG_ID);
				}
				getAppSession().updateCacheUser(user);
				// Resetting to 0 makes the next button click start a join.
				org.setState(0);
				mBtnExitOrJoin.setText(R.string.org_detail_join_org);
				//发送广播，更改组织列表的数据
				Intent intent = new Intent(ExtraConfig.BaseReceiverAction.ACTION_EXIT_SOME_ORG);
				sendBroadcast(intent);
			}
		};
		exitTask.execute();
	}
}
