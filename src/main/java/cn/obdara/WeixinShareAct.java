/*
 * Shares one web page to WeChat using the extras of the intent that started it, then closes. The
 * SDK handle is created and registered before anything else. Two checks then decide whether a
 * request goes out: WeChat must be installed, and a Moments share also needs an installed version
 * whose API level reaches the timeline minimum. If a check fails, App.Logger shows a message
 * instead. finish() runs on every path, so the activity never stays on screen.
 */
package cn.obdara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Short-lived activity that hands one web-page share to WeChat: to a chat, or to Moments when
 * "share_tag" is true. Extras: "share_url", "share_tag", and optionally "title" and
 * "description". It finishes once the request is sent or a check fails.
 */
public class WeixinShareAct extends Activity {
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		Intent i = getIntent();
		// Defaults to false, so an intent without "share_tag" shares to a chat.
		boolean toMoments = i.getBooleanExtra("share_tag", false);

		if (!api.isWXAppInstalled()) {
			App.Logger.t(this, R.string.not_installed_weixin);
		} else if (toMoments && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
			App.Logger.t(this, R.string.cur_verson_can_not_support_friends);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = i.getStringExtra("share_url");
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The app name is used only when the extra is absent; an extra that is present but
			// null leaves the title null.
			msg.title = i.hasExtra("title") ? i.getStringExtra("title") : getString(R.string.app_name);
			msg.description = i.getStringExtra("description");

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A millisecond timestamp gives each request its own transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// The same flag chose the version check above, so a Moments request is sent only after
			// that check has passed.
			req.scene = toMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
		finish();
	}
}
