/*
 * Loads the authorise page and watches every page start for the redirect address. That redirect
 * becomes a saved token, a cancel or a failure. All exits go through end, and the ended flag
 * limits them to one message and one finish.
 */
package cn.obdara.ui.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obdara.App;
import cn.obdara.R;
import cn.obdara.local.AppLocalCache;
import cn.obdara.ui.BaseAct;
import cn.obdara.ui.ExtraConfig;

/**
 * Sina authorisation in a WebView (OAuth2 implicit grant). Sina ends it by loading REDIRECT_URL
 * with access_token in the fragment, or with an error (access_denied when the user cancels). The
 * token is saved as not expired and auth.sina.ok is broadcast. A page that fails to load ends
 * with sina_auth_failure, Back with sina_auth_canceled.
 */
public class SinaWebAuthAct extends BaseAct {
	// Sina's sign-in is served by the backend stand-in (through the proxy): no real Sina host is reached.
	private static final String REDIRECT_URL = "http://sina-auth.example/oauth2/default.html";
	/**
	 * response_type=token asks for the token in the redirect's fragment. The redirect address is
	 * URL-encoded so its own slashes and colon stay inside one query value.
	 */
	private static final String AUTH_URL = "http://sina-auth.example/oauth2/authorize?client_id=YOUR_SINA_APP_KEY"
			+ "&response_type=token&display=mobile&redirect_uri=" + Uri.encode(REDIRECT_URL);

	/**
	 * Set by the first end call, after which a later load error, redirect or Back press has no
	 * effect.
	 */
	private boolean ended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_web_auth_act);
		WebView webView = (WebView) findViewById(R.id.wv_sina_auth);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The redirect is caught as soon as it starts, and stopLoading keeps its page from
				// showing. Every other address loads normally.
				if (url.startsWith(REDIRECT_URL)) {
					view.stopLoading();
					onRedirect(url);
				} else {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any reported load error ends the screen as a failure.
				end(R.string.sina_auth_failure);
			}
		});
		webView.loadUrl(AUTH_URL);
	}

	private void onRedirect(String url) {
		// The token comes in the fragment; read it like the query.
		Uri uri = Uri.parse(url.replace("#", url.contains("?") ? "&" : "?"));
		String token = uri.getQueryParameter("access_token");
		if (token != null) {
			AppLocalCache.saveSinaToken(token);
			// Marked not expired, so AuthUtil.authSina skips the web sign-in until the flag
			// changes.
			AppLocalCache.saveSinaAuthExpires(false);
			sendBroadcast(new Intent(ExtraConfig.BaseReceiverAction.ACTION_AUTH_SINA_OK));
			end(R.string.sina_auth_succeed);
		} else if ("access_denied".equals(uri.getQueryParameter("error"))) {
			end(R.string.sina_auth_canceled);
		} else {
			end(R.string.sina_auth_failure);
		}
	}

	/** Shows the outcome once and closes the screen. */
	private void end(int msgRes) {
		if (!ended) {
			ended = true;
			App.Logger.t(this, msgRes);
			finishWithAnim();
		}
	}

	@Override
	public void onBackPressed() {
		end(R.string.sina_auth_canceled);
	}
}
