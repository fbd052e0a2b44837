// Stand-in for the Sina Weibo SDK's shared web page, which is not served; it adds the text posted with the link.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
