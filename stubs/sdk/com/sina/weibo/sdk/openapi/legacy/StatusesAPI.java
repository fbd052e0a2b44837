// Stand-in for the Sina Weibo SDK's legacy statuses API, which is not served; no Sina service is reachable here, so every post is answered as not authorised, through onError, and nothing is posted.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

	/**
	 * The token is ignored; the Sina SDK's API sends it with every request.
	 */
	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void update(String status, String lat, String lon, RequestListener listener) {
		listener.onError(new WeiboException("the access token is not authorised"));
	}

	public void upload(String status, String imagePath, String lat, String lon, RequestListener listener) {
		listener.onError(new WeiboException("the access token is not authorised"));
	}
}
