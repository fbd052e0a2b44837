/*
 * Hands one share to the Sina Weibo client and reports how it went. onCreate first checks that the
 * client is installed and supports the share API, and shows a message and finishes if it fails
 * either check. Otherwise it reads the link and optional description from the launching intent and
 * posts shareToSina to run later. shareToSina builds a multi-part or single message from those two
 * fields and sends it. The client's reply comes back through onNewIntent, or through onCreate when
 * the screen is recreated, and reaches onResponse, which shows a toast and closes the screen.
 */
package cn.obdara.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.obdara.App;
import cn.obdara.R;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class SinaShareAct extends Activity implements IWeiboHandler.Response {

	/**
	 * Created once in onCreate and used by every later callback.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Read from the launching intent. mShareDesc stays null when no description extra was sent.
	 */
	private String mShareUrl;
	private String mShareDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");

		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			App.Logger.t(SinaShareAct.this, R.string.not_installed_sina);
			finish();
		} else if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
			App.Logger.t(SinaShareAct.this, R.string.cur_sina_weibo_verson_not_support_share);
			finish();
		} else {
			Intent i = getIntent();
			mShareUrl = i.getStringExtra("share_url");
			if (i.hasExtra("description")) {
				mShareDesc = i.getStringExtra("description");
			}

			// A saved state means the screen was recreated, so the launching intent is passed to
			// handleWeiboResponse with this screen as the response handler.
			if (savedInstanceState != null) {
				App.Logger.e("XXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXX:onCreate");
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}

			// Posting to a Handler delays the send until onCreate has returned and the current
			// message has finished.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					shareToSina();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		App.Logger.e("XXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXX:onNewIntent");
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse response) {
		App.Logger.e("XXXXXXXXXXXXXXX", "XXXXXXXXXXXXXXXX:onResponse");
		// errCode 0, 1 and 2 show the success, cancel and failure toasts. Any other code shows
		// nothing, and every case finishes the screen.
		switch (response.errCode) {
		case 0:
			Toast.makeText(SinaShareAct.this, R.string.share_succeed,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(SinaShareAct.this, R.string.share_cancel,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(SinaShareAct.this,
					getString(R.string.share_failure), Toast.LENGTH_LONG)
					.show();
			App.Logger.e("share_to_sina_failure", "Error Message: " + response.errMsg);
			break;
		default:
			break;
		}
		finish();
	}

	private void shareToSina() {
		// A client that reports a supported API level of 10351 or higher gets the multi-message
		// request with both image and webpage. A lower level gets the single-message request.
		if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
			sendMultiMessage();
		} else {
			sendSingleMessage();
		}
	}

	private void sendMultiMessage() {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.imageObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	private void sendSingleMessage() {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getImageObj();
		weiboMessage.mediaObject = getWebpageObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * Decodes the share_icon drawable again on each call.
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_icon);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each call creates a new GUID, so every webpage object gets its own identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.app_name);
		mediaObject.description = mShareDesc;

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_icon);
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = mShareUrl;
		// mShareDesc is null when no description extra was sent; the text then ends after the colon.
		mediaObject.defaultText = getString(R.string.app_name) + ": "
				+ (mShareDesc == null ? "" : mShareDesc);
		return mediaObject;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result closes the screen. Any other result leaves it open.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}
}
