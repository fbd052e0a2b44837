/*
 * Hosts a WebView that loads one URL passed in the intent and keeps the page's navigation inside
 * the activity. The WebViewClient's page-start and page-finish callbacks drive both the loading
 * label and the back and forward tabs. Every navigation, whether from a link or from a tab,
 * therefore refreshes the tabs through updateTabs. Clicks on the top bar and on the tabs all
 * arrive at the one onClick.
 */
package cn.obdara.util.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obdara.R;
import cn.obdara.ui.BaseAct;

/**
 * Shows the page of the "url" extra. Links open in the same view; the bottom tabs go back,
 * forward and reload, back and forward enabled only when there is a page to go to.
 */
public class WebAct extends BaseAct implements View.OnClickListener {

	private WebView webView;

	private TextView tvLoading;

	private ImageButton btnTabBack;

	private ImageButton btnTabForward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		webView = (WebView) findViewById(R.id.webview);
		tvLoading = (TextView) findViewById(R.id.tv_web_view_loading);
		btnTabBack = (ImageButton) findViewById(R.id.btn_webview_tab_back);
		btnTabForward = (ImageButton) findViewById(R.id.btn_webview_tab_forward);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_webview_tab_refresh).setOnClickListener(this);
		btnTabBack.setOnClickListener(this);
		btnTabForward.setOnClickListener(this);

		// Needed so that pages which build their content with scripts render; WebView leaves
		// JavaScript off by default.
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting any WebViewClient makes links load in this WebView rather than being handed to a
		// browser app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				tvLoading.setVisibility(View.VISIBLE);
				updateTabs();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				tvLoading.setVisibility(View.GONE);
				updateTabs();
			}
		});
		// Runs before the first load so that both tabs start disabled, since the history is still
		// empty.
		updateTabs();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Reads the WebView's history each time it is called, so it is current only when called after
	 * a navigation has started or finished.
	 */
	private void updateTabs() {
		btnTabBack.setEnabled(webView.canGoBack());
		btnTabForward.setEnabled(webView.canGoForward());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_webview_tab_back:
			webView.goBack();
			break;
		case R.id.btn_webview_tab_forward:
			webView.goForward();
			break;
		case R.id.btn_webview_tab_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}
}
