/*
 * Exercises the settings screen, always reached from the My tab through openSettings. The version
 * tests set an offered version with offerVersion and use signApps to make the package manager
 * report signatures for the installed app and for the downloaded archive. checkVersion then finds
 * the update prompt among the window manager's views, because it is not part of an activity
 * layout. Matching signatures end in an install intent for the downloaded file; a mismatch ends in
 * an error toast, no started intent and no file left at downloaded(). The remaining tests cover
 * the official page, clearing the cache, about and logging out, with answer confirming each
 * dialog.
 */
package cn.obdara.ui.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import cn.obdara.AppConfig;
import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.server.Scene;
import cn.obdara.ui.LoginAct;
import cn.obdara.util.ui.WebAct;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Settings: the official page, the version check and the new version's download, clearing the
 * cache, about, logging out.
 */
public class SettingsJobsTest extends Scene {
	/**
	 * Served as the new archive and compared byte for byte with the downloaded file; it is also
	 * written as fake cached avatar content.
	 */
	private static final byte[] APK = "the new version".getBytes();

	@Test
	public void theOfficialPageOpensInTheWebScreen() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		click(openSettings(), R.id.ll_official_weibo);
		WebAct web = next(WebAct.class);
		// The official row opens WebAct, and its WebView must have loaded the fixed official page.
		assertEquals("http://official-weibo.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aNewerVersionSignedLikeTheAppIsDownloadedAndHandedToTheInstaller() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		// Version 1.1 is offered, which is newer than the 1.0 the about screen reports as
		// installed.
		offerVersion("1.1", "Faster letters", APK);
		signApps("app", "app");
		View prompt = checkVersion();
		assertEquals("Faster letters", text(prompt, R.id.tv_new_ver_info));
		// The background-download button starts the download; untilStarted waits until an intent
		// has been started after it.
		prompt.findViewById(R.id.tv_download_background).performClick();
		untilStarted();
		Intent install = started();
		// The installer intent carries the APK MIME type, and its data path points at the
		// downloaded file, whose bytes must equal APK.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aNewerVersionSignedOtherwiseIsDroppedAndTheSameVersionIsCurrent() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		offerVersion("1.1", "Faster letters", APK);
		// The archive now reports a different signature from the installed app.
		signApps("app", "other");
		checkVersion().findViewById(R.id.tv_download_background).performClick();
		Backend.waitUntil(() -> app.getString(R.string.msg_new_version_detect_exception)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started());
		// A rejected download must not be left on disk.
		assertFalse(downloaded().exists());

		// Offering 1.0, the installed version, makes the check answer that the app is current; the
		// "detecting" toast appears at once and the result toast only after the reply.
		offerVersion("1.0", "", APK);
		MySettingAct settings = openSettings();
		click(settings, R.id.ll_version_detect);
		assertEquals(settings.getString(R.string.detecting_new_version), ShadowToast.getTextOfLatestToast());
		Backend.waitUntil(() -> settings.getString(R.string.already_new_version).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearingTheCacheAsksThenEmptiesTheFilesAndTheTimeline() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		WeiboBiz.publishWeibo("hello", "[]");
		// Fills the local weibo cache from the timeline so the clearing can be seen emptying it.
		WeiboSqlHelper.getInstance(app).updateWeiboCache(WeiboBiz.retrieveWeibos());
		// A file under the app's pics folder on external storage, which clearing the cache must
		// delete.
		File cached = new File(Environment.getExternalStorageDirectory(), "startcity/pics/avatar/avatar.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), APK);

		MySettingAct settings = openSettings();
		click(settings, R.id.ll_clear_cache);
		assertEquals(settings.getString(R.string.confirm_clear_cache), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		Backend.waitUntil(() -> settings.getString(R.string.clear_cache_succeed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		assertTrue(WeiboSqlHelper.getInstance(settings).getWeiBoList().isEmpty());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		click(openSettings(), R.id.ll_about_startcity);
		AboutAct about = next(AboutAct.class);
		// The about screen shows the current_version label, a space and 1.0.
		assertEquals(about.getString(R.string.current_version) + " 1.0", text(about, R.id.tv_version));
	}

	@Test
	public void loggingOutAsksThenOpensTheLoginScreen() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		MySettingAct settings = openSettings();
		click(settings, R.id.btn_logout);
		assertEquals(settings.getString(R.string.confirm_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The positive answer must start the login screen, and the settings screen must finish.
		started(LoginAct.class);
		assertTrue(settings.isFinishing());
	}

	/** Settings, opened from the My tab's settings button. */
	private static MySettingAct openSettings() throws Exception {
		click(openMyTab(), R.id.btn_my_set);
		return next(MySettingAct.class);
	}

	/** Asks for the version from settings; the update prompt the app then shows over everything. */
	private static View checkVersion() throws Exception {
		click(openSettings(), R.id.ll_version_detect);
		// The update prompt is attached straight to the window manager, so its shadow's view list
		// is the place to look for it.
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		// The prompt appears only after the asynchronous version check answers.
		Backend.waitUntil(() -> promptIn(windows.getViews()) != null);
		return promptIn(windows.getViews());
	}

	/**
	 * Returns the first root view that holds the background-download button, or null, which the
	 * wait above treats as not shown yet.
	 */
	private static View promptIn(List<View> views) {
		for (View v : views) {
			if (v.findViewById(R.id.tv_download_background) != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The device holds this app signed by key app, and reads the downloaded archive as this app
	 * signed by key download (the package manager's reading of an archive, which Robolectric cannot
	 * do for a real v2-signed APK).
	 */
	private static void signApps(String app, String download) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Changes the signatures of the installed package's info in place.
		shadowOf(pm).getInternalMutablePackageInfo("cn.obdara").signatures = new Signature[] {new Signature(app.getBytes())};
		PackageInfo archive = new PackageInfo();
		archive.packageName = "cn.obdara";
		archive.signatures = new Signature[] {new Signature(download.getBytes())};
		// The archive info is registered under the exact downloaded path, so it only answers for
		// that file.
		shadowOf(pm).setPackageArchiveInfo(downloaded().getPath(), archive);
	}

	private static File downloaded() {
		// The same path that signApps registers and that the mismatch test checks for absence.
		return new File(AppConfig.EXT_STORAGE_ROOT + File.separator + "startcity", AppConfig.APK_NAME_FOR_UPGRADE);
	}
}
