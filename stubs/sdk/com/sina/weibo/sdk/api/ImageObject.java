// Stand-in for the Sina Weibo SDK's shared image, which is not served; it holds the image to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	private Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}
}
