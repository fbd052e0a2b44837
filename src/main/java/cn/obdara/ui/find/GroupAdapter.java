/*
 * Binds each group row (logo, name, member count, remark, action button) with view-holder
 * recycling. A group's ctrlState drives both the button and the row click. At 0 the button asks to
 * confirm an exit and the row opens GroupMessageAct. At 3 the button applies to join, and at 4 it
 * shows a not-allowed message. Every state other than 0 opens GroupDetailAct. Join and exit call
 * GroupBiz in an async task behind the WaitingView, then update the group and broadcast
 * ACTION_APPLY_GROUP or ACTION_EXIT_GROUP so other screens holding the group can patch their
 * copies, and redraw.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.adapter.ZYAdapter;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;

import java.util.List;

public class GroupAdapter extends ZYAdapter {
	private WaitingView waitingView;
	private Holder holder = null;
	private BaseAct baseAct;
	/**
	 * The same list passed to the superclass; getView reads rows from it by position.
	 */
	private List<BaseModel> baseModels;

	public GroupAdapter(List<BaseModel> baseModels,BaseAct baseAct) {
		super(baseModels,baseAct);
		this.baseAct = baseAct;
		this.baseModels = baseModels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row inflates its views once and stores them in a Holder tag; a recycled row
		// reuses the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.group_item, null);
			holder = new Holder();
			holder.mIvGroupLogo = (ImageView) convertView
					.findViewById(R.id.iv_group_item_logo);
			holder.mTvGroupName = (TextView) convertView
					.findViewById(R.id.tv_group_item_group_name);
			holder.mTvGroupPersonNum = (TextView) convertView
					.findViewById(R.id.tv_group_item_person_num);
			holder.mTvGroupContent = (TextView) convertView
					.findViewById(R.id.tv_group_item_group_content);
			holder.mBtnGroup = (Button) convertView
					.findViewById(R.id.btn_group_item_state);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		Group group = (Group)baseModels.get(position);
		// A null or empty logo skips loading the avatar and shows the default logo.
		if(group.getLogo() != null && !"".equals(group.getLogo())) {
			ImageHolder.setAvatar(holder.mIvGroupLogo, group.getLogo(), R.drawable.default_group_logo);
		}else{
			holder.mIvGroupLogo.setImageResource(R.drawable.default_group_logo);
		}
		holder.mTvGroupName.setText(group.getName());
		// Shows the member count with a 人 suffix, e.g. 12 becomes "12人".
		holder.mTvGroupPersonNum.setText(group.getPersonCount()+"人");
		holder.mTvGroupContent.setText(group.getRemark());

		// 群创建者不显示加入/退出按钮

		if (group.getCreator() == App.getCurrentUser().getId()) {
			holder.mBtnGroup.setVisibility(View.INVISIBLE);
		}else{
			holder.mBtnGroup.setVisibility(View.VISIBLE);
			// The label follows ctrlState: 0 shows tuichu, 1 shows shenhezhong, and any other
			// value shows jiaru.
			if(group.getCtrlState() == 0){
				holder.mBtnGroup.setText(R.string.tuichu);
			}else if(group.getCtrlState() == 1){
				holder.mBtnGroup.setText(R.string.shenhezhong);
			}else{
				holder.mBtnGroup.setText(R.string.jiaru);
			}
			// The listener is set again on every bind because rows are recycled, and it captures
			// this position's group. A click in state 1 or in any state other than 0, 3 or 4 does
			// nothing.
			holder.mBtnGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (group.getCtrlState() == 0) {
						exit(group);// 弹出提示框，提示是否退出群
					} else if(group.getCtrlState() == 3){
						add(group);
					}else if(group.getCtrlState() == 4){
						App.Logger.t(baseAct, R.string.private_group_not_allow_join);
					}
				}
			});
		}
		convertView.setOnClickListener(new View.OnClickListener() {//进入群组详情
			@Override
			public void onClick(View v) {
				if(group.getCtrlState()==0){
					Intent intent = new Intent(baseAct,GroupMessageAct.class);
	        		Bundle bundle = new Bundle();
	        		bundle.putParcelable(GroupMessageAct.GROUP_BUNDLE_KEY, group);
	        		intent.putExtras(bundle);
	        		ActivityUtil.startActivity(baseAct, intent);
				}else{
					Intent intent = new Intent(baseAct, GroupDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable(GroupDetailAct.GROUP_BUNDLE_ITEM, group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity(baseAct, intent);
				}
			}
		});
		return convertView;
	}

	// 弹出提示框，提示是否退出群
	private final void exit(Group group) {
		// Only onOk starts the exit; cancelling the prompt leaves the group unchanged.
		new PromptOkCancel(context) {
			@Override
			protected void onOk() {
				doExitGroup(group);
			}
		}.show(R.string.prompt, R.string.confirm_exit_group);
	}
	
	// 退出群组
	private void doExitGroup(final Group group) {
		new BizDataAsyncTask<Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				return GroupBiz.exit(group.getId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				// The server result picks the new state: 0 sets 4 and 1 sets 3. Any other result
				// keeps the old state but is still broadcast.
				if (result == 0) {
					group.setCtrlState(4);
				} else if (result == 1) {
					group.setCtrlState(3);
				}
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction(ExtraConfig.BaseReceiverAction.ACTION_EXIT_GROUP);
				// The broadcast carries the updated group so listening screens can copy its
				// ctrlState.
				baseAct.sendBroadcast(i);
				notifyDataSetChanged();
			}
		}.execute();
	}

	// 提交群组申请
	private final void add(final Group group) {
		new BizDataAsyncTask<Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// The apply call's outcome is not read, and onExecuteSucceeded ignores the
				// returned value.
				GroupBiz.apply(group.getId(), group.getRemark());
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// After a successful application the group moves to state 1, so the redrawn button
				// shows shenhezhong.
				group.setCtrlState(1);
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction(ExtraConfig.BaseReceiverAction.ACTION_APPLY_GROUP);
				baseAct.sendBroadcast(i);
				notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * Caches one row's child views so getView skips repeated findViewById calls on recycled rows.
	 */
	private class Holder {
		ImageView mIvGroupLogo = null;
		TextView mTvGroupName = null;
		TextView mTvGroupPersonNum = null;
		TextView mTvGroupContent = null;
		Button mBtnGroup = null;
	}

	public WaitingView getWaitingView() {
		return waitingView;
	}

	/**
	 * The join and exit tasks call show and hide on this view, so it must be set before any row
	 * button is used.
	 */
	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}

}
