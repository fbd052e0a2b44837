/*
 * Opens a published weibo's detail screen in @Before and picks rows from its "more" menu, reading
 * the intent each row starts. Row 6 gives a chooser around a mailto intent, rows 1 and 2 start
 * WeixinShareAct with the share URL and a moments flag, and row 0 starts SinaShareAct.
 * assertEndsSaying opens the started screen with that intent and checks its not-installed toast
 * and that it finishes.
 */
package cn.obdara.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.WeixinShareAct;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.obdara.ui.home.WeiboDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a weibo out of the app from its "more" menu: by mail, to WeChat and to Sina. Neither
 * the WeChat nor the Sina app is installed here, so those end in the app's message for that.
 */
public class OutsideShareJobsTest extends Scene {
	private Weibo weibo;
	private Activity screen;

	@Before
	public void openAWeibo() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		weibo = WeiboBiz.publishWeibo("Hello all", "[]");
		screen = open(WeiboDetailAct.class, new Intent().putExtra("weibo", weibo));
	}

	@Test
	public void byMailTheNewMailHoldsTheTextAndTheLink() {
		Intent chooser = fromMenu(6);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(screen.getString(R.string.send_mail), chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(Uri.parse("mailto:"), mail.getData());
		// The mail text is the content followed directly by SHARE_URL and the weibo id, with no
		// separator.
		assertEquals("Hello all" + ShareUtil.SHARE_URL + weibo.getWeiboId(), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toWeixinChatAndMomentsSayWeixinIsNotInstalled() {
		for (int row : new int[] {1, 2}) {
			Intent share = fromMenu(row);
			assertEquals(ShareUtil.SHARE_URL + weibo.getWeiboId(), share.getStringExtra("share_url"));
			// share_tag is true only for row 2, which tells moments apart from chat.
			assertEquals(row == 2, share.getBooleanExtra("share_tag", false));
			assertEndsSaying(WeixinShareAct.class, share, R.string.not_installed_weixin);
		}
	}

	@Test
	public void toSinaSaysSinaIsNotInstalled() {
		assertEndsSaying(SinaShareAct.class, fromMenu(0), R.string.not_installed_sina);
	}

	private Intent fromMenu(int row) {
		click(screen, R.id.btn_more);
		// Position and id are both the row index.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
		return started();
	}

	/** The started screen is shareScreen, which shows message and closes. */
	private static void assertEndsSaying(Class<? extends Activity> shareScreen, Intent started, int message) {
		assertEquals(shareScreen.getName(), started.getComponent().getClassName());
		// Opening the screen with the intent that was started gives it the same extras the menu
		// set.
		Activity share = open(shareScreen, started);
		assertEquals(share.getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}
}
