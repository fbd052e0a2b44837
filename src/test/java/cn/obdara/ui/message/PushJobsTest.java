/*
 * Exercises push handling by broadcasting on the push action to the app, then reading the backend
 * and the shadow notification manager. The first pushes run with the main screen open and before
 * any letter exists. After closeApp a letter is really created on the server. The later pushes
 * then post one notification whose text, sound and content intent are checked, the last by
 * starting the main screen from it.
 */
package cn.obdara.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.server.Scene;
import cn.obdara.ui.MainAct;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: the app binds its client id; a pushed letter notice shows a notification (with the app's
 * ring) whose opening shows the message tab.
 */
public class PushJobsTest extends Scene {
	/**
	 * The broadcast action every push in these tests is sent on.
	 */
	private static final String PUSH = "com.igexin.sdk.action.YOUR_GEXIN_APP_ID";

	@Before
	public void wangAndLiInAcme() throws Exception {
		inAcme();
	}

	@Test
	public void theClientIdIsBoundAndAPushedLetterOpensTheMessageTab() throws Exception {
		asWang();
		main(null);
		// This broadcast carries a clientid extra; the wait below ends once the backend holds
		// cid-wang for Wang.
		app.sendBroadcast(new Intent(PUSH).putExtra("action", 10002).putExtra("clientid", "cid-wang"));
		Backend.waitUntil(() -> "cid-wang".equals(clientId(wang)));
		app.sendBroadcast(letterPush("Li: hi"));
		idle();
		// While the main screen is open and no letter exists yet, a letter push posts no
		// notification.
		assertNull(notification());
		closeApp();

		asLi();
		PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "hi", "[]", "[]");
		asWang();
		app.sendBroadcast(letterPush("Li: hi"));
		Backend.waitUntil(() -> notification() != null);
		assertEquals("Li: hi;", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		app.sendBroadcast(letterPush("Li: are you there?"));
		idle();
		Notification n = notification();
		// A second push replaces the single notice's text with a count, 2, followed by the
		// notification_info_plmsg string.
		assertEquals("2" + app.getString(R.string.notification_info_plmsg), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// DEFAULT_SOUND is unset; the sound comes from the notification's own URI, whose stream
		// must yield at least one byte.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		InputStream ring = app.getContentResolver().openInputStream(n.sound);
		assertTrue(ring.read() != -1);

		// The notification's content intent is replayed into a new main screen, which must open
		// with the message tab selected.
		MainAct main = main(shadowOf(n.contentIntent).getSavedIntent());
		Backend.waitUntil(() -> main.findViewById(R.id.lv_msg_group) != null);
		ListView tab = (ListView) main.findViewById(R.id.lv_msg_group);
		Backend.waitUntil(() -> rows(tab) == 6);
		assertTrue(main.findViewById(R.id.tv_tab_msg).isSelected());
		assertEquals("Li: hi", text(row(tab, 5), R.id.tv_pl_msg_content));
	}

	private static Intent letterPush(String message) {
		// The payload extra holds the JSON text as bytes, with the given text as its message
		// field.
		return new Intent(PUSH).putExtra("action", 10001).putExtra("payload", ("{\"type\":3,\"message\":\"" + message + "\"}").getBytes());
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when no notification with this id has been posted.
		return shadowOf(nm).getNotification(8798392);
	}
}
