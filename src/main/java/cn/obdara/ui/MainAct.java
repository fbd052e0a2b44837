/*
 * Runs the main screen: it hosts the tab fragments, shows one at a time by hiding and showing
 * cached instances, and keeps typed references to the home, message, my and find fragments so
 * broadcasts can be forwarded to them. A background thread polls the server for new-message counts
 * while Wi-Fi is available and broadcasts any change; that broadcast comes back through
 * onFeedback, which redraws the badge counts. On creation it also checks whether the stored Sina
 * token is about to expire and asks the server for a newer app version. A newer APK is downloaded,
 * checked against this app's signature and then installed. A side drawer can list the
 * organisation's apps.
 */
package cn.obdara.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obdara.App;
import cn.obdara.AppConfig;
import cn.obdara.R;
import cn.obdara.biz.AppBiz;
import cn.obdara.biz.SquareBiz;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.task.BizDataAsyncTask;
import cn.obdara.exception.BizFailure;
import cn.obdara.exception.ZYException;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.NewMessageCount;
import cn.obdara.model.OrgApp;
import cn.obdara.model.VersionDescription;
import cn.obdara.push.GexinPushReceiver;
import cn.obdara.ui.find.FindFragment;
import cn.obdara.ui.fragment.BaseFragment;
import cn.obdara.ui.fragment.BaseTabFragment;
import cn.obdara.ui.home.DocManageAct;
import cn.obdara.ui.home.HomeFragment;
import cn.obdara.ui.init.CreateOrgAct;
import cn.obdara.ui.init.JoinOrgAct;
import cn.obdara.ui.message.MyMessageFragment;
import cn.obdara.ui.my.MyFragment;
import cn.obdara.util.NetworkFileUtil;
import cn.obdara.util.ui.NewVersionHelper;
import cn.obdara.util.ui.WebAct;
import cn.obdara.util.ui.image.ImageHolder;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.ActivityUtil;
import cn.zytec.android.utils.DeviceUtil;
import cn.zytec.android.utils.HttpUtil;
import cn.zytec.android.utils.NetworkDetector;
import cn.zytec.java.utils.StringUtil;

