/*
 * Screen for writing a comment, or a reply to one user, on an item and sending it. onCreate
 * inflates the layout, reads the intent extras into fields and wires the two buttons. The send
 * button checks for non-blank text, then runs a background task that passes those fields and the
 * typed text to SquareBiz.comment. On success the screen sets a result chosen by the caller's
 * "where" extra and closes. Leaving the screen cancels a task if one was started.
 */
package cn.obdara.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.SquareBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.model.AppComment;
import cn.obdara.ui.BaseAct;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.SoftInputUtil;

public class AppCommentAct extends BaseAct implements View.OnClickListener {
	/**
	 * Extra keys callers use to start this screen; KEY_COMMENT_INFO is also the key under which
	 * detail callers get the new comment back.
	 */
	public static final String KEY_APP_ITEM_ID = "app_id";
	public static final String KEY_APP_ITEM_UID = "app_uid";
	public static final String KEY_COMMENT_INFO = "comment_info";
	public static final String TOID = "toid";
	public static final String KEY_USER_NAME = "user_name";
	public static final String WHERE = "where";

	/**
	 * Values a caller sends under WHERE (not under "from"); each selects a result code in
	 * onExecuteSucceeded, and 0 or any other value selects none.
	 */
	public static final int FROM_RECRUITMENT_LIST = 1;
	public static final int FROM_RECRUITMENT_DETAIL = 2;
	public static final int FROM_SUPPLY_DEMAND_LIST = 3;
	public static final int FROM_SUPPLY_DEMAND_DETAIL = 4;
	public static final int FROM_POLICY_LIST = 5;
	public static final int FROM_POLICY_DETAIL = 6;
	public static final int FROM_ACTIVITY_LIST = 7;
	public static final int FROM_ACTIVITY_DETAIL = 8;

	/**
	 * Read from the intent in findViewById with 0 when absent; all four go unchanged to
	 * SquareBiz.comment, and only toid changes how the screen looks.
	 */
	private int from = 0;
	private int appItemId = 0;
	private int appuid = 0;
	private int toid = 0;
	private Button btnBack;
	private Button btnSend;
	private TextView tvTitleText;
	private EditText edtContent;
	private WaitingView waitingView;
	private BizDataAsyncTask<AppComment> commentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_comment);
		// Must run after setContentView, because the lookups search the layout set there.
		findViewById();
		setOnClickListener();
	}

	public void findViewById() {
		waitingView = (WaitingView) this.findViewById(R.id.waiting_view);
		tvTitleText = (TextView) findViewById(R.id.tv_comment_title_text);
		edtContent = (EditText) findViewById(R.id.edt_comment_content);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_comment_send);

		Intent i = getIntent();
		from = i.getIntExtra("from", 0);
		appItemId = i.getIntExtra(KEY_APP_ITEM_ID, 0);
		toid = i.getIntExtra(TOID, 0);
		appuid = i.getIntExtra(KEY_APP_ITEM_UID, 0);
		// A nonzero toid marks a reply: the box is prefilled with a fixed prefix and the target
		// user's name, and the cursor is moved to the end so typing continues after the name.
		if (toid != 0) {
			edtContent.setText("\u56de\u590d@" + getIntent().getStringExtra(KEY_USER_NAME) + ":  ");
			Editable ea = edtContent.getText();
			Selection.setSelection(ea, ea.length());
			tvTitleText.setText(R.string.reply_comment);
		} else {
			tvTitleText.setText(R.string.comment);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the keyboard comes back after the screen returns from the
		// background.
		SoftInputUtil.setSoftInputAlwaysVisiable(this);
	}

	public void setOnClickListener() {
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hidden before either action, so the keyboard does not stay up over the screen that
		// follows.
		SoftInputUtil.hideSoftKeyboard(edtContent);
		switch (v.getId()) {
		case R.id.btn_back:
			this.finishWithAnim();
			break;
		case R.id.btn_comment_send:
			this.comment();
			break;
		}

	}

	private void comment() {

		// Text of only whitespace counts as empty and sends nothing; otherwise the untrimmed text
		// is sent.
		if (edtContent.getText().toString().trim().length() == 0) {
			App.Logger.t(this, R.string.please_input_content);
			return;
		} else {
			this.doComment();
		}

	}

	private void doComment() {
		// Kept in a field so onPreFinish can cancel it if the screen closes first.
		commentTask = new BizDataAsyncTask<AppComment>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected AppComment doExecute() throws ZYException, BizFailure {
				// The text is read when the task runs, not when the button was pressed.
				return SquareBiz.comment(from, appItemId, appuid, edtContent.getText().toString(), toid);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Hidden here, after the call has finished, whatever its result.
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(final AppComment result) {
				App.Logger.t(AppCommentAct.this, R.string.comment_weibo_success);
				Intent i = new Intent();
				// The "where" extra picks the result code. List callers get back only the position
				// they passed in, and detail callers get the new comment under KEY_COMMENT_INFO.
				// The result codes must match what callers check, and an unknown or missing "where"
				// sets no result.
				int where = AppCommentAct.this.getIntent().getIntExtra(WHERE, 0);
				switch (where) {
				case FROM_RECRUITMENT_LIST:
					int recruitmentPosition = AppCommentAct.this.getIntent().getIntExtra(
							RecruitmentAdapter.RECRUITMENT_POSITION, 0);
					i.putExtra(RecruitmentAdapter.RECRUITMENT_POSITION, recruitmentPosition);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_RECRUITMENT_OK, i);
					break;
				case FROM_RECRUITMENT_DETAIL:
					i.putExtra(KEY_COMMENT_INFO, result);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_RECRUITMENT_DETAIL_OK, i);
					break;
				case FROM_SUPPLY_DEMAND_LIST:
					int supplyDemandPosition = AppCommentAct.this.getIntent().getIntExtra(
							SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, 0);
					i.putExtra(SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, supplyDemandPosition);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_SUPPLY_DEMAND_OK, i);
					break;
				case FROM_SUPPLY_DEMAND_DETAIL:
					i.putExtra(KEY_COMMENT_INFO, result);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_SUPPLY_DEMAND_DETAIL_OK, i);
					break;
				case FROM_POLICY_LIST:
					int policyPosition = AppCommentAct.this.getIntent().getIntExtra(PolicyAdapter.POLICY_POSITION, 0);
					i.putExtra(PolicyAdapter.POLICY_POSITION, policyPosition);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_POLICY_OK, i);
					break;
				case FROM_POLICY_DETAIL:
					i.putExtra(KEY_COMMENT_INFO, result);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_POLICY_DETAIL_OK, i);
					break;
				case FROM_ACTIVITY_LIST:
					int activityPosition = AppCommentAct.this.getIntent().getIntExtra(ActivityAdapter.ACTIVITY_POSITION,
							0);
					i.putExtra(ActivityAdapter.ACTIVITY_POSITION, activityPosition);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_ACTIVITY_OK, i);
					break;
				case FROM_ACTIVITY_DETAIL:
					i.putExtra(KEY_COMMENT_INFO, result);
					AppCommentAct.this.setResult(AppConfig.ResultCode.COMMENT_ACTIVITY_DETAIL_OK, i);
					break;
				default:
					break;
				}
				AppCommentAct.this.finishWithAnim();
			}
		};
		commentTask.execute();
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		// Null if send was never pressed, since the task is only created in doComment.
		if (commentTask != null) {
			commentTask.cancel(true);
		}
	}

}
