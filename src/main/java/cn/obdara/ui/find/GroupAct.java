/*
 * Lists groups in a GroupListView backed by a GroupAdapter over a list that starts empty. The
 * screen hands its WaitingView to the adapter for the adapter's join and exit tasks. On apply or
 * exit broadcasts it copies the new control state onto the matching entry and redraws.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.widget.WaitingView;

import java.util.ArrayList;
import java.util.List;

public class GroupAct extends BaseReceiverAct {
	private Button	mBtnBack;
	
	private GroupListView mGlv;
	private List<BaseModel> mBaseModels;
	private GroupAdapter mGroupAdapter;
	private WaitingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group);
		init();
		initListener();
	}
	
	//初始化控件
	private final void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		mBtnBack = (Button)findViewById(R.id.btn_group_back);
		mGlv = (GroupListView)findViewById(R.id.mlv_group);
		// The adapter shares this list object, so changes to mBaseModels appear after
		// notifyDataSetChanged.
		mBaseModels = new ArrayList<BaseModel>();
		mGroupAdapter = new GroupAdapter(mBaseModels,this);
		// Must be set before any row button is pressed, because the adapter's tasks show and hide
		// this view.
		mGroupAdapter.setWaitingView(waitingView);
		mGlv.setAdapter(mGroupAdapter);
	}
	
	//初始化监听器
	private final void initListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

	@Override
	protected void onFeedback(Intent intent) {//更新群状态，刷新数据
		super.onFeedback(intent);
		if (intent.getAction().equals(ExtraConfig.BaseReceiverAction.ACTION_APPLY_GROUP)
				|| intent.getAction().equals(ExtraConfig.BaseReceiverAction.ACTION_EXIT_GROUP)) {
			Group group = intent.getParcelableExtra("group");
			// Matches by Group equality; a group not in the list (index -1) is ignored.
			int index = mBaseModels.indexOf(group);
			if (index != -1) {
				Group g = (Group) mBaseModels.get(index);
				g.setCtrlState(group.getCtrlState());
				mGroupAdapter.notifyDataSetChanged();
			}
		}
	}
}
