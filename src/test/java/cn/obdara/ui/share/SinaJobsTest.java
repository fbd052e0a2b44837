/*
 * Binds a Sina account from settings and from the sync picker through SinaWebAuthAct. The signIn
 * helper completes the sign-in page by fetching its URL without following redirects and passing
 * the redirect target to the WebView client, as the WebView would. After binding, the token is
 * still kept once MainAct opens; backing out of the page stores no token. A weibo cross-posted to
 * Sina is still published in the app, while the Sina call's error is logged as not authorised.
 */
package cn.obdara.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.AppLocalCache;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.auth.SinaWebAuthAct;
import cn.obdara.ui.home.CreateWeiboAct;
import cn.obdara.ui.home.SyncListAct;
import cn.obdara.ui.my.MySettingAct;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Sina account: binding it through the stand-in's sign-in page, the start-up token check and
 * cross-posting a new weibo. The Sina stand-in answers every token as not authorised.
 */
public class SinaJobsTest extends Scene {

	@Before
	public void logIn() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
	}

	@Test
	public void bindingFromTheSettingsThenTheStartUpCheckKeepsIt() throws Exception {
		Activity settings = open(MySettingAct.class, null);
		TextView status = (TextView) settings.findViewById(R.id.tv_bind_sina);
		// The account starts unbound.
		assertEquals(settings.getString(R.string.sina_binding_false), status.getText().toString());

		click(settings, R.id.ll_bind_sina);
		signIn();
		// A completed sign-in shows the success toast and flips the status; tapping again only
		// says there is no need to bind again.
		assertEquals(settings.getString(R.string.sina_auth_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals(settings.getString(R.string.sina_binding_true), status.getText().toString());
		click(settings, R.id.ll_bind_sina);
		assertEquals(settings.getString(R.string.sina_no_need_bind_again), ShadowToast.getTextOfLatestToast());

		// Opening MainAct runs the start-up check, after which the token must still be stored and
		// not marked expired.
		open(MainAct.class, null);
		assertNotNull(AppLocalCache.getSinaToken());
		assertFalse(AppLocalCache.isSinaAuthExpired());
	}

	@Test
	public void leavingTheSignInPageBindsNothing() {
		Activity page = open(SinaWebAuthAct.class, null);
		// Backing out shows the cancelled toast and stores no token.
		page.onBackPressed();
		assertEquals(page.getString(R.string.sina_auth_canceled), ShadowToast.getTextOfLatestToast());
		assertNull(AppLocalCache.getSinaToken());
	}

	@Test
	public void crossPostingAsksToBindThenPostsHereWhileSinaRefusesTheToken() throws Exception {
		// The weibo must later carry this organisation's id as its company id.
		int acme = OrganizationBiz.createOrganization("Acme Ltd", "Acme", "Li", false).getDefaultOrgId();
		Backend.logIn("13800000001", "secret");
		Activity create = open(CreateWeiboAct.class, null);
		click(create, R.id.ll_sync_to);
		// The sync picker is started for a result; the test opens it from that intent and later
		// hands its result back to CreateWeiboAct with receiveResult.
		Intent pick = started(SyncListAct.class);
		Activity sync = open(SyncListAct.class, pick);
		ListView list = (ListView) sync.findViewById(R.id.lv_sync_select);
		Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
		// Tapping the unbound Sina row starts the sign-in page, which signIn completes.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick(); // Sina, not bound yet
		signIn();
		click(sync, R.id.btn_ok);
		shadowOf(create).receiveResult(pick, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());

		((EditText) create.findViewById(R.id.edt_weibo_content)).setText("Hello Sina");
		click(create, R.id.btn_send);
		Backend.waitUntil(create::isFinishing);
		assertEquals("Hello Sina", ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getContent());
		assertEquals(acme, ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getCompanyId());
		// The refused cross-post is logged under syncTosina_onError, with a throwable whose
		// message mentions not authorised.
		assertTrue(ShadowLog.getLogsForTag("syncTosina_onError").get(0).throwable.getMessage().contains("not authorised"));
	}

	/** On the sign-in screen just started: its page, loaded from the stand-in, goes back to the app as the WebView would. */
	private static void signIn() throws Exception {
		Activity page = open(SinaWebAuthAct.class, started(SinaWebAuthAct.class));
		WebView web = (WebView) page.findViewById(R.id.wv_sina_auth);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Turning off redirects keeps the Location header readable instead of following it.
		c.setInstanceFollowRedirects(false);
		// Reporting the redirect target to the page's WebViewClient as a started page is what ends
		// the sign-in flow.
		shadowOf(web).getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
		Backend.waitUntil(page::isFinishing);
	}
}
