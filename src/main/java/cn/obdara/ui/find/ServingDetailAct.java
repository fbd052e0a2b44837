/*
 * Shows a single Serving passed in the launch intent: its logo, name, remark and organization
 * name, a subscribe toggle, and a message row that is visible only while subscribed. onCreate
 * reads the serving first, then binds views, wires listeners and fills them through
 * setServingData, which runs again after every successful toggle. A toggle runs a background
 * ServingBiz call for the session user, then flips the model's flag, broadcasts the change and
 * refreshes the screen. The organization row opens OrganizationAct with the org id. The message
 * row opens ServingMessageAct and closes this screen.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.biz.ServingBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Serving;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.message.ServingMessageAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;

public class ServingDetailAct extends BaseAct {
	
	/**
	 * Extra key under which callers put the Serving as a Parcelable; ServingAdapter uses it when
	 * opening this screen.
	 */
	public static final String SERVING_BUNDLE_ITEM = "SERVING_ITEM";
	private Button mBtnBack;
	private Button mBtnState;
	private ImageView mIvLogo;
	private TextView mTvServingName, mTvServingContent, mTvCompanyName;
	private LinearLayout mLlCompany, mLlMsg;
	private WaitingView waitingView;
	
	/**
	 * The one model for this screen; a toggle changes it in place, and that same object is put
	 * into broadcasts and intents.
	 */
	private Serving serving;
	
	/**
	 * Holds the latest toggle task so onDestroy can cancel it; each press replaces the reference,
	 * so only the most recent task is cancelled.
	 */
	private BizDataAsyncTask<Boolean> task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serving_detail);
		
		// 获取传递过来的值
		Intent intent = getIntent();
		// This must run before init, which already reads serving.getName() for the header title.
		serving = (Serving) intent.getExtras().get(ServingDetailAct.SERVING_BUNDLE_ITEM);
		
		// The order matters: init binds the views, initListener attaches handlers to them, and
		// setServingData fills them.
		init();
		
		initListener();
		
		setServingData();
		
	}

	private final void init(){
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		
		mBtnBack = (Button) findViewById(R.id.btn_serving_detail_back);
		mBtnState = (Button) findViewById(R.id.btn_serving_detail_state);
		mIvLogo = (ImageView) findViewById(R.id.iv_serving_detail_logo);
		
		mTvServingName = (TextView) findViewById(R.id.tv_serving_detail_name);
		mTvServingContent = (TextView) findViewById(R.id.tv_serving_detail_content);
		mTvCompanyName = (TextView) findViewById(R.id.tv_serving_detail_company_name);
		
		mLlCompany = (LinearLayout) findViewById(R.id.ll_serving_detail_company);
		mLlMsg = (LinearLayout) findViewById(R.id.ll_serving_detail_msg);
		
		// 将被点击的服务项目的名称赋值给标题
		TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		tvHeaderCenterText.setText(serving.getName());
	}
	
	private final void initListener(){
		mLlCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServingDetailAct.this, OrganizationAct.class);
				intent.putExtra(OrganizationAct.KEY_ORGANIZATION_ID, serving.getOrgId());
				ActivityUtil.startActivity(ServingDetailAct.this, intent);
			}
		});
		
		mLlMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServingDetailAct.this, ServingMessageAct.class);
				intent.putExtra("serving", serving);
				ActivityUtil.startActivity(ServingDetailAct.this, intent);
				// Finishing after the launch removes this screen from the back stack, so leaving
				// the messages screen skips past it.
				finish();
			}
		});
		
		// 返回
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		// 改变订阅状态
		mBtnState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subOrUnSub();
			}
		});
	}
	
	/**
	 * serving异步请求接口
	 */
	private final void subOrUnSub(){
		task = new BizDataAsyncTask<Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}			
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// The user comes from the activity's app session, whereas the adapter reads it
				// through App.getCurrentUser.
				int userId = getAppSession().getCurrentUser().getId();
				return serving.isSubscribed() ? ServingBiz.unSubscribe(serving.getId(), userId) : ServingBiz.subscribe(serving.getId(), userId);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// 组装数据并发送广播
				Intent i = new Intent();
				// The flag flips only after success. For example, an unsubscribed serving becomes
				// 1, ACTION_SUBSCRIBE_ONE_SERVING is broadcast, and setServingData then shows
				// tuiding and reveals the message row.
				if(serving.isSubscribed()){
					serving.setSubscribed(0);
					i.setAction(ExtraConfig.BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING);
				}else {
					serving.setSubscribed(1);
					i.setAction(ExtraConfig.BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING);
				}
				i.putExtra("serving", serving);
				sendBroadcast(i);
				// 设置界面数据
				setServingData();
			}
		};

		task.execute();
	}

	/**
	 * 设置界面数据
	 */
	private final void setServingData(){
		if(serving.isSubscribed()){
			mBtnState.setText(R.string.tuiding);
			mLlMsg.setVisibility(LinearLayout.VISIBLE);
		}else{
			mBtnState.setText(R.string.dingyue);
			// INVISIBLE keeps the row's space in the layout, so hiding it does not shift the views
			// around it.
			mLlMsg.setVisibility(LinearLayout.INVISIBLE);
		}	
		ImageHolder.setAvatar(mIvLogo, serving.getLogo(), R.drawable.default_serving_logo);
		mTvServingName.setText(serving.getName());
		mTvServingContent.setText(serving.getRemark());
		mTvCompanyName.setText(serving.getOrgName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is still null if the state button was never pressed.
		if (task != null)
			task.cancel(true);
	}
	
}
