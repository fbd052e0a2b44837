/*
 * A two-choice hub: each button forwards the same user under KEY_CURRENT_USER to JoinOrgAct or
 * CreateOrgAct. onFeedback finishes this screen when either apply broadcast arrives.
 */
package cn.obdara.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obdara.R;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.home.OrgAppsAct;
import cn.zytec.android.utils.ActivityUtil;

/**
 * 申请组织：an account that belongs to no organization yet chooses to join one or to create one.
 * The user passed in under KEY_CURRENT_USER goes on to the chosen screen. This screen closes once
 * an organization is created (BaseReceiverAct) or an application is sent.
 */
public class OrgApplyAct extends BaseReceiverAct implements View.OnClickListener {
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_apply);
		// Passed on as is, so the next screen sees the same user this one received.
		currentUser = getIntent().getParcelableExtra(OrgAppsAct.KEY_CURRENT_USER);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_apply_enter_org).setOnClickListener(this);
		findViewById(R.id.tv_apply_create_org).setOnClickListener(this);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		// Both the pending-approval and the joined-at-once outcomes close this screen; other
		// actions are left to BaseReceiverAct.
		if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_OK) || action.equals(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_WITHOUT_APPROVE_OK)) {
			// Finishes without animation, as JoinOrgAct does when it closes after a join.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_apply_enter_org:
			Intent join = new Intent(this, JoinOrgAct.class);
			join.putExtra(OrgAppsAct.KEY_CURRENT_USER, currentUser);
			// This screen stays open under the next one until one of the apply broadcasts closes
			// it.
			ActivityUtil.startActivity(this, join);
			break;
		case R.id.tv_apply_create_org:
			Intent create = new Intent(this, CreateOrgAct.class);
			create.putExtra(OrgAppsAct.KEY_CURRENT_USER, currentUser);
			ActivityUtil.startActivity(this, create);
			break;
		}
	}
}
