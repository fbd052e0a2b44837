package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.User;
import cn.obdara.server.Server;
import cn.obdara.ui.MainAct;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the home and weibo jobs start from: the stand-in, Li who made the organisation Acme and
 * Wang who joined it, and the app's main screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeJobs {
	protected Server server;
	protected Application app;
	protected User li, wang;
	private ActivityController<MainAct> main;
	private final Map<Activity, Intent> startedWith = new HashMap<Activity, Intent>();

	@Before
	public void startServer() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		UserSqlHelper.getInstance(app).clearUser();
		Backend.signUp("13800000001", "Li", "secret");
		int acme = OrganizationBiz.createOrganization("Acme Ltd", "Acme", "Li", false).getDefaultOrgId();
		Backend.signUp("13800000002", "Wang", "secret");
		OrganizationBiz.joinOrganization(acme, "Wang");
		li = as("13800000001");
		wang = as("13800000002");
	}

	@After
	public void stopServer() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		server.stop();
	}

	/** Logs the app in as this account, with nothing in its timeline cache. */
	protected User as(String phone) throws Exception {
		User user = Backend.logIn(phone, "secret");
		WeiboSqlHelper.getInstance(app).clearWeibo();
		return user;
	}

	/** Li posts these in his current organisation. */
	protected void liPosts(String... texts) throws Exception {
		User me = Backend.session().getCurrentUser();
		Backend.logIn("13800000001", "secret");
		for (String text : texts) {
			WeiboBiz.publishWeibo(text, "[]");
		}
		Backend.logIn(me.getPhoneNumber(), "secret");
	}

	/** The main screen with its home list loaded. */
	protected ListView startMain() throws Exception {
		if (main != null) {
			main.pause().stop().destroy();
		}
		main = Robolectric.buildActivity(MainAct.class).setup();
		final ListView list = (ListView) main.get().findViewById(cn.obdara.R.id.lv_home);
		Backend.waitUntil(() -> list.getCount() > 2);
		return list;
	}

	protected MainAct mainAct() {
		return main.get();
	}

	/** The laid-out view of weibo row i (the list's header comes first). */
	protected static View row(ListView list, int i) {
		list.setSelection(i + 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen the app opened last. */
	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Installs an app that views text files. */
	protected void installTextViewer() throws Exception {
		ComponentName viewer = new ComponentName("viewer.app", "viewer.app.Text");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("text/plain");
		filter.addDataScheme("file");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** The text of the file the app asked the text viewer to open, once it asks. */
	protected String openedText() throws Exception {
		Backend.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = next();
		assertEquals("text/plain", opened.getType());
		return new String(Files.readAllBytes(Paths.get(opened.getData().getPath())), "UTF-8");
	}

	/** Opens the screen the app started last, which must be of cls. */
	protected <T extends Activity> T openNext(Class<T> cls) {
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T screen = open(cls, parcelled(intent));
		startedWith.put(screen, intent);
		return screen;
	}

	/** Hands what the finished screen set as its result back to the screen that started it. */
	protected void returnResult(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(startedWith.get(from), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent() == null ? null : parcelled(shadowOf(from).getResultIntent()));
	}

	/** The intent as another screen receives it: through a Parcel, as on a device. */
	protected static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}
}
