package cn.obdara.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.model.Group;
import cn.obdara.ui.find.GroupMessageAct;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the find jobs' tests: a fresh stand-in and no stored user; what the app never creates
 * (groups, services, activities, policies) is made through the stand-in's own methods.
 */
public abstract class FindScene {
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

	protected int group(int creator, String name, boolean open) {
		return server.module(GroupApi.class).create(creator, name, name + " remark", open).get("id").getAsInt();
	}

	protected int service(String name) {
		return server.module(ServiceApi.class).create(Server.OFFICIAL_ORG_ID, name, name + " remark").get("id").getAsInt();
	}

	protected int activity(int creator, String title) {
		return server.module(SquareApi.class).addActivity(Server.OFFICIAL_ORG_ID, creator, title, title + " content", "Hall 1")
				.get("id").getAsInt();
	}

	protected int policy(int creator, String title) {
		return server.module(SquareApi.class).addPolicy(Server.OFFICIAL_ORG_ID, creator, title, title + " content", "555-0100")
				.get("id").getAsInt();
	}

	/** The user now logged in (phone) applies to the group and its creator (creatorPhone) takes it in. */
	protected static void join(int groupId, String phone, String creatorPhone) throws Exception {
		GroupBiz.apply(groupId, "");
		int uid = Backend.session().getCurrentUser().getId();
		Backend.logIn(creatorPhone, "secret");
		GroupBiz.agreeApplication(groupId, uid);
		Backend.logIn(phone, "secret");
	}

	/** The user now logged in (phone) joins the group (see join) and opens its feed. */
	protected static GroupMessageAct feed(int groupId, String phone, String creatorPhone) throws Exception {
		join(groupId, phone, creatorPhone);
		Group group = (Group) GroupBiz.retrieveGroups(Backend.session().getCurrentUser().getId(), false, 0).get(0);
		GroupMessageAct feed = Robolectric.buildActivity(GroupMessageAct.class,
				new Intent().putExtra(GroupMessageAct.GROUP_BUNDLE_KEY, group)).setup().get();
		AdapterView<?> list = (AdapterView<?>) feed.findViewById(R.id.lv_group_message_home);
		Backend.waitUntil(() -> list.getAdapter().getCount() > 2);
		return feed;
	}

	/** What the last screen started. */
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen the last one started, built and shown. */
	protected static <T extends Activity> T next(Class<T> screen) {
		Intent next = started();
		if (!screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next.getComponent().getClassName());
		}
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Row position of a list as the list shows it (its header counted), built by the list's adapter. */
	protected static View row(AdapterView<?> list, int position) {
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getAdapter().getView(position + headers, null, list);
	}

	/** Hands the result screen `to` set back to `from`, which started it for a result. */
	protected static void reply(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		idle();
	}

	/** Pulls the list down past its header, as a user refreshes it. */
	protected static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 900},
				{MotionEvent.ACTION_UP, 900}}) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, 10 + e[1], 0));
		}
	}

	/** Taps the list's "more" footer. */
	protected static void more(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Lets the main looper run what is due. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root showing exactly that text, or null. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types text into the box, the cursor after it. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		((EditText) a.findViewById(id)).setSelection(text.length());
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
