// Stand-in for the Sina Weibo SDK's legacy token API, which is not served; no Sina service is reachable here, so every token is answered as not authorised, through onError.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class TokenAPI {

	/**
	 * The token is ignored; the SDK sends it with the request.
	 */
	public TokenAPI(Oauth2AccessToken accessToken) {
	}

	public void getTokenInfo(RequestListener listener) {
		listener.onError(new WeiboException("the access token is not authorised"));
	}
}
