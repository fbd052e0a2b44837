// Stand-in for the Sina Weibo SDK's share request base, which is not served; it holds the id of one request.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
