/*
 * Base class for Robolectric UI tests that run the app against an in-process server, started fresh
 * before each test and stopped after it. Setup helpers either drive the app's business classes
 * while switching the logged-in account, or write straight into server modules for things the app
 * cannot create. A helper that logs in as someone else logs the original user back in afterwards,
 * because logIn replaces the session's current user. Screen helpers build activities with
 * Robolectric and pass intents through a Parcel. They let the main looper and background tasks run
 * through idle and Backend.waitUntil, and find or click views by id or text. The single MainAct
 * controller held in main is shared by main, mainAct, startMain, messageTab and closeApp.
 */
package cn.obdara.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.ContactSqlHelper;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.Comment;
import cn.obdara.model.Group;
import cn.obdara.model.NewMessageCount;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.find.AppCommentAct;
import cn.obdara.ui.find.GroupMessageAct;
import cn.obdara.ui.model.ImageInFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the jobs' tests: a fresh stand-in and no stored user; what the app never creates (groups,
 * services, activities, policies, an organisation's apps) is made through the stand-in's own methods;
 * the screens are followed as a user taps through them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Scene {
	/**
	 * Replaced in startServer and stopped in stopServer, so module state never carries from one
	 * test to the next; every server helper below reads or writes this instance.
	 */
	protected Server server;
	protected Application app;
	/** Wang and Li, set by inAcme. */
	protected User wang, li;
	/** The organisation Acme: inAcme's, or the one a test makes. */
	protected int acme;
	/**
	 * Controller of the main screen opened through main(Intent); null when none is open, which
	 * closeApp relies on to skip teardown.
	 */
	private ActivityController<MainAct> main;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The stored login is cleared before the server starts, so each test begins with nobody
		// logged in unless it signs up or logs in itself.
		UserSqlHelper.getInstance(app).clearUser();
		server = Backend.start();
	}

	@After
	public void stopServer() {
		// The main screen is torn down first, while the server is still running, so anything the
		// screen does while pausing or being destroyed still has a server to reach.
		closeApp();
		server.stop();
	}

	/** Wang and Li in the organisation "Acme", made by Wang (Li logged in last), the app's counts at nothing. */
	protected void inAcme() throws Exception {
		inAcme(false);
	}

	/**
	 * Wang (13800000001) and Li (13800000002) in the organisation "Acme", made by Li if byLi, else by
	 * Wang, and joined by the other, who is logged in last; the app's counts at nothing, no timeline or
	 * contacts of theirs cached.
	 */
	protected void inAcme(boolean byLi) throws Exception {
		// The app's counts are static: they start at nothing, as in a new process.
		MainAct.getNewMessageCount().update(new NewMessageCount());
		// The founder creates the organisation and the member joins it; with byLi false the
		// founder is Wang on the first number and the member Li on the second, and byLi swaps both
		// the names and the numbers.
		String founder = byLi ? "Li" : "Wang", member = byLi ? "Wang" : "Li";
		Backend.signUp(byLi ? "13800000002" : "13800000001", founder, "secret");
		// The guide flag is set before any screen opens, so the splash goes to the main screen
		// rather than the guide.
		AppLocalCache.setGuideReaded(true);
		// The last argument false gives an organisation that takes members without approval
		// (AccountJobsTest contrasts it with true); its id is read as the default organisation of
		// the returned user.
		acme = OrganizationBiz.createOrganization("Acme Ltd", "Acme", founder, false).getDefaultOrgId();
		Backend.signUp(byLi ? "13800000001" : "13800000002", member, "secret");
		OrganizationBiz.joinOrganization(acme, member);
		// Each account is logged in in turn and the weibo cache is cleared right after, so neither
		// starts with timeline rows from an earlier test; the returned users fill the wang and li
		// fields.
		wang = asWang();
		WeiboSqlHelper.getInstance(app).clearWeibo();
		li = asLi();
		WeiboSqlHelper.getInstance(app).clearWeibo();
		// After the steps above Li is logged in; when Li is the founder, Wang is logged in again
		// so that the member is always the one logged in last.
		if (byLi) {
			asWang();
		}
		// The contacts cache is a singleton shared across tests, so both users' Acme contacts are
		// emptied here.
		noContactsCached(wang, acme);
		noContactsCached(li, acme);
	}

	protected static User asWang() throws Exception {
		// Every account in these scenes uses the password secret; logIn returns the user and makes
		// it the session's current user, the one later business calls act as.
		return Backend.logIn("13800000001", "secret");
	}

	protected static User asLi() throws Exception {
		return Backend.logIn("13800000002", "secret");
	}

	/** Li posts these in his current organisation; whoever was logged in is again after. */
	protected static void liPosts(String... texts) throws Exception {
		// The current user is captured before switching to Li so they can be logged back in; this
		// needs someone logged in whose password is also secret.
		User me = Backend.session().getCurrentUser();
		asLi();
		for (String text : texts) {
			// The second argument is an empty JSON array string, so no entries are attached to any
			// of these posts.
			WeiboBiz.publishWeibo(text, "[]");
		}
		Backend.logIn(me.getPhoneNumber(), "secret");
	}

	/** The logged-in user comments on the weibo. */
	protected static Comment comment(Weibo weibo, String text) throws Exception {
		Comment c = new Comment();
		c.setWeibo(weibo);
		c.setContent(text);
		c.setType(Comment.CommentType.COMMENT_ONLY);
		return WeiboBiz.comment(c);
	}

	/** The contacts cache, a singleton that outlives a test's application, holds none of orgId's for u. */
	protected static void noContactsCached(User u, int orgId) {
		// An empty list is written through updateContactsCache for this user and organisation,
		// leaving the cache with nothing for that pair.
		ContactSqlHelper.getInstance(RuntimeEnvironment.getApplication()).updateContactsCache(new ArrayList<OrgStructNode>(), u.getId(), orgId);
	}

	/** The app's main screen, as the logged-in user reaches it from the start. */
	protected MainAct main(Intent intent) {
		// setup takes the screen through create, start and resume, so the returned screen is
		// already shown; the controller is kept so closeApp can pause, stop and destroy it later.
		main = Robolectric.buildActivity(MainAct.class, intent).setup();
		return main.get();
	}

	/**
	 * Only usable after main or startMain; with no main screen open, main is null and this throws
	 * NullPointerException.
	 */
	protected MainAct mainAct() {
		return main.get();
	}

	/** The main screen (a new one, the last closed) with its home list loaded. */
	protected ListView startMain() throws Exception {
		// Any earlier main screen is closed first, so the new one loads its home list from
		// scratch.
		closeApp();
		final ListView list = (ListView) main(null).findViewById(R.id.lv_home);
		// The wait is on the adapter's raw count exceeding two; that count includes header and
		// footer views, which rows subtracts.
		Backend.waitUntil(() -> list.getCount() > 2);
		return list;
	}

	/** The device is connected, by Wi-Fi. */
	protected void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connectivity shadow reports a connected Wi-Fi network as active, so any connectivity
		// check in the app sees a network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The main screen closed, as when the user leaves the app. */
	protected void closeApp() {
		// Does nothing when no main screen is open, so stopServer can always call it; main is set
		// to null so that a second call also does nothing.
		if (main != null) {
			main.pause().stop().destroy();
			main = null;
		}
	}

	/** The message tab of the main screen (started if it is not), opened by its tab as a user does. */
	protected ListView messageTab() throws Exception {
		// Reuses the open main screen if there is one, otherwise opens one and stores it in main.
		final MainAct shown = main != null ? mainAct() : main(null);
		click(shown, R.id.tv_tab_msg);
		// The message list is waited for instead of read at once, because it only appears once the
		// tab's content exists.
		Backend.waitUntil(() -> shown.findViewById(R.id.lv_msg_group) != null);
		return (ListView) shown.findViewById(R.id.lv_msg_group);
	}

	/** The main screen with the My tab open and my profile loaded. */
	protected static MainAct openMyTab() throws Exception {
		// Unlike messageTab, this builds its own screen with open and does not store it in main,
		// so closeApp never tears it down.
		final MainAct main = open(MainAct.class, null);
		click(main, R.id.tv_tab_my);
		Backend.waitUntil(() -> main.findViewById(R.id.ll_user_content).isShown());
		return main;
	}

	protected int group(int creator, String name, boolean open) {
		// Created directly in the GroupApi module, not through the app; the remark is the name
		// plus " remark", so group(1, "Run", true) gives the remark "Run remark", and the new id
		// is read from the id field of the returned object.
		return server.module(GroupApi.class).create(creator, name, name + " remark", open).get("id").getAsInt();
	}

	protected void invite(int groupId, User from, User to) {
		server.module(GroupApi.class).invite(groupId, from.getId(), to.getId());
	}

	protected boolean inGroup(User u, int groupId) {
		// Scans the groups the module lists for the user and compares each entry's id field with
		// groupId; a user in no group gives false.
		for (JsonElement g : server.module(GroupApi.class).groupsOf(u.getId())) {
			if (g.getAsJsonObject().get("id").getAsInt() == groupId) {
				return true;
			}
		}
		return false;
	}

	protected int service(int orgId, String name) {
		// Made in the ServiceApi module with the remark built the same way as in group; the id
		// field of the result is returned.
		return server.module(ServiceApi.class).create(orgId, name, name + " remark").get("id").getAsInt();
	}

	/** The service writes to its subscriber. */
	protected void serviceWrites(int serviceId, User to, String content) {
		server.module(ServiceApi.class).reply(serviceId, to.getId(), content);
	}

	protected int activity(int creator, String title) {
		// Activities and policies are added under the server's official organisation, not the
		// test's organisation, with the content set to the title plus " content".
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
		// The apk bytes go into the server's file map under one fixed path, so the app's download
		// must request exactly that path to receive them.
		server.files.put("3g.qq.com/StartCity.apk", apk);
	}

	/** The organisation offers an app whose page is entry. */
	protected void orgApp(int orgId, String name, String entry) {
		server.module(AppApi.class).add(orgId, name, entry);
	}

	/** What the stand-in holds for the user under key. */
	protected String stored(int uid, String key) {
		// A JSON null under key becomes a Java null; a key missing altogether makes get return
		// null, and the isJsonNull call then throws.
		return server.user(uid).get(key).isJsonNull() ? null : server.user(uid).get(key).getAsString();
	}

	/**
	 * A file the stand-in keeps (as files the app does not upload itself come): its {"file_name","type_data"},
	 * an entry for a weibo's "file" array.
	 */
	protected String storedFile(String name, String content) {
		Server.Upload upload = new Server.Upload();
		upload.fileName = name;
		// The content is stored as its UTF-8 bytes; the JsonElement the server returns is turned
		// into text so it can be placed into a weibo's file array.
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

	/** The time the stand-in holds for the conversation listId: that of its last letter. */
	protected int conversationTime(int listId) {
		// Server.find picks the conversation whose list_id equals listId, and its mtime is read as
		// an int.
		return Server.find(server.module(MessageApi.class).lists, "list_id", listId).get("mtime").getAsInt();
	}

	/** What the stand-in counts as new for u under key (NewMessageCount's keys). */
	protected int unread(User u, String key) {
		return server.unread(u.getId()).get(key).getAsInt();
	}

	/** The user now logged in (phone) applies to the group and its creator (creatorPhone) takes it in. */
	protected static void join(int groupId, String phone, String creatorPhone) throws Exception {
		// The empty string is the application message; the applicant's id is read before the
		// creator logs in and approves it, and then the applicant logs back in, both with the
		// password secret.
		GroupBiz.apply(groupId, "");
		int uid = Backend.session().getCurrentUser().getId();
		Backend.logIn(creatorPhone, "secret");
		GroupBiz.agreeApplication(groupId, uid);
		Backend.logIn(phone, "secret");
	}

	/** The user now logged in (phone) joins the group (see join) and opens its feed. */
	protected static GroupMessageAct feed(int groupId, String phone, String creatorPhone) throws Exception {
		join(groupId, phone, creatorPhone);
		// The first group the server lists for the user is taken to be the one just joined, which
		// holds only when the user belongs to no other group.
		Group group = (Group) GroupBiz.retrieveGroups(Backend.session().getCurrentUser().getId(), false, 0).get(0);
		// The group object travels to the feed screen in the intent under
		// GroupMessageAct.GROUP_BUNDLE_KEY.
		GroupMessageAct feed = Robolectric.buildActivity(GroupMessageAct.class,
				new Intent().putExtra(GroupMessageAct.GROUP_BUNDLE_KEY, group)).setup().get();
		AdapterView<?> list = (AdapterView<?>) feed.findViewById(R.id.lv_group_message_home);
		// As in startMain, the feed counts as loaded once its adapter reports more than two items.
		Backend.waitUntil(() -> list.getAdapter().getCount() > 2);
		return feed;
	}

	/** A JPEG picture of w x h pixels in the app's cache directory. */
	protected static File picture(String name, int w, int h) throws Exception {
		return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), w, h);
	}

	/** A JPEG picture of w x h pixels written to file, its folders made. */
	protected static File picture(File file, int w, int h) throws Exception {
		// Missing folders are made first; getParentFile is null for a bare file name, so file must
		// name a parent directory.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank ARGB bitmap of the given size is compressed to JPEG at quality 90, so picture(f,
		// 40, 30) writes a 40 by 30 image.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Answers the app's image list, which screen started last, with one new 40 x 30 picture. */
	protected static void pickOnePicture(Activity screen) throws Exception {
		ArrayList<ImageInFolder> picked = new ArrayList<ImageInFolder>();
		picked.add(new ImageInFolder(picture("p.jpg", 40, 30).getPath()));
		// The selection is delivered in reply to the intent the app last started, with 83921 as
		// the result code and the chosen list under selected_image_list; started() consumes that
		// intent, so it cannot be read again afterwards.
		shadowOf(screen).receiveResult(started(), 83921,
				new Intent().putParcelableArrayListExtra("selected_image_list", picked));
	}

	/** What the last screen started. */
	protected static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken once; it returns null when nothing was started, as the login tests assert.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets the app's tasks run until it has started a screen. */
	protected static void untilStarted() throws Exception {
		// peek leaves the intent in place, so started can still take it after the wait.
		Backend.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** The intent of the screen the app started last, checked to be of that screen. */
	protected static Intent started(Class<? extends Activity> screen) {
		Intent next = started();
		// Fails the test, naming both classes, when the last started screen is a different one; a
		// null intent throws NullPointerException instead.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The screen the app started last, checked to be of that class, built and shown; its intent crosses
	 * a Parcel, as between two screens of a device, so the screens hold no object in common.
	 */
	protected static <T extends Activity> T next(Class<T> screen) {
		return open(screen, parcelled(started(screen)));
	}

	/** The screen built and shown with that intent. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent as another screen receives it: through a Parcel, as on a device. */
	protected static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel is rewound before reading; without this, createFromParcel would start reading
		// at the end of what was written. recycle returns the parcel once the copy is made.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Hands the result the finished screen `to` set back to `from`, which started it for a result, through a Parcel. */
	protected static void reply(Activity from, Activity to) {
		// The result is only read once the screen has finished; a null result intent is passed on
		// as null rather than parcelled, and idle then lets from handle the result.
		assertTrue(to.isFinishing());
		Intent result = shadowOf(to).getResultIntent();
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), result == null ? null : parcelled(result));
		idle();
	}

	/** On the comment screen just started from `from`, sends text; the screen closes and hands its result back. */
	protected static void sendComment(Activity from, String text) throws Exception {
		AppCommentAct comment = next(AppCommentAct.class);
		type(comment, R.id.edt_comment_content, text);
		click(comment, R.id.btn_comment_send);
		// Sending runs in the background, so the test waits for the comment screen to finish
		// before handing its result back.
		Backend.waitUntil(() -> comment.isFinishing());
		reply(from, comment);
	}

	/** Answers the dialog shown last with its button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
	protected static void answer(int button) {
		// Clicking the button runs its listener; idle then runs whatever that listener posted to
		// the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Picks item of the list dialog shown last. */
	protected static void pick(int item) {
		// Unlike answer, this does not run the main looper afterwards.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Lets the main looper run what is due. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row position of a list as the list shows it (its header counted), built by the list's adapter. */
	protected static View row(AdapterView<?> list, int position) {
		// Header views shift adapter positions, so with one header, row 0 is adapter position 1;
		// adapter views other than ListView are treated as having no headers.
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		// A null convertView makes the adapter build a fresh row, not the one on screen, so the
		// returned view has not been laid out.
		return list.getAdapter().getView(position + headers, null, list);
	}

	/** Row position of the list (its header counted) as laid out on a 480 x 800 screen, the list scrolled to it. */
	protected static View laidOutRow(ListView list, int position) {
		// The list is scrolled to the row, measured and laid out at 480 by 800 so its children
		// exist. The child index is the adapter position minus the first visible position: row 5
		// with one header and first visible position 6 is child 0.
		list.setSelection(position + list.getHeaderViewsCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	protected static int rows(ListView list) {
		// Counts data rows only: ten adapter items with one header and one footer give 8.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** For each row of the list, the text of the first of the views ids it shows. */
	protected static List<String> rowTexts(ListView list, int... ids) {
		List<String> texts = new ArrayList<String>();
		// For each id in turn, the view is walked up towards the row while every step is visible.
		// Only when the walk reaches the row itself is that id's text taken, and the remaining ids
		// are skipped. A row showing none of the ids adds nothing, so the result can be shorter
		// than rows(list).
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
		// Taken as the adapter's last item, which is the footer only when the list has one.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Pulls the list down past its header in steps (scrolling it to its top first), as a user refreshes it. */
	protected static void pull(View list) {
		// Every event has the same time: the pointer goes down at y 10, moves in steps of 50 from
		// 60 to 460, and lifts at 460, a 450-pixel drag at x 100.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** Clicks the row of the list whose text is text. */
	protected static void clickText(View list, String text) {
		// Only direct TextView children are compared, not views nested inside them; when no row
		// matches, the test fails with the text in the message.
		ViewGroup rows = (ViewGroup) list;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof TextView && text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The view on the screen showing exactly that text, or null. */
	protected static View withText(Activity screen, String text) {
		return withText(screen.getWindow().getDecorView(), text);
	}

	/** The view under root showing exactly that text, or null. */
	protected static View withText(View root, String text) {
		// Depth first, with the root checked before its children, so the first match in layout
		// order wins; visibility is not checked, so a hidden view can be returned.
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
		// An invisible or gone view is skipped together with everything under it.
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
			// Every shown view with the id must be a TextView, or the cast throws.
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
		// performClick runs the listener at once but does not run the main looper;
		// AccountJobsTest's tap adds that step.
		a.findViewById(id).performClick();
	}
}
