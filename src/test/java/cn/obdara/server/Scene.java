package cn.obdara.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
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
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.ContactSqlHelper;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.model.Group;
import cn.obdara.model.NewMessageCount;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.User;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.find.GroupMessageAct;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the jobs' tests: a fresh stand-in and no stored user; what the app never creates (groups,
 * services, activities, policies) is made through the stand-in's own methods; the screens are
 * followed as a user taps through them.
 */
public abstract class Scene {
	protected Server server;
	/** Wang and Li, set by inAcme. */
	protected User wang, li;
	/** The organisation Acme: inAcme's, or the one a test makes. */
	protected int acme;
	private ActivityController<?> main;

	@Before
	public void startServer() throws Exception {
		UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).clearUser();
		server = Backend.start();
	}

	@After
	public void stopServer() {
		closeApp();
		server.stop();
	}

	/** Wang and Li in the organisation "Acme" (Li logged in last), the app's counts at nothing. */
	protected void inAcme() throws Exception {
		// The app's counts are static: they start at nothing, as in a new process.
		MainAct.getNewMessageCount().update(new NewMessageCount());
		wang = Backend.signUp("13800000001", "Wang", "secret");
		AppLocalCache.setGuideReaded(true);
		acme = OrganizationBiz.createOrganization("Acme Ltd", "Acme", "Wang", false).getDefaultOrgId();
		li = Backend.signUp("13800000002", "Li", "secret");
		OrganizationBiz.joinOrganization(acme, "Li");
		wang = Backend.logIn("13800000001", "secret");
		li = Backend.logIn("13800000002", "secret");
		noContactsCached(wang, acme);
		noContactsCached(li, acme);
	}

	protected static void asWang() throws Exception {
		Backend.logIn("13800000001", "secret");
	}

	protected static void asLi() throws Exception {
		Backend.logIn("13800000002", "secret");
	}

	/** The contacts cache, a singleton that outlives a test's application, holds none of orgId's for u. */
	protected static void noContactsCached(User u, int orgId) {
		ContactSqlHelper.getInstance(RuntimeEnvironment.getApplication()).updateContactsCache(new ArrayList<OrgStructNode>(), u.getId(), orgId);
	}

	/** The app's main screen, as the logged-in user reaches it from the start. */
	protected MainAct main(Intent intent) {
		main = Robolectric.buildActivity(MainAct.class, intent).setup();
		return (MainAct) main.get();
	}

	/** The main screen closed, as when the user leaves the app. */
	protected void closeApp() {
		if (main != null) {
			main.pause().stop().destroy();
			main = null;
		}
	}

	/** The message tab of the main screen (started if it is not), opened by its tab as a user does. */
	protected ListView messageTab() throws Exception {
		final MainAct shown = main != null ? (MainAct) main.get() : main(null);
		shown.findViewById(R.id.tv_tab_msg).performClick();
		Backend.waitUntil(() -> shown.findViewById(R.id.lv_msg_group) != null);
		return (ListView) shown.findViewById(R.id.lv_msg_group);
	}

	/** The main screen with the My tab open and my profile loaded. */
	protected static MainAct openMyTab() throws Exception {
		final MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		click(main, R.id.tv_tab_my);
		Backend.waitUntil(() -> main.findViewById(R.id.ll_user_content).isShown());
		return main;
	}

	protected int group(int creator, String name, boolean open) {
		return server.module(GroupApi.class).create(creator, name, name + " remark", open).get("id").getAsInt();
	}

	protected void invite(int groupId, User from, User to) {
		server.module(GroupApi.class).invite(groupId, from.getId(), to.getId());
	}

	protected boolean inGroup(User u, int groupId) {
		for (JsonElement g : server.module(GroupApi.class).groupsOf(u.getId())) {
			if (g.getAsJsonObject().get("id").getAsInt() == groupId) {
				return true;
			}
		}
		return false;
	}

	protected int service(int orgId, String name) {
		return server.module(ServiceApi.class).create(orgId, name, name + " remark").get("id").getAsInt();
	}

	/** The service writes to its subscriber. */
	protected void serviceWrites(int serviceId, User to, String content) {
		server.module(ServiceApi.class).reply(serviceId, to.getId(), content);
	}

	protected int activity(int creator, String title) {
		return server.module(SquareApi.class).addActivity(Server.OFFICIAL_ORG_ID, creator, title, title + " content", "Hall 1")
				.get("id").getAsInt();
	}

	protected int policy(int creator, String title) {
		return server.module(SquareApi.class).addPolicy(Server.OFFICIAL_ORG_ID, creator, title, title + " content", "555-0100")
				.get("id").getAsInt();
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

	/** A file the stand-in keeps (as files the app does not upload itself come): its {"file_name","type_data"}. */
	protected String storedFile(String name, String content) {
		Server.Upload upload = new Server.Upload();
		upload.fileName = name;
		upload.data = content.getBytes(StandardCharsets.UTF_8);
		return server.store(upload).toString();
	}

	/** How a stands to b on the stand-in: "unfollow", "havefollow" or "eachfollow". */
	protected String followState(int a, int b) {
		return server.module(FriendshipsApi.class).state(a, b);
	}

	/** The push client id u bound (UserApi/bindClient). */
	protected String clientId(User u) {
		return server.module(UserApi.class).clientIds.get(u.getId());
	}

	/** u's membership of the organisation: 1 joined, 0 waiting, -1 none. */
	protected int memberState(int orgId, User u) {
		return server.memberState(orgId, u.getId());
	}

	/** What the stand-in counts as new for u under key (NewMessageCount's keys). */
	protected int unread(User u, String key) {
		return server.unread(u.getId()).get(key).getAsInt();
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

	/** A JPEG picture of w x h pixels in the app's cache directory. */
	protected static File picture(String name, int w, int h) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** What the last screen started. */
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent of the screen the app started last, checked to be of that screen. */
	protected static Intent started(Class<? extends Activity> screen) {
		Intent next = started();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The screen the app started last, checked to be of that class, built and shown; its intent crosses
	 * a Parcel, as between two screens of a device, so the screens hold no object in common.
	 */
	protected static <T extends Activity> T next(Class<T> screen) {
		Parcel parcel = Parcel.obtain();
		started(screen).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	/** Hands the result screen `to` set back to `from`, which started it for a result. */
	protected static void reply(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		idle();
	}

	/** Answers the dialog shown last with its button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Lets the main looper run what is due. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row position of a list as the list shows it (its header counted), built by the list's adapter. */
	protected static View row(AdapterView<?> list, int position) {
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getAdapter().getView(position + headers, null, list);
	}

	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** For each row of the list, the text of the first of the views ids it shows. */
	protected static List<String> rowTexts(ListView list, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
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

	/** The list's load-more footer. */
	protected static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Pulls the list down past its header, as a user refreshes it. */
	protected static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 900},
				{MotionEvent.ACTION_UP, 900}}) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, 10 + e[1], 0));
		}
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

	/** The shown views with that id under root, in layout order. */
	protected static List<View> views(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getVisibility() == View.VISIBLE) {
			if (root.getId() == id) {
				found.add(root);
			}
			for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	protected static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		for (View v : views(root, id)) {
			texts.add(((TextView) v).getText().toString());
		}
		return texts;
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
