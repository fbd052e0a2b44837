/*
 * One static helper hands a text to a mail app through a mailto: SENDTO intent, shown in a chooser
 * titled with R.string.send_mail.
 */
package cn.obdara.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.obdara.R;

public class SendMailUtil {

	/**
	 * Opens a mail app, chosen by the user, with a new mail holding body. The recipient is left
	 * for the user to fill in.
	 */
	public static void sendMailByIntent(Context context, String body) {
		// A mailto: URI with no address limits the chooser to apps that handle mail.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_mail)));
	}
}
