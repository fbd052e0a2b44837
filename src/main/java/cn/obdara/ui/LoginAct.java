/*
 * Login screen: it reads the account and password, checks that neither is empty after trimming,
 * and then runs a background login through OauthBiz while a waiting view is shown. On success the
 * returned Auth is cached in the app session. A user whose org is initialized goes to MainAct, or
 * to GuideAct if the guide is unread, and this screen closes. Any other user goes to OrgApplyAct
 * and this screen stays open. Feedback intents from the registration, password-reset and org flows
 * either close this screen or refill the account.
 */
package cn.obdara.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppSession;
import cn.obdara.R;
import cn.obdara.biz.OauthBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.AppLocalCache;
import cn.obdara.model.Auth;
import cn.obdara.model.User;
import cn.obdara.ui.home.OrgAppsAct;
import cn.obdara.ui.init.OrgApplyAct;
import cn.obdara.ui.init.PasswordForgottenAct;
import cn.obdara.ui.init.RegisterAct;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.java.utils.StringUtil;

public class LoginAct extends BaseReceiverAct implements View.OnClickListener {
	private EditText edtAccount;
	private EditText edtPassword;
	/**
	 * Replaced on every login attempt and kept so onDestroy can cancel it.
	 */
	private BizDataAsyncTask<Auth> loginTask;
	private WaitingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		this.init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A reused instance that receives a "user" parcelable fills both fields from it; an intent
		// without one leaves the fields as they are.
		super.onNewIntent(intent);
		if (intent != null) {
			User user = intent.getParcelableExtra("user");
			if (user != null) {
				edtAccount.setText(user.getPhoneNumber());
				edtPassword.setText(user.getPassword());
			}
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_CREATE_ORG_OK)) {
			// Org creation, org application and registration all close the login screen, while a
			// password reset puts the returned account back and moves focus to the password field.
			finish();
		}
		if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_RESET_PASSWORD_OK)) {
			edtAccount.setText(intent.getStringExtra("account"));
			edtPassword.requestFocus();
		}
		if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_APPLY_ORG_OK) || action.equals(ExtraConfig.BaseReceiverAction.ACTION_REGISTER_OK)) {
			finish();
		}
	}

	private void init() {
		((ImageView) this.findViewById(R.id.iv_icon_login)).setImageResource(R.drawable.icon);
		this.waitingView = (WaitingView) this.findViewById(R.id.waiting_view);
		edtAccount = (EditText) this.findViewById(R.id.edt_account);
		edtPassword = (EditText) this.findViewById(R.id.edt_password);
		Button btnLogin = (Button) this.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		TextView tvRegist = (TextView) this.findViewById(R.id.tv_regist);
		tvRegist.setOnClickListener(this);
		TextView tvForgetPassword = (TextView) this.findViewById(R.id.tv_forget_password);
		tvForgetPassword.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			this.login();
			break;
		case R.id.tv_regist:
			Intent i = new Intent(this, RegisterAct.class);
			// Only non-empty values are passed, so RegisterAct gets no extra at all rather than an
			// empty string.
			if (!StringUtil.isEmpty(edtAccount.getText().toString())){
				i.putExtra("account", edtAccount.getText().toString());
			}
			
			if (!StringUtil.isEmpty(edtPassword.getText().toString())){
				i.putExtra("password", edtPassword.getText().toString());
			}
			
			ActivityUtil.startActivity(this, i);
			break;
		case R.id.tv_forget_password:
			Intent intent = new Intent(LoginAct.this, PasswordForgottenAct.class);
			// The trimmed account is passed even when it is empty.
			intent.putExtra("account", edtAccount.getText().toString().trim());
			ActivityUtil.startActivity(this, intent);
			break;
		}
	}

	private void login() {
		// Both values are trimmed, so a field holding only spaces counts as empty: "  " fails the
		// first check and focus returns to the account field. The account is checked first, so
		// only one message shows.
		String account = edtAccount.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();

		if (StringUtil.isEmpty(account)) {
			App.Logger.t(App.getAppContext(), R.string.msg_account_empty);
			edtAccount.requestFocus();
		} else if (StringUtil.isEmpty(password)) {
			App.Logger.t(App.getAppContext(), R.string.msg_password_empty);
			edtPassword.requestFocus();
		} else {
			// The keyboard is hidden only once both checks pass.
			SoftInputUtil.hideSoftKeyboard(edtAccount);
			this.doLogin(account, password);
		}
	}

	/**
	 * Runs the login request in the background.
	 * 
	 * @param account
	 * @param password
	 */
	private void doLogin(final String account, final String password) {
		loginTask = new BizDataAsyncTask<Auth>() {
			@Override
			protected Auth doExecute() throws ZYException, BizFailure {
				User user = new User(account, password);
				return OauthBiz.login(user);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				// Shown before the background call starts and hidden again in onPostExecute.
				waitingView.show();
			};

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			protected void onExecuteSucceeded(Auth result) {
				if (result.getUser().getInited() == 1) { // 机构已经初始化
					// Initialized users get a persistent cache entry, uninitialized ones a
					// non-persistent one.
					cacheAuthInfo(result, true);
					if (AppLocalCache.isGuideReaded()) {
						ActivityUtil.startActivity(LoginAct.this, new Intent(LoginAct.this, MainAct.class));
					} else {
						ActivityUtil.startActivity(LoginAct.this, new Intent(LoginAct.this, GuideAct.class));
					}
					// Only this branch closes the login screen; the other leaves it under
					// OrgApplyAct.
					finish();
				} else { // 机构未初始化
					cacheAuthInfo(result, false);
					App.Logger.t(LoginAct.this, R.string.msg_user_not_init);
					Intent intent = new Intent(LoginAct.this, OrgApplyAct.class);
				    
					// The typed password is set on the returned user before the user is handed to
					// OrgApplyAct.
					User user = result.getUser();
					// 在登录成功的情况下
					user.setPassword(password);

					intent.putExtra("from", 0);
					intent.putExtra(OrgAppsAct.KEY_CURRENT_USER, user);

					ActivityUtil.startActivity(LoginAct.this, intent);
				}
			}
		};
		loginTask.execute();
	}

	private void cacheAuthInfo(Auth auth, boolean persistence) {
		AppSession session = this.getAppSession();
		// The persistence flag is forwarded unchanged to AppSession.
		session.cacheAuthInfo(auth, persistence);
	}

	@Override
	public void onBackPressed() {
		// Back simply closes this screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginTask != null) {
			// Stops a pending or running login once the screen is gone, since its callbacks use
			// this activity's views.
			loginTask.cancel(true);
		}

	}

}
