/*
 * Shows the weibo feed of one group, which comes in as a parcelable on the launching intent, and
 * keeps that feed in step with what other screens report back. onCreate gives the group to both
 * the list view, for its page requests, and the adapter, for the intents it builds. The adapter is
 * backed by the mBaseModel list. Broadcasts either close the screen when this group is exited or
 * put a newly posted weibo at the top. Results from the detail, forward and comment screens update
 * or remove the matching item, found by equality, and then redraw the list.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.Weibo;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.zytec.android.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageAct extends BaseReceiverAct {

	public static final String GROUP_BUNDLE_KEY = "GROUP_BUNDLE_KEY";

	private GroupMsgListView mLvGroupMsg;
	private Button mBtnBack;
	private Button mBtnSend;
	private TextView mTvHeaderCenter;
	private List<BaseModel> mBaseModel;
	private GroupMsgAdapter mGroupMsgAdapter;

	private Group group;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_message);

		// The extras must be present and must hold a Group under GROUP_BUNDLE_KEY, because the
		// header and every intent built below read this field.
		group = (Group) getIntent().getExtras().get(GROUP_BUNDLE_KEY);

		// init must run before initListener and the header setup, because both use the views that
		// init looks up.
		init();
		initListener();

		mTvHeaderCenter.setText(group.getName());
		mTvHeaderCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				Intent intent = new Intent(GroupMessageAct.this,
						GroupDetailAct.class);
				bundle.putParcelable(GroupDetailAct.GROUP_BUNDLE_ITEM, group);
				intent.putExtras(bundle);
				ActivityUtil.startActivity(GroupMessageAct.this, intent);

			}
		});

		mBaseModel = new ArrayList<BaseModel>();
		mGroupMsgAdapter = new GroupMsgAdapter(mBaseModel, this);

		// The group is set on both objects before setAdapter, so the list view has a group id for
		// its loads and the adapter has one for the intents it builds.
		mLvGroupMsg.setGroup(group);
		mGroupMsgAdapter.setGroup(group);

		mLvGroupMsg.setAdapter(mGroupMsgAdapter);
	}

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        // An exit broadcast finishes this screen only when its group extra equals the group shown
        // here; exits from other groups are ignored.
        if(intent.getAction().equals(ExtraConfig.BaseReceiverAction.ACTION_EXIT_GROUP)){
            if(group.equals(intent.getParcelableExtra("group"))){
                finishWithAnim();
            }
        } else if(intent.getAction().equals(ExtraConfig.BaseReceiverAction.ACTION_CREATE_GROUP_WEIBO_OK)) {
            // A newly created group weibo is inserted at index 0, so it shows above the items that
            // were already loaded.
            mBaseModel.add(0, (BaseModel)intent.getParcelableExtra(ExtraConfig.BaseReceiverAction.KEY_MODEL));
            mGroupMsgAdapter.notifyDataSetChanged();
        }
    }

	private final void init() {
		mBtnBack = (Button) findViewById(R.id.btn_group_msg_back);
		mTvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		mBtnSend = (Button) findViewById(R.id.btn_group_msg_send);
		mLvGroupMsg = (GroupMsgListView) findViewById(R.id.lv_group_message_home);
	}

	private final void initListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GroupMessageAct.this,
						GroupCreateWeiboAct.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable(GROUP_BUNDLE_KEY, group);
				intent.putExtras(bundle);
				ActivityUtil.startActivity(GroupMessageAct.this, intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The detail screen returns the weibo it showed. If that weibo is flagged deleted, it is
		// removed by equality; otherwise the instance already in the list is updated in place, so
		// the adapter keeps the same object.
		case AppConfig.RequestCode.SHOW_WEIBO_DETAIL:
			if (data != null) {
				Weibo weibo = data.getParcelableExtra("weibo");
				if (weibo.isDel()) {
					mBaseModel.remove(weibo);
				} else {
					Weibo temp = (Weibo) mBaseModel.get(mBaseModel
							.indexOf(weibo));
					temp.update(weibo);
				}
				mGroupMsgAdapter.notifyDataSetChanged();
			}
			break;
		// Forward and comment results are applied only when their OK result code comes back. The
		// returned weibo is then merged into the matching list instance through update.
		case AppConfig.RequestCode.TRANSPOND_WEIBO:
			if (resultCode == AppConfig.ResultCode.TRANSPOND_WEIBO_OK) {
				Weibo changedWeibo = data.getParcelableExtra("weibo");

				Weibo temp = (Weibo) mBaseModel.get(mBaseModel
						.indexOf(changedWeibo));
				temp.update(changedWeibo);
			}
			break;

		case AppConfig.RequestCode.COMMENT_WEIBO:
			if (resultCode == AppConfig.ResultCode.COMMENT_WEIBO_OK) {
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				Weibo temp = (Weibo) mBaseModel.get(mBaseModel
						.indexOf(changedWeibo));
				temp.update(changedWeibo);
			}

			break;
		}

		// The list is redrawn after every result, including request codes that no case above
		// handles.
		mGroupMsgAdapter.notifyDataSetChanged();
	}
}
