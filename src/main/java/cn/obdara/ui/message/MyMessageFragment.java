/*
 * The message tab fragment seeds its list with the five shared regular entries, attaches the
 * adapter to the letter list view and reacts to app broadcasts. The list view's count listener
 * fetches unread counts off the main thread and stores them in MainAct's shared count. The counts
 * are then copied onto the shared regular entries and shown through a handler post. Letter changes
 * that arrive through onFeedback update a letter in place or insert it after the regular entries.
 */
package cn.obdara.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.UserBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.BaseModel;
import cn.obdara.model.NewMessageCount;
import cn.obdara.model.PLMessage;
import cn.obdara.model.RegularMessage;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.fragment.BaseTabFragment;
import cn.zytec.android.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyMessageFragment extends BaseTabFragment{
	/**
	 * Shared by every instance and read by the adapter to place its title; its order fixes the
	 * order of the regular rows.
	 */
	public  static final List<BaseModel> regularMessageList;
	
	static{
		regularMessageList = new ArrayList<BaseModel>();
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_comment, R.string.comment, NewMessageCount.CountType.COMMENT));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_like, R.string.like, NewMessageCount.CountType.LIKE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_atme, R.string.at_me, NewMessageCount.CountType.ATME));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_service, R.string.service, NewMessageCount.CountType.SERVICE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_notification, R.string.notification, NewMessageCount.CountType.NOTIFICATION));
		
	}
	
	
	/**
	 * Created with the fragment, so posts run on the looper of the thread that built it; countNew
	 * uses it to leave its worker thread.
	 */
	private Handler handler = new Handler();

	
	private MessageGroupAdapter adapter;
	private MessageGroupListView listVeiw;
	private TextView tvHeaderCenterText;
	private List<BaseModel> msgGroupList;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		App.Logger.i("***********************************", "MyMessageFragement Created");
		tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		tvHeaderCenterText.setText(App.getCurrentUser().getUserName());
		Button btnSendPl = (Button) findViewById(R.id.btn_send_pl);
		btnSendPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(mainAct,ChooseMemberCanChangeOrgAct.class);
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_CREATE);
				ActivityUtil.startActivity(mainAct, i);
			}
		});
		listVeiw = (MessageGroupListView) findViewById(R.id.lv_msg_group);
		listVeiw.setCountNewListener(new MessageGroupListView.CountNewListener() {
			@Override
			public void countNew() {
				try {
					// Runs on the worker thread started by doRefreshNew, so the network and
					// database calls stay off the UI thread; failures are only printed and leave
					// the counts as they were.
					NewMessageCount newCount = UserBiz.countNew(App.getCurrentUser().getDefaultOrgId(), WeiboSqlHelper.getInstance(mainAct).getMaxWeiboID());
					MainAct.getNewMessageCount().update(newCount);
					updateRegularmessagelist();
					handler.post(new Runnable() {
						public void run() {
							mainAct.sendBroadcast(new Intent("startcity.action.new.message.count.changed"));
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
			}
		});
		
		msgGroupList = new ArrayList<BaseModel>();
		// The list holds the same RegularMessage objects as the static list, so count updates on
		// those objects show here without copying.
		msgGroupList.addAll(regularMessageList);
		adapter = new MessageGroupAdapter(msgGroupList, this);
		// Set after the count listener because setAdapter refreshes at once and that refresh calls
		// the listener.
		listVeiw.setAdapter(adapter);

	}
	
	
	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if(action.equals("startcity.action.update_current_user")){
			tvHeaderCenterText.setText(App.getCurrentUser().getUserName());
		}else if(action.equals("startcity.action.new.message.count.changed")){
			updateUI();
		}else if(action.equals("startcity.action.plmessage.has.changed")){
			PLMessage plMsg = intent.getParcelableExtra("model");
			// A group id of -1 is ignored. A letter equal to one already listed replaces it; a new
			// letter goes to index 5, right after the five regular entries, so it becomes the
			// first letter row.
			if(plMsg.getGroupId() != -1){
				int index = msgGroupList.indexOf(plMsg);
				if(index != -1){
					msgGroupList.set(index, plMsg);
				}else{
					msgGroupList.add(5, plMsg);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void updateRegularmessagelist(){
		for (BaseModel regularMsg : regularMessageList) {
			((RegularMessage)regularMsg).setNewMsgCount(MainAct.getNewMessageCount().getCountByType(((RegularMessage)regularMsg).getCountType()));
		}
	}
	
	@Override
	public void autoRefresh() {
		listVeiw.refreshNew();
	}

	
	
	
	public void updateUI(){
		// A broadcast can arrive before onActivityCreated builds the adapter, and then nothing is
		// updated.
		if(adapter != null){
			updateRegularmessagelist();
			adapter.notifyDataSetChanged();
		}
		
	}


	@Override
	protected int getContentViewID() {
		return R.layout.msg_fragment;
	}

}
