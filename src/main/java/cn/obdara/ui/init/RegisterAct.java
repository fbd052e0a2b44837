/*
 * Registers a new account from a form with account, verification code, user name and a password
 * typed twice. The fetch-code button checks only the account, requests a code and then locks
 * itself for a countdown driven by a Handler; a failed request ends the countdown early. The
 * register button checks the whole form and sends a User plus the code to OauthBiz.register2. It
 * then caches the returned Auth in the app session, opens either the main screen or the guide,
 * broadcasts ACTION_REGISTER_OK and closes. onDestroy drops pending countdown messages and cancels
 * both tasks.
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
import cn.obdara.local.AppLocalCache;
import cn.obdara.model.Auth;
import cn.obdara.model.User;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.ExtraConfig;
import cn.obdara.ui.GuideAct;
import cn.obdara.ui.MainAct;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

/**
 * 用户注册
 */
@SuppressLint("HandlerLeak")
public class RegisterAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Also serves as the countdown display; its clickable flag, background and text change
	 * together while the countdown runs.
	 */
	private Button btnFecthVerifyCode;
	private WaitingView waitingView;

	private EditText edtAccount;
	private EditText edtPwd;
	private EditText edtPwdRepeat;
	private EditText edtVerifyCode;
	private EditText edtUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		Button applyRegister = (Button) this.findViewById(R.id.btn_apply_register);
		applyRegister.setOnClickListener(this);
		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		edtAccount = (EditText) this.findViewById(R.id.edt_account);
		edtPwd = (EditText) this.findViewById(R.id.edt_password);
		edtPwdRepeat = (EditText) this.findViewById(R.id.edt_password_repeat);
		edtVerifyCode = (EditText) this.findViewById(R.id.edt_verify_code);
		btnFecthVerifyCode = (Button) this.findViewById(R.id.btn_fecth_verify_code);
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
		btnFecthVerifyCode.setOnClickListener(this);
		Intent i = this.getIntent();
		// Account and password may be prefilled from extras, but the repeat field is not, so the
		// user must still type the password a second time.
		if (i.hasExtra("account")) {
			edtAccount.setText(i.getStringExtra("account"));
		}
		if (i.hasExtra("password")) {
			edtPwd.setText(i.getStringExtra("password"));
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
		case R.id.btn_apply_register:
			register();
			break;
		}
	}

	/**
	 * Seconds left on the code button. requestVerficationCode sets it to 60 and the handler counts
	 * it down.
	 */
	private int countdown;
	/**
	 * Each message shows the current value, then decrements it and schedules the next tick one
	 * second later. From 60 it shows "60s", "59s" … "1s". After showing "1s" the count reaches 0
	 * and the button is restored at once, about 59 seconds after the click.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			btnFecthVerifyCode.setText(countdown + "s");
			countdown--;
			// Only message 0 is ever sent, so removeMessages(0) elsewhere stops the whole
			// countdown.
			if (countdown == 0) {
				btnFecthVerifyCode.setClickable(true);
				btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				btnFecthVerifyCode.setText(R.string.fetch_verify_code);
			} else {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Returns false at the first problem, after showing its message and focusing that field. With
	 * true it checks only that the account is non-empty. Otherwise the order is: account, code,
	 * user name, empty password, length, then match.
	 */
	private boolean checkForm(boolean onlyCheckForVerificationCode) {
		String account = edtAccount.getText().toString().trim();
		String pwd = edtPwd.getText().toString().trim();
		String pwdrepeat = edtPwdRepeat.getText().toString().trim();
		String verificationCode = edtVerifyCode.getText().toString().trim();
		String userName = edtUserName.getText().toString().trim();
		if (StringUtil.isEmpty(account)) {
			App.Logger.t(this, R.string.msg_account_empty);
			edtAccount.requestFocus();
			return false;
		}

		if (onlyCheckForVerificationCode) {
			return true;
		}

		if (StringUtil.isEmpty(verificationCode)) {
			App.Logger.t(this, R.string.msg_verification_code_empty);
			edtVerifyCode.requestFocus();
			return false;
		}

		if (StringUtil.isEmpty(userName)) {
			App.Logger.t(this, R.string.msg_user_name_empty);
			edtUserName.requestFocus();
			return false;
		}

		if (StringUtil.isEmpty(pwd)) {
			App.Logger.t(this, R.string.msg_password_empty);
			edtPwd.requestFocus();
			return false;
		} else if (edtPwd.getText().toString().trim().length() < 6 || edtPwd.getText().toString().trim().length() > 20) {
			App.Logger.t(this, R.string.msg_pwd_out_range);
			edtPwd.requestFocus();
			return false;
		} else if (!pwd.equals(pwdrepeat)) {
			App.Logger.t(this, R.string.msg_password_not_same);
			edtPwdRepeat.requestFocus();
			return false;
		}

		return true;
	}

	private void requestVerficationCode() {
		SoftInputUtil.hideSoftKeyboard(edtAccount);
		// Validating before locking keeps the button usable when the account is empty.
		if (checkForm(true)) {
			// The request is started before the countdown. If it fails, onExecuteFailure removes
			// the pending tick and restores the button, cutting the lock short.
			doRequestVerficationCode();
			countdown = 60;
			btnFecthVerifyCode.setClickable(false);
			btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
			countdownHandler.sendEmptyMessage(0);
		}
	}

	BizDataAsyncTask<String> verifCodeTask = null;

	private void doRequestVerficationCode() {
		verifCodeTask = new BizDataAsyncTask<String>(){

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// The User is built from the current account and password fields. The password may
				// still be empty here, because only the account was checked.
				return OauthBiz.sendMobileVerify(new User(edtAccount
						.getText().toString().trim(), edtPwd.getText()
						.toString().trim()));
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				// The code returned by the request is written straight into the code field.
				edtVerifyCode.setText(result);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Restores exactly the state the handler sets when the count reaches zero.
				countdownHandler.removeMessages(0);
				btnFecthVerifyCode.setClickable(true);
				btnFecthVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				btnFecthVerifyCode.setText(R.string.fetch_verify_code);
			}
		};
		verifCodeTask.execute();
	}

	private BizDataAsyncTask<Auth> registerTask;

	private void register() {
		if (this.checkForm(false)) {
			// The keyboard is hidden only after validation passes. On failure it stays up so the
			// user can correct the focused field.
			SoftInputUtil.hideSoftKeyboard(edtAccount);
			doRegister();
		}
	}

	private void doRegister() {
		registerTask = new BizDataAsyncTask<Auth>() {

			@Override
			protected Auth doExecute() throws ZYException, BizFailure {
				String account = edtAccount.getText().toString().trim();
				String pwd = edtPwd.getText().toString().trim();
				String userName = edtUserName.getText().toString().trim();
				String verificationCode = edtVerifyCode.getText().toString().trim();
				User user = new User(account, pwd);
				user.setUserName(userName);
				return OauthBiz.register2(user, verificationCode);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Auth result) {
				// The Auth is cached with the flag true before navigating, so the next screen
				// starts with the session already filled.
				cacheAuthInfo(result);
				if (AppLocalCache.isGuideReaded()) {
					Intent intent = new Intent(RegisterAct.this, MainAct.class);
					// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainAct in the
					// task instead of stacking another instance on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityUtil.startActivity(RegisterAct.this, intent);
				} else {
					ActivityUtil.startActivity(RegisterAct.this, new Intent(RegisterAct.this, GuideAct.class));
				}
				// Other screens listening on this action can react to the new registration, such
				// as closing themselves.
				sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_REGISTER_OK));
				finish();
			}
		};
		registerTask.execute();
	}

	private void cacheAuthInfo(Auth auth) {
		this.getAppSession().cacheAuthInfo(auth, true);
	}

	@Override
	protected void onDestroy() {
		// Stops the handler from touching the button after destruction and cancels any code or
		// register request still running.
		super.onDestroy();
		if (countdownHandler != null)
			countdownHandler.removeMessages(0);
		if (verifCodeTask != null)
			verifCodeTask.cancel(true);
		if (registerTask != null)
			registerTask.cancel(true);
	}

}
