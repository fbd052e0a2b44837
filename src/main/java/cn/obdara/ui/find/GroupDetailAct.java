/*
 * Shows one group from the starting Intent and lets the current user exit it or apply to join it.
 * onCreate reads the Group, fills the static views and wires the back and state buttons, then
 * setState labels the button from the group's ctrl state. A click leads to operate, which runs
 * GroupBiz in a BizDataAsyncTask while the waiting view shows. On success it changes the ctrl
 * state of the same Group object, broadcasts that group to other screens and relabels the button.
 * The running task is kept in a field so onDestroy can cancel it.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.Group;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.java.utils.StringUtil;

/**
 * A group's detail: logo, name, member count and description, with the same join/exit button as a
 * GroupAdapter row. The Group comes under GROUP_BUNDLE_ITEM.
 */
public class GroupDetailAct extends BaseAct {
	/**
	 * Intent extra key; onCreate casts its value to Group without a check, so any other type fails
	 * there.
	 */
	public static final String GROUP_BUNDLE_ITEM = "GROUP_BUNDLE_ITEM";

	private Button mBtnState;
	private WaitingView waitingView;
	private Group group;
	/**
	 * The most recent exit or apply task, kept only so onDestroy can cancel it; each operate call
	 * replaces it, and it stays null until the button is first used.
	 */
	private BizDataAsyncTask<Integer> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		// The extras and the group must both be present: nothing here checks for null before the
		// group's fields are read below.
		group = (Group) getIntent().getExtras().get(GROUP_BUNDLE_ITEM);

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		mBtnState = (Button) findViewById(R.id.btn_group_detail_add);
		ImageView ivLogo = (ImageView) findViewById(R.id.iv_group_detail_logo);
		// With an empty logo the ImageView keeps whatever image its layout sets.
		if (!StringUtil.isEmpty(group.getLogo())) {
			ImageHolder.setAvatar(ivLogo, group.getLogo(), R.drawable.default_group_logo);
		}
		((TextView) findViewById(R.id.tv_group_detail_name)).setText(group.getName());
		((TextView) findViewById(R.id.tv_group_detail_master)).setText(String.valueOf(group.getPersonCount()));
		((TextView) findViewById(R.id.tv_group_detail_content)).setText(group.getRemark());

		findViewById(R.id.btn_group_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		mBtnState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in GroupAdapter: 0 exit after confirming, 3 apply, 4 private; 1 (pending) nothing.
				if (group.getCtrlState() == 0) {
					new PromptOkCancel(GroupDetailAct.this) {
						@Override
						protected void onOk() {
							operate(true);
						}
					}.show(R.string.prompt, R.string.confirm_exit_group);
				} else if (group.getCtrlState() == 3) {
					operate(false);
				} else if (group.getCtrlState() == 4) {
					App.Logger.t(GroupDetailAct.this, R.string.private_group_not_allow_join);
				}
			}
		});
		// Runs after the listener is installed, so the first label matches the group as it
		// arrived; the creator's button is hidden, so the creator can never trigger operate.
		setState();
	}

	/** The creator has no button; otherwise 0 shows exit, 1 pending and any other state join. */
	private void setState() {
		if (group.getCreator() == App.getCurrentUser().getId()) {
			mBtnState.setVisibility(View.INVISIBLE);
		} else if (group.getCtrlState() == 0) {
			mBtnState.setText(R.string.tuichu);
		} else if (group.getCtrlState() == 1) {
			mBtnState.setText(R.string.shenhezhong);
		} else {
			mBtnState.setText(R.string.jiaru);
		}
	}

	/** Exits the group or applies to join it, then tells the other screens holding it. */
	private void operate(final boolean exit) {
		task = new BizDataAsyncTask<Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				if (exit) {
					// The Integer answer from GroupBiz.exit is what onExecuteSucceeded turns into
					// the group's new ctrl state.
					return GroupBiz.exit(group.getId());
				}
				GroupBiz.apply(group.getId(), group.getRemark());
				// Applying returns nothing; the success path then always sets state 1 (pending).
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				Intent i = new Intent();
				if (exit) {
					// 0: the group is private now (4); 1: it may be joined again (3).
					if (result == 0) {
						group.setCtrlState(4);
					} else if (result == 1) {
						group.setCtrlState(3);
					}
					i.setAction(ExtraConfig.BaseReceiverAction.ACTION_EXIT_GROUP);
				} else {
					group.setCtrlState(1);
					i.setAction(ExtraConfig.BaseReceiverAction.ACTION_APPLY_GROUP);
				}
				// The whole Group goes into the broadcast under "group", so receivers can find
				// their own copy and update it.
				i.putExtra("group", group);
				sendBroadcast(i);
				// Relabels from the new state: after an exit to 4 or 3 the label reads join, and
				// state 4 then shows the private-group notice on click; after applying it reads
				// pending and clicks do nothing.
				setState();
			}
		};
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// cancel(true) also interrupts a task that is already running when the screen closes.
			task.cancel(true);
		}
	}
}
