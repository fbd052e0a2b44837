// Stand-in for the Sina Weibo SDK's multi share message, which is not served; it holds an image and a media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