import com.igexin.slavesdk.MessageManager;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.TokenAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAct extends BaseReceiverFragmentAct {
	private static final int TAB_FRAGMENT_CONTAINER_ID = R.id.ll_tab_fragment_container;
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the activity is
	 * paused or stopped.
	 */
	public static boolean isAlive;
	private List<TabItem> tabItemList;
	/** 当前选中的tab*/
	private TabItem curTabItem;
	/**
	 * Null only before the first switchTab call, which uses that to tell the first tab switch from
	 * later ones.
	 */
	private BaseFragment curFragment;
	private HomeFragment homeFragment;
	private MyMessageFragment msgFragment;
	private MyFragment myFragment;
	private FindFragment findFragment;
	// 缓存的各个Tab的fragment
	private Map<Integer, BaseFragment> tabFragmentCache = new LinkedHashMap<Integer, BaseFragment>();

	/** 首页 微波条数*/
	private TextView tvNewWeiboCount;
	/**信息 新消息条数*/
	private TextView tvNewMsgCount;
	/**
	 * Static, so it is shared by every instance: the polling thread writes it in getNewMsgCount,
	 * and updateUI and getNewMessageCount read it.
	 */
	private static NewMessageCount newMessageCount = new NewMessageCount();
	public static  String KEY_CURRENT_USER = "key_current_user";
	/** 检测新版本的任务*/
	private BizDataAsyncTask<VersionDescription> versionDetectTask;
	/**下载APK的任务*/
	private BizDataAsyncTask<File> apkDownloadTask;
	public DrawerLayout drawerLayout;
	//侧拉抽屉的容器
	public FrameLayout rightDrawer;
	// 组织管理程序菜单的容器
	private LinearLayout llApps;
	// 程序专门用来加载组织管理程序菜单时的loading提示
	private WaitingView waitingView;
	/**
	 * The steps before init() set up the push SDK and Weibo sharing; init() then builds the tabs
	 * and starts polling, and the token and version checks run last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GexinPushReceiver.reset();
		App.Logger.e("MainAct_CREATED", "MainAct_CREATED");
		setContentView(R.layout.main);
		MessageManager.getInstance().initialize(getApplicationContext());
		//注册微博API
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(MainAct.this, "YOUR_SINA_APP_KEY");
		// The app is registered with the Weibo client only when that client is installed and the
		// environment check passes; otherwise sharing is left unregistered.
		if (mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.checkEnvironment(true)) {
			
			mWeiboShareAPI.registerApp(); 
		}
		

		init();
		checkSinaToken();
		// Passing true means a silent check, with no toast when the app is already current or the
		// check fails.
		detectVersion(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		App.Logger.e("MainAct", "onNewIntent");
		// With the show_msg_fragment extra, the message list is refreshed if it exists and the
		// second tab is shown, the same tab init opens for this extra.
		if (intent != null && intent.hasExtra("show_msg_fragment")) {
			if (msgFragment != null) {
				msgFragment.autoRefresh();
			}
			switchTab(tabItemList.get(1));
		}
		super.onNewIntent(intent);
	}
	@Override
	protected void onResume() {
		isAlive = true;
		super.onResume();
	}

	@Override
	protected void onFeedback(final Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_CREATE_ORG_OK) || action.equals(ExtraConfig.BaseReceiverAction.ACTION_EXIT_SOME_ORG)) {
			// homeFragment is always set by the first switchTab in init, so unlike the other
			// fragments it is not null-checked here.
			homeFragment.setHeaderCenter(getAppSession().getCurrentUser().getDefaultOrganization().getShortName());
			homeFragment.autoRefresh();
			if (myFragment != null) {
				myFragment.onFeedback(intent);
			}
		} else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_PLMESSAGE_HAS_CHANGED)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_SUBSCRIBE_ONE_SERVING)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_UNSUBSCRIBE_ONE_SERVING)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_EXIT_GROUP)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_CURRENT_USER_MODIFIED)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_APPLY_GROUP)
				|| action.equals(ExtraConfig.BaseReceiverAction.ACTION_CREATE_COMMON_WEIBO_OK)
				) {
			// Only fragments that have already been created receive the broadcast, because tabs
			// that were never opened still have null references.
			if (homeFragment != null) {
				homeFragment.onFeedback(intent);
			}
			if (myFragment != null) {
				myFragment.onFeedback(intent);
			}
			if (findFragment != null) {
				findFragment.onFeedback(intent);
			}
			if (msgFragment != null) {
				msgFragment.onFeedback(intent);
			}
		} else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED)) {
			// This action is sent by getNewMsgCount whenever the polled counts change.
			updateUI();
			if (msgFragment != null) {
				msgFragment.onFeedback(intent);
			}
		} else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_DETECT_VERSION)) {
			// Not silent here, so the user gets a toast even when no newer version exists.
			detectVersion(false);
		} else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_TOKEN_EXCEPTION)) {
			 
		}
	}

	/**
	 * Left empty without calling super, so no state is saved or restored here; the tabs are
	 * rebuilt by init in onCreate instead.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * The first tab is always selected first, so homeFragment exists before any deferred switch or
	 * broadcast uses it.
	 */
	private void init() {
		initScreenSize();
		initTabView();
		switchTab(tabItemList.get(0));
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("show_msg_fragment")) {
			// 这里不再需要刷新，因为开始时已经从本地取到数据了，而且网络也刚刚刷新过了， 不等刷新嘛！
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					switchTab(tabItemList.get(1));
				}
			});
		}
		initUpdateNewMsgCountThread();
	}

	/**获取屏幕大小*/
	private void initScreenSize(){
		WindowManager wm = this.getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Stored in static App fields for use by other screens.
		App.screenWidth = display.getWidth();
		App.screenHeight = display.getHeight();
	}

	private void initTabView() {
		// Each tab view is tagged with its TabItem, so one click handler can tell which tab was
		// pressed.
		tabItemList = TabItem.genTabItems();
		for (TabItem tabItem : tabItemList) {
			TextView tabView = (TextView) findViewById(tabItem.getTabViewID());
			tabView.setBackgroundResource(tabItem.getBackgroundID());
			tabView.setText(tabItem.getTabNameID());
			tabView.setTag(tabItem);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TabItem tabItem = (TabItem) v.getTag();
					// Tabs are compared by their name resource ID, the same key used in
					// tabFragmentCache; pressing the tab that is already selected refreshes its
					// fragment instead of switching.
					if (curTabItem.getTabNameID() != tabItem.getTabNameID()) {
						switchTab(tabItem);
					} else {
						((BaseTabFragment)curFragment).autoRefresh();
					}
				}
			});
		}

		tvNewWeiboCount = (TextView) findViewById(R.id.tv_new_weibo_count);
		tvNewMsgCount = (TextView) findViewById(R.id.tv_new_msg_count);
	}

	/**
	 * Must run before setTabViewToSelectedStatus, which replaces curTabItem with the new tab.
	 */
	private void setCurTabViewToNormalStatus() {
		if (curTabItem != null) {
			findViewById(curTabItem.getTabViewID()).setSelected(false);
		}
	}

	private void setTabViewToSelectedStatus(TabItem tabItem) {
		findViewById(tabItem.getTabViewID()).setSelected(true);
		curTabItem = tabItem;
	}

	@SuppressWarnings("incomplete-switch")
	private void switchTab(TabItem tabItem) {
		setCurTabViewToNormalStatus();
		setTabViewToSelectedStatus(tabItem);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		try {
			if (curFragment == null) { // 第一次点击Tab
				curFragment = (BaseFragment) tabItem.getTabFragmentClass().newInstance();
				// The first call from init passes tabItemList.get(0), so this cast requires the
				// first tab's fragment class to be HomeFragment.
				homeFragment = (HomeFragment) curFragment;
				ft.add(R.id.ll_tab_fragment_container, curFragment); 
				tabFragmentCache.put(tabItem.getTabNameID(), curFragment);
			} else { // 不是第一次点击Tab，先隐藏当前Tab的Fragment，再显示下一个Tab的Fragment
				ft.hide(curFragment);
				if (tabFragmentCache.containsKey(tabItem.getTabNameID())) {
					curFragment = tabFragmentCache.get(tabItem.getTabNameID());
					ft.show(curFragment);
				} else {
					curFragment = (BaseFragment) tabItem.getTabFragmentClass().newInstance();
					tabFragmentCache.put(tabItem.getTabNameID(), curFragment);
					ft.add(R.id.ll_tab_fragment_container, curFragment);
					
					// The typed references are filled in only when a fragment is first created;
					// cached fragments already have theirs.
					switch (tabItem.getTabNameID()) {
						case R.string.tab_home:
							homeFragment = (HomeFragment) curFragment;
							break;
						case R.string.tab_msg:
							msgFragment =  (MyMessageFragment) curFragment;
							break;
						case R.string.tab_my:
							myFragment =  (MyFragment) curFragment;
							break;
						case R.string.tab_find:
							findFragment =  (FindFragment) curFragment;
							break;
					}
				}
			}
			// Allows the commit after state has been saved (for example when called from
			// onNewIntent) without throwing IllegalStateException.
			ft.commitAllowingStateLoss();
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	long lastBackKeyDownTime = 0l;

	@Override
	protected void finishWithAnim() {
		// 如果希望按返回键时按照一般规则，即
		// menu--tab, tab-two_tab, two_tab--two_tab, two_tab--one-tab, 最后再到one_tab就退出，则注释该句
		if (curFragment.isTabFragment()) {
			if (System.currentTimeMillis() - lastBackKeyDownTime > 2000) {
				App.Logger.t(this, R.string.click_again_to_exit);
				lastBackKeyDownTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the fragment currently shown receives the result, not the other cached tabs.
		curFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	public static NewMessageCount getNewMessageCount() {
		return newMessageCount;
	}
	
	// 新消息轮询隔时间
	private Thread updateNewMsgCountThread;
	/**
	 * Read once when the activity is built and passed to Thread.sleep, so it is in milliseconds.
	 */
	private int waitTime = AppLocalCache.getPollingInterval();
	/**
	 * Volatile so that the polling thread sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean updateThreadCanRun = true;
	/**
	 * The flag is checked only at the top of each loop, so after onDestroy the thread can still
	 * sleep up to one interval before it exits. A ZYException or BizFailure backs off 30000 ms
	 * before the next try. An interrupt is logged and the loop continues.
	 */
	private void initUpdateNewMsgCountThread() {
		updateNewMsgCountThread = new Thread() {
			public void run() {
				while (true) {
					try {
						if (!updateThreadCanRun) {
							break;
						}

						if (NetworkDetector.isWifiAvailable(MainAct.this)) {
							getNewMsgCount();
						}

						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
						App.Logger.e("线程异常终止", "循环获取新消息数量的线程_InterruptedException", e);
					} catch (ZYException e) {
						try {
							Thread.sleep(30000);
						} catch (InterruptedException ee) {
						}
						App.Logger.e("轮询线程抛出异常", "轮训线程异常  :" + e.getMessage(), e);
					} catch (BizFailure e) {
						try {
							Thread.sleep(30000);
						} catch (InterruptedException ee) {
						}
						App.Logger.e("轮询线程抛出异常", "轮训线程异常  :" + e.getMessage(), e);
					}
				}
			};
		};
		// One step above normal priority.
		updateNewMsgCountThread.setPriority(Thread.NORM_PRIORITY + 1);
		updateNewMsgCountThread.start();
	}
	
	/**
	 * Runs on the polling thread and sends the server the default organisation ID and the largest
	 * locally stored weibo ID. It broadcasts only when update reports a change and the activity
	 * has not started being destroyed.
	 */
	public void getNewMsgCount() throws ZYException, BizFailure {
		NewMessageCount tmp = UserBiz.countNew(App.getCurrentUser().getDefaultOrgId(), WeiboSqlHelper.getInstance(this)
				.getMaxWeiboID());
		if (updateThreadCanRun && newMessageCount.update(tmp)) {
			Intent intent = new Intent(ExtraConfig.BaseReceiverAction.ACTION_NEW_MESSAGE_COUNT_CHANGED);
			sendBroadcast(intent);
		}
	}

	/**
	 * A zero count hides the badge with INVISIBLE, which keeps its layout space; any other count
	 * is formatted by genNewMsgCountString.
	 */
	private void updateUI() {
		int count = 0;

		count = newMessageCount.getWeiboCount();
		if (count == 0) {
			tvNewWeiboCount.setVisibility(View.INVISIBLE);
		} else {
			tvNewWeiboCount.setVisibility(View.VISIBLE);
			tvNewWeiboCount.setText(StringUtil.genNewMsgCountString(count));
		}

		count = newMessageCount.getMessageTotalCount();
		if (count == 0) {
			tvNewMsgCount.setVisibility(View.INVISIBLE);
		} else {
			tvNewMsgCount.setVisibility(View.VISIBLE);
			tvNewMsgCount.setText(StringUtil.genNewMsgCountString(count));
		}
		
	}

	/**
	 * 检查新浪授权是否即将过期, 即将过期时在本地标记为已过期
	 */
	private void checkSinaToken() {
		// The server is asked only when a token is stored and not yet marked expired; a failed
		// request leaves the stored flag unchanged.
		String sinaToken = AppLocalCache.getSinaToken();
		if (sinaToken != null && !AppLocalCache.isSinaAuthExpired()) {
			Oauth2AccessToken accessToken = new Oauth2AccessToken();
			accessToken.setToken(AppLocalCache.getSinaToken());
			new TokenAPI(accessToken).getTokenInfo(new RequestListener() {
				@Override
				public void onIOException(IOException arg0) {
				}

				@Override
				public void onError(WeiboException arg0) {
				}

				@Override
				public void onComplete4binary(ByteArrayOutputStream arg0) {
				}

				@Override
				public void onComplete(String arg0) {
					App.Logger.e("onComplete", arg0);
					try {
						JSONObject js = new JSONObject(arg0);
						int expire = js.getInt("expire_in");
						// An expire_in of 20 or less, for example 15, marks the token expired; 21
						// leaves it as it is. A malformed response is ignored.
						if (expire <= 20) {
							AppLocalCache.saveSinaAuthExpires(true);
						}
					} catch (JSONException e) {
					}
				}
			});
		}
	}

	/**
	 * The task is kept in versionDetectTask so onDestroy can cancel it.
	 */
	private void detectVersion(final boolean silent) {
		versionDetectTask = new BizDataAsyncTask<VersionDescription>() {

			@Override
			protected VersionDescription doExecute() throws ZYException, BizFailure {
				return SquareBiz.detectNewVersion();
			}

			@Override
			protected void onExecuteSucceeded(final VersionDescription result) {
				// Version names are compared for equality, not for order, so any name that differs
				// from the installed one brings up the prompt.
				if (!DeviceUtil.getVesionName(MainAct.this).equals(result.getVersionName())) {
					new NewVersionHelper() {
						@Override
						protected void onDownloadApk() {
							MainAct.this.downloadApk();
						}}.promptNewVersion(result.getVersionDescription());
				} else if (!silent){
					App.Logger.t(MainAct.this, R.string.already_new_version);
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				if (!silent) {
					App.Logger.t(MainAct.this, R.string.no_new_version);
				}
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				if (!silent) {
					App.Logger.t(MainAct.this, R.string.no_new_version);
				}
			}	
		};
		versionDetectTask.execute();
	}

	/**
	 * Downloads the APK into the external cache folder, checks it in the background, and installs
	 * it on the UI thread only on success; any failure shows one shared toast.
	 */
	private void downloadApk() {
		apkDownloadTask = new BizDataAsyncTask<File>() {
			@Override
			protected void onExecuteSucceeded(File result) {
				NetworkFileUtil.installApk(MainAct.this, result);
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				App.Logger.t(MainAct.this, R.string.msg_new_version_detect_exception);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				App.Logger.t(MainAct.this, R.string.msg_new_version_detect_exception);
			}

			@Override
			protected File doExecute() throws ZYException, BizFailure {
				File file = new File(AppConfig.EXT_STORAGE_ROOT + File.separator + AppConfig.CACHE_ROOT_NAME, AppConfig.APK_NAME_FOR_UPGRADE);
				try {
					HttpUtil.downloadFile(AppConfig.NEW_VERSION_APK_URL, file);
				} catch (IOException e) {
					throw new ZYException("download apk failure");
				}
				// A file that fails the signature check is deleted and reported as a failed
				// download, so it is never passed to the installer.
				if (!isSignedLikeThisApp(file)) {
					file.delete();
					throw new ZYException("download apk failure");
				}
				return file;
			}
		};
		apkDownloadTask.execute();
	}

	/**
	 * Returns true only when the archive can be parsed, has this app's package name, and has a
	 * signature array equal element by element, in the same order and count, to the installed
	 * app's.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.Logger.e("MainAct_onDestroy", "MainAct_onDestroy");
		isAlive = false;
		// Stops the polling loop and suppresses any broadcast from a poll that is still running;
		// the two tasks are cancelled with interruption.
		updateThreadCanRun = false;
		if (versionDetectTask != null) {
			versionDetectTask.cancel(true);
		}
		if (apkDownloadTask != null) {
			apkDownloadTask.cancel(true);
		}
	}
	
	
	/*---------------------------------------------- 右侧抽屉部分逻辑--------------------------------------------------------------------*/
	
	private void initRightDrawer(){
		// Wires the drawer buttons to the shared listener and starts loading the organisation app
		// list into llApps.
		Button btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(listener);
		llApps = (LinearLayout)findViewById(R.id.ll_apps);
		waitingView = (WaitingView)findViewById(R.id.waiting_view);
		Button btnJoinOrg = (Button) findViewById(R.id.btn_apply_enter_org);
		btnJoinOrg.setOnClickListener(listener);
		Button btnCreateOrg = (Button) findViewById(R.id.btn_apply_create_org);
		btnCreateOrg.setOnClickListener(listener);
		getAppList();
	}
	/**
	 * The join and create buttons each start their activity with the current user as the
	 * KEY_CURRENT_USER extra; any other view ID does nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_apply_enter_org:
				Intent intent = new Intent(MainAct.this, JoinOrgAct.class);
				intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(MainAct.this, intent);
				break;
			case R.id.btn_apply_create_org:
				Intent createOrgIntent = new Intent(MainAct.this, CreateOrgAct.class);
				createOrgIntent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(MainAct.this, createOrgIntent);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取组织管理应用程序列表
	 */
	BizDataAsyncTask<List<OrgApp>> task = null;
	/**
	 * The waiting view is shown before loading and hidden in onPostExecute whatever the outcome;
	 * the list appears only on success.
	 */
	private void getAppList() {
		task = new BizDataAsyncTask<List<OrgApp>>() {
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
			protected List<OrgApp> doExecute() throws ZYException, BizFailure {
				return AppBiz.getAppList();
			}
			@Override
			protected void onExecuteSucceeded(List<OrgApp> result) {
				llApps.setVisibility(View.VISIBLE);
				constructAppsView(result);
			}
		};
		task.execute();

	}

	/**
	 * Appends a document-management entry with ID -1 to the given list, so the list passed in is
	 * changed and its size is always at least 1.
	 */
	private void constructAppsView(List<OrgApp> oas) {
		// 加上文档管理选项
		OrgApp oaDoc = new OrgApp();
		oaDoc.setId(-1);
		oaDoc.setAppName(getString(R.string.doc_management));
		oas.add(oaDoc);
		final int size = oas.size();
		for (int i = 0; i < size; i++) {
			OrgApp oa = oas.get(i);
			RelativeLayout llAppItem = (RelativeLayout) View.inflate(this, R.layout.app_item, null);
			TextView tvAppName = (TextView) llAppItem.findViewById(R.id.tv_app_name);
			ImageView ivAppLogo = (ImageView) llAppItem.findViewById(R.id.iv_app_logo);
			tvAppName.setText(oa.getAppName());
			// ID -1 marks the local document-management entry: it uses a bundled icon and opens
			// DocManageAct, while other entries load their icon from a URL and open their entry
			// URL in WebAct.
			if (oa.getId() != -1) {
				ImageHolder.setAvatar(ivAppLogo, oa.getLargeIconUrl());
			} else {
				ivAppLogo.setImageResource(R.drawable.icon_doc);
			}
			llAppItem.setTag(oa);
			llAppItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrgApp oa = (OrgApp) v.getTag();
					if (oa.getId() == -1) {
						startActivity(new Intent(MainAct.this, DocManageAct.class));
					} else {
						Intent intent = new Intent(MainAct.this, WebAct.class);
						intent.putExtra("url", oa.getAppEntry());
						startActivity(intent);
					}
				}
			});

			// Backgrounds give rounded group ends. Example with size 3: item 0 gets the top
			// background, item 1 the middle one, item 2 the bottom one; with size 1, when the
			// server list was empty, the single item uses the middle style.
			if (size == 1) {
				llAppItem.setBackgroundResource(R.drawable.org_apps_item_selector);
			} else if (i == 0) {
				llAppItem.setBackgroundResource(R.drawable.org_apply_top_item_bg_selector);
			} else if (i == size - 1) {
				llAppItem.setBackgroundResource(R.drawable.org_apply_bottom_item_bg_selector);
			} else {
				llAppItem.setBackgroundResource(R.drawable.org_apps_item_selector);
			}

			View div = View.inflate(this, R.layout.divider_view, null);
			llApps.addView(llAppItem);
			// A divider goes between items only, so 3 items get 2 dividers and a single item gets
			// none.
			if (size != 1 && i != size - 1) {
				llApps.addView(div);
			}
		}
	}
	
	public void openRightDrawer() {
		drawerLayout.openDrawer(rightDrawer);
	}
	
}
