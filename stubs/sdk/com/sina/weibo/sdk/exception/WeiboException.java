// Stand-in for the Sina Weibo SDK's error type, which is not served; it carries the reason a Sina call failed.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
