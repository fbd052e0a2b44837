/*
 * Shows the settings screen, where each row or button goes through onClick to one action: opening
 * the official Weibo page in WebAct, starting Sina authorization, broadcasting a version check,
 * clearing cached files and stored Weibo data, opening the about page, or logging out. init sets
 * the Sina binding label once from AppLocalCache. onFeedback later switches it to bound when the
 * auth-success broadcast arrives. Cache clearing and logout run only after the user confirms a
 * PromptOkCancel dialog. Cache clearing then runs as a BizDataAsyncTask while waitingView is
 * shown.
 */
package cn.obdara.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.ui.BaseReceiverAct;
import cn.obdara.ui.LoginAct;
import cn.obdara.ui.auth.AuthUtil;
import cn.obdara.util.ui.PromptOkCancel;
import cn.obdara.util.ui.WebAct;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.FileUtil;

import java.io.File;

public class MySettingAct extends BaseReceiverAct implements View.OnClickListener {

	private WaitingView waitingView;
	private TextView tvSinaStatus;
	/**
	 * Holds the most recently started cache-clearing task; each confirmation replaces it with a
	 * new instance.
	 */
	BizDataAsyncTask<Void> clearCacheTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set);
		init();
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnLogout = (Button) findViewById(R.id.btn_logout);
		LinearLayout llOfficailWeibo = (LinearLayout) findViewById(R.id.ll_official_weibo);
		LinearLayout llBindSina = (LinearLayout) findViewById(R.id.ll_bind_sina);
		LinearLayout llVersionDetect = (LinearLayout) findViewById(R.id.ll_version_detect);
		LinearLayout llClearCache = (LinearLayout) findViewById(R.id.ll_clear_cache);
		LinearLayout llAbout = (LinearLayout) findViewById(R.id.ll_about_startcity);
		tvSinaStatus = (TextView) findViewById(R.id.tv_bind_sina);
		

		// Three states: with no stored token the label shows unbound, a token flagged as expired
		// shows the expired text, and any other token shows bound.
		if (AppLocalCache.getSinaToken() != null) {
			if (AppLocalCache.isSinaAuthExpired()) {
				tvSinaStatus.setText(getString(R.string.sina_auth_expired));
			} else {
				tvSinaStatus.setText(getString(R.string.sina_binding_true));
			}
		} else {
			tvSinaStatus.setText(getString(R.string.sina_binding_false));
		}
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		btnLogout.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		llOfficailWeibo.setOnClickListener(this);
		llBindSina.setOnClickListener(this);
		llVersionDetect.setOnClickListener(this);
		llClearCache.setOnClickListener(this);
		llAbout.setOnClickListener(this);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Only the Sina auth-success action changes the label; other feedback actions are left to
		// the superclass.
		if (intent.getAction().equals("startcity.action.auth.sina.ok")) {
			tvSinaStatus.setText(getString(R.string.sina_binding_true));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			finishWithAnim();
			break;
		}
		case R.id.ll_official_weibo: {
			Intent i = new Intent(this, WebAct.class);
			i.putExtra("url", "http://official-weibo.example/");
			ActivityUtil.startActivity(this, i);
			break;
		}
		case R.id.ll_bind_sina: {
			bindSina();
			break;
		}
		case R.id.ll_version_detect: {
			detectVersion();
			break;
		}
		case R.id.ll_clear_cache: {
			clearCache();
			break;
		}
		case R.id.ll_about_startcity: {
			showAbout();
			break;
		}
		case R.id.btn_logout: {
			logout();
			break;
		}
		default:
			break;
		}
	}

	private void detectVersion() {
		App.Logger.t(this, R.string.detecting_new_version);
		// No check happens here; this screen only passes the detecting message to App.Logger.t and
		// broadcasts the detect-version action for a receiver elsewhere.
		sendBroadcast(new Intent("startcity.action.detect.version"));
	}

	private void bindSina() {
		AuthUtil.authSina(this);
	}

	private void clearCache() {
		new PromptOkCancel(this) {

			@Override
			protected void onOk() {
				// The task is built inside onOk, so nothing is created or run if the user cancels
				// the dialog.
				clearCacheTask = new BizDataAsyncTask<Void>() {

					@Override
					protected void onExecuteSucceeded(Void result) {
						App.Logger.t(MySettingAct.this, R.string.clear_cache_succeed);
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
					protected Void doExecute() throws ZYException, BizFailure {
						// Clears two stores in order: first the cache folder under external
						// storage, skipped when it does not exist, then the Weibo data through
						// WeiboSqlHelper.
						File file = Environment.getExternalStorageDirectory();
								
						// app's cache directory on external storage
						file = new File(file,AppConfig.CACHE_ROOT_NAME);
						
						if (file.exists()) {
							FileUtil.deleteDir(file, false);
						}
						 
						WeiboSqlHelper.getInstance(MySettingAct.this).clearWeibo();
						
						
						// The task is typed Void, so null is the only possible result; success is
						// reported through onExecuteSucceeded.
						return null;
					}
				};
				
				clearCacheTask.execute();
			}
		}.show(R.string.prompt, R.string.confirm_clear_cache);
	}

	private void showAbout() {
		ActivityUtil.startActivity(this, new Intent(this, AboutAct.class));
	}

	private void logout() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				// The stored user is cleared before the logout broadcast goes out and before
				// LoginAct opens; finish then removes this screen from the stack.
				UserSqlHelper uh = UserSqlHelper.getInstance(MySettingAct.this);
				uh.clearUser();
				sendBroadcast(new Intent("startcity.action.logout"));
				ActivityUtil.startActivity(MySettingAct.this, new Intent(MySettingAct.this, LoginAct.class), false);
				finish();
			}
		}.show(R.string.logout, R.string.confirm_logout);
	}
}
