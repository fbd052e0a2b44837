/*
 * Lets a user set a new password for the account passed in the launching Intent's "account" extra.
 * Pressing OK hides the keyboard and checks the two password fields locally. Only when every check
 * passes does it start an asynchronous task that sends the account and the hashed password to
 * OauthBiz.updatePassword. On success it shows a message, broadcasts ACTION_RESET_PASSWORD_OK
 * carrying the same account, and closes. Leaving the screen first cancels a request that is still
 * running.
 */
package cn.obdara.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.biz.OauthBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

public class PasswordResetAct extends BaseReceiverAct {
	/**
	 * Kept so onPreFinish can cancel a request still in flight. It stays null until the first
	 * submit that passes validation.
	 */
	private BizDataAsyncTask<Void> updatePasswordTask;

	private WaitingView waitingView;

	private EditText edtPwd;
	private EditText edtPwdRepeat;

	private String accountPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_reset);
		// Read once here and reused both in the request and in the success broadcast.
		accountPhone = getIntent().getStringExtra("account");
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtPwd = (EditText) findViewById(R.id.edt_password);
		edtPwdRepeat = (EditText) findViewById(R.id.edt_password_repeat);
		Button btnOk = (Button) this.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoftInputUtil.hideSoftKeyboard(edtPwd);
				updatePassword();
			}
		});

		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

	/**
	 * Checks run in a fixed order (empty, then length, then mismatch) and stop at the first
	 * failure. A failure shows a message and moves focus to the field at fault, so at most one
	 * message appears per click.
	 */
	private void updatePassword() {
		final String password = edtPwd.getText().toString().trim();
		final String passwordRepeat = edtPwdRepeat.getText().toString().trim();
		if (StringUtil.isEmpty(password)) {
			App.Logger.t(this, R.string.msg_password_empty);
			edtPwd.requestFocus();
			return;
		} else if (edtPwd.getText().toString().trim().length() < 6 || edtPwd.getText().toString().trim().length() > 20) {
			App.Logger.t(this, R.string.msg_pwd_out_range);
			edtPwd.requestFocus();
			return;
		} else if (!password.equals(passwordRepeat)) {
			App.Logger.t(this, R.string.msg_password_not_same);
			edtPwdRepeat.requestFocus();
			return;
		} else {
			doUpdatePassword(password);
		}
	}

	private void doUpdatePassword(final String password) {
		updatePasswordTask = new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Hides the waiting view here for every outcome, so the screen is not left blocked
				// after a failure.
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				App.Logger.t(PasswordResetAct.this, R.string.reset_password_success);
				// The account extra lets receivers of this broadcast know which account now has
				// the new password.
				Intent i = new Intent(ExtraConfig.BaseReceiverAction.ACTION_RESET_PASSWORD_OK);
				i.putExtra("account", accountPhone);
				sendBroadcast(i);
				finish();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Only the StringUtil.toMD5String form of the password is passed to the request,
				// not the typed text.
				OauthBiz.updatePassword(accountPhone, StringUtil.toMD5String(password));
				return null;
			}
		};
		updatePasswordTask.execute();
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		if (updatePasswordTask != null) {
			updatePasswordTask.cancel(true);
		}
	}

}
