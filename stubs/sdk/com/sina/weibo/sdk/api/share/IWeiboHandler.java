// Stand-in for the Sina Weibo SDK's response handler type, which is not served; it only declares the callback a share screen implements.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
