// Stand-in for the Sina Weibo SDK's single share message, which is not served; it holds one media object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
