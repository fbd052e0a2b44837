package cn.obdara.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.ui.MainAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the "my" jobs' tests: a fresh stand-in and no stored user; groups and services, which the
 * app never creates, are made through the stand-in's own methods.
 */
public abstract class MyScene {
	protected Server server;

	@Before
	public void startServer() throws Exception {
		UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).clearUser();
		server = Backend.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected int group(int creator, String name) {
		return server.module(GroupApi.class).create(creator, name, name + " remark", true).get("id").getAsInt();
	}

	protected int service(String name) {
		return server.module(ServiceApi.class).create(Server.OFFICIAL_ORG_ID, name, name + " remark").get("id").getAsInt();
	}

	/** A JPEG picture of w x h pixels in the app's cache directory. */
	protected static File picture(String name, int w, int h) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The stand-in offers version name with its description, and serves apk at the storage path the app downloads from. */
	protected void offerVersion(String name, String description, byte[] apk) {
		server.module(SquareApi.class).setVersion(name, description);
		server.files.put("3g.qq.com/StartCity.apk", apk);
	}

	/** What the stand-in holds for the user under key. */
	protected String stored(int uid, String key) {
		return server.user(uid).get(key).isJsonNull() ? null : server.user(uid).get(key).getAsString();
	}

	/** How a stands to b on the stand-in: "unfollow", "havefollow" or "eachfollow". */
	protected String followState(int a, int b) {
		return server.module(FriendshipsApi.class).state(a, b);
	}

	/** The intent of the screen the app started last, checked to be of that screen. */
	protected static Intent started(Class<? extends Activity> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The screen the app started last, built and shown. */
	protected static <T extends Activity> T next(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** Hands the result of a screen started for one back to the screen that started it. */
	protected static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Clicks the row of the list whose text is text. */
	protected static void clickText(View list, String text) {
		ViewGroup rows = (ViewGroup) list;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof TextView && text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The main screen with the My tab open and my profile loaded. */
	protected static MainAct openMyTab() throws Exception {
		final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		click(main, R.id.tv_tab_my);
		Backend.waitUntil(() -> main.findViewById(R.id.ll_user_content).isShown());
		return main;
	}

	/** Row position of a list (its headers not counted), built by the list's adapter. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** For each row of the list, the text of the first of the views ids it shows. */
	protected static List<String> rowTexts(ListView list, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			for (int id : ids) {
				View v = row.findViewById(id);
				while (v != null && v != row && v.getVisibility() == View.VISIBLE) {
					v = (View) v.getParent();
				}
				if (v == row) {
					texts.add(text(row, id));
					break;
				}
			}
		}
		return texts;
	}

	/** Lets the main looper run what is due. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Answers the dialog shown last with its button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}
}
