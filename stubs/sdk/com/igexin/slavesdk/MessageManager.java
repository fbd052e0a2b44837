// Stand-in for the Gexin (Getui) push SDK, which is not served; initialising registers nothing and reaches no network. A push reaches the app only as the broadcast GexinPushReceiver reads, sent by whoever tests or starts the app.
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {

	private static final MessageManager INSTANCE = new MessageManager();

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
