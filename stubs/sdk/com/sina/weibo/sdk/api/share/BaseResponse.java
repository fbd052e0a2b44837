// Stand-in for the Sina Weibo SDK's share response, which is not served; it holds the result code (0 ok, 1 cancel, 2 failure) and message.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
