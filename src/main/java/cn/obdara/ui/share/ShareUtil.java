/*
 * Opens the WeChat or Sina share screen for one post through an explicit intent. The link is
 * SHARE_URL with the post id added, and the title and description are passed along when given.
 */
package cn.obdara.ui.share;

import android.content.Context;
import android.content.Intent;

import cn.obdara.WeixinShareAct;

public class ShareUtil {

	/**
	 * The post id is added straight onto the end of this prefix, so post 42 gets this string
	 * followed by 42.
	 */
	public static final String SHARE_URL = "http://app.example/mobile/index.php?s=/Space/Detail/id/";

	public static void shareToWeixin(Context context, int weiboID,
			String title, String description, boolean shareToFreiends) {
		Intent i = new Intent(context, WeixinShareAct.class);
		i.putExtra("share_url", SHARE_URL + weiboID);
		i.putExtra("share_tag", shareToFreiends);
		// A null title or description is not put into the intent at all, so the receiver can test
		// for it with hasExtra.
		if (title != null) {
			i.putExtra("title", title);
		}
		if (description != null) {
			i.putExtra("description", description);
		}
		context.startActivity(i);
	}

	public static void shareToSina(Context context, int weiboID, String title,
			String description) {
		Intent i = new Intent(context, SinaShareAct.class);
		i.putExtra("share_url", SHARE_URL + weiboID);
		if (title != null) {
			i.putExtra("title", title);
		}
		if (description != null) {
			i.putExtra("description", description);
		}
		context.startActivity(i);
	}

}
