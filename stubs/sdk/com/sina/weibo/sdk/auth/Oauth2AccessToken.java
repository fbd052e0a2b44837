// Stand-in for the Sina Weibo SDK's access token, which is not served; it holds the token string the app saved.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}
}
