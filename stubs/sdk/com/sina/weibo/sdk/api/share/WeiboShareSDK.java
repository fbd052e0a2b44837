// Stand-in for the Sina Weibo SDK's share entry point, which is not served; the API it returns finds no Weibo app on this device.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	/**
	 * The context and app key are ignored; the Sina SDK's API registers that key with the Weibo
	 * app.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				// No installed Weibo app, so no supported API level.
				return -1;
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return false;
			}

			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				// Only a Weibo app sends responses; none is installed, so there is nothing to read.
				return false;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				return false;
			}
		};
	}
}
