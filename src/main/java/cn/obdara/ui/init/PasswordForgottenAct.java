/*
 * Two network steps run from two buttons. The fetch button sends the trimmed account to
 * OauthBiz.sendVerifyForPwd and starts a countdown that keeps the button disabled. The ok button
 * sends the account and code to OauthBiz.checkVerifyForPwd and, on a true answer, opens
 * PasswordResetAct with the account. The countdown state lives in the countdown field and
 * countdownHandler, and resetFetcher is the only way back to a clickable button, used when the
 * count ends or the request fails. Both tasks are kept in fields so onDestroy can cancel them,
 * along with any pending tick.
 */
package cn.obdara.ui.init;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

/**
 * 找回密码：验证手机号。The phone gets a verification code; once the server accepts it,
 * PasswordResetAct sets the new password. This screen closes when the reset succeeds.
 */
@SuppressLint("HandlerLeak")
public class PasswordForgottenAct extends BaseReceiverAct implements View.OnClickListener {

	private WaitingView waitingView;
	private EditText edtAccount;
	private EditText edtVerifyCode;
	private Button btnFecthVerifyCode;

	/**
	 * Each tap replaces this reference with a new task; the field exists so onDestroy can cancel
	 * whichever task ran last.
	 */
	private BizDataAsyncTask<String> verifCodeTask;
	private BizDataAsyncTask<Boolean> checkTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_forgotten);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		btnFecthVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
		btnFecthVerifyCode.setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Prefills the account from the caller's "account" extra; without that extra the field
		// starts empty.
		edtAccount.setText(getIntent().getStringExtra("account"));
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// The reset screen broadcasts this and LoginAct fills in the account, so this step ends too.
		if (intent.getAction().equals(ExtraConfig.BaseReceiverAction.ACTION_RESET_PASSWORD_OK)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_fecth_verify_code:
			requestVerficationCode();
			break;
		case R.id.btn_ok:
			checkVerificationCode();
			break;
		}
	}

	/**
	 * Seconds left to show on the fetch button; requestVerficationCode sets it to 60 and
	 * countdownHandler counts it down on the main thread.
	 */
	private int countdown;
	/**
	 * Created on the main thread, so its ticks run there and may touch the button; every message
	 * uses what 0, which lets removeMessages(0) drop a pending tick.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With countdown 60, the first tick shows 60s at once and each later tick, a second
			// apart, shows one less; the tick that shows 1s also brings countdown to 0 and
			// restores the button.
			btnFecthVerifyCode.setText(countdown + "s");
			countdown--;
			if (countdown == 0) {
				resetFetcher();
			} else {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	private void resetFetcher() {
		// Pending ticks are dropped first, so a failure during the countdown ends it instead of
		// leaving later ticks to overwrite the restored label.
		countdownHandler.removeMessages(0);
		btnFecthVerifyCode.setClickable(true);
		btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
		btnFecthVerifyCode.setText(R.string.fetch_verify_code);
	}

	private String getAccount() {
		return edtAccount.getText().toString().trim();
	}

	private void requestVerficationCode() {
		SoftInputUtil.hideSoftKeyboard(edtAccount);
		if (StringUtil.isEmpty(getAccount())) {
			App.Logger.t(this, R.string.msg_account_empty);
			edtAccount.requestFocus();
			return;
		}
		final String account = getAccount();
		verifCodeTask = new BizDataAsyncTask<String>() {

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return OauthBiz.sendVerifyForPwd(account);
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				edtVerifyCode.setText(result);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Re-enables the fetch button at once, so the user can retry without waiting out
				// the countdown.
				resetFetcher();
			}
		};
		// The countdown starts right after execute without waiting for an answer; only a failure
		// cuts it short.
		verifCodeTask.execute();
		countdown = 60;
		btnFecthVerifyCode.setClickable(false);
		btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
		// The first tick is sent with no delay, so the label changes as soon as the button is
		// tapped.
		countdownHandler.sendEmptyMessage(0);
	}

	private void checkVerificationCode() {
		SoftInputUtil.hideSoftKeyboard(edtAccount);
		final String account = getAccount();
		final String code = edtVerifyCode.getText().toString().trim();
		// Both fields are checked before any request, and focus moves to the first empty one.
		if (StringUtil.isEmpty(account)) {
			App.Logger.t(this, R.string.msg_account_empty);
			edtAccount.requestFocus();
			return;
		}
		if (StringUtil.isEmpty(code)) {
			App.Logger.t(this, R.string.msg_verification_code_empty);
			edtVerifyCode.requestFocus();
			return;
		}
		checkTask = new BizDataAsyncTask<Boolean>() {

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				return OauthBiz.checkVerifyForPwd(account, code);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The waiting view covers only the check; the code request's feedback is the
				// countdown.
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// A false answer keeps the user here with focus on the code field; a true one
				// opens the reset screen but leaves this one open until ACTION_RESET_PASSWORD_OK
				// arrives.
				if (result) {
					Intent intent = new Intent(PasswordForgottenAct.this, PasswordResetAct.class);
					intent.putExtra("account", account);
					ActivityUtil.startActivity(PasswordForgottenAct.this, intent);
				} else {
					App.Logger.t(PasswordForgottenAct.this, R.string.msg_verification_code_invalid);
					edtVerifyCode.requestFocus();
				}
			}
		};
		checkTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the handler doesn't touch a destroyed screen, then cancels any
		// task created so far; a task field is null when its button was never used.
		countdownHandler.removeMessages(0);
		if (verifCodeTask != null)
			verifCodeTask.cancel(true);
		if (checkTask != null)
			checkTask.cancel(true);
	}
}
