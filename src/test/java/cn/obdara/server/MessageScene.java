package cn.obdara.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.ContactSqlHelper;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.model.NewMessageCount;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.User;
import cn.obdara.ui.MainAct;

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

/**
 * Base of the message jobs' tests: a fresh stand-in, Wang and Li in the organisation "Acme"
 * (Li logged in last), and the screens followed as a user taps through them.
 */
public abstract class MessageScene {
	protected Server server;
	protected User wang;
	protected User li;
	protected int acme;
	private ActivityController<?> main;

	@Before
	public void startServer() throws Exception {
		UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).clearUser();
		// The app's counts are static: they start at nothing, as in a new process.
		MainAct.getNewMessageCount().update(new NewMessageCount());
		server = Backend.start();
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

	/** The contacts cache, a singleton that outlives a test's application, holds none of orgId's for u. */
	protected static void noContactsCached(User u, int orgId) {
		ContactSqlHelper.getInstance(RuntimeEnvironment.getApplication()).updateContactsCache(new ArrayList<OrgStructNode>(), u.getId(), orgId);
	}

	@After
	public void stopServer() {
		closeApp();
		server.stop();
	}

	/** The main screen closed, as when the user leaves the app. */
	protected void closeApp() {
		if (main != null) {
			main.pause().stop().destroy();
			main = null;
		}
	}

	protected static void asWang() throws Exception {
		Backend.logIn("13800000001", "secret");
	}

	protected static void asLi() throws Exception {
		Backend.logIn("13800000002", "secret");
	}

	/** The app's main screen, as the logged-in user reaches it from the start. */
	protected MainAct main(Intent intent) {
		main = Robolectric.buildActivity(MainAct.class, intent).setup();
		return (MainAct) main.get();
	}

	/** The message tab of the main screen (started if it is not), opened by its tab as a user does. */
	protected ListView messageTab() throws Exception {
		final MainAct shown = main != null ? (MainAct) main.get() : main(null);
		shown.findViewById(R.id.tv_tab_msg).performClick();
		Backend.waitUntil(() -> shown.findViewById(R.id.lv_msg_group) != null);
		return (ListView) shown.findViewById(R.id.lv_msg_group);
	}

	protected int group(User creator, String name, boolean open) {
		return server.module(GroupApi.class).create(creator.getId(), name, name + " remark", open).get("id").getAsInt();
	}

	protected void invite(int groupId, User from, User to) {
		server.module(GroupApi.class).invite(groupId, from.getId(), to.getId());
	}

	/** A file the stand-in keeps (as files the app does not upload itself come): its {"file_name","type_data"}. */
	protected String stored(String name, String content) {
		Server.Upload upload = new Server.Upload();
		upload.fileName = name;
		upload.data = content.getBytes(StandardCharsets.UTF_8);
		return server.store(upload).toString();
	}

	protected int service(int orgId, String name) {
		return server.module(ServiceApi.class).create(orgId, name, name + " remark").get("id").getAsInt();
	}

	/** The service writes to its subscriber. */
	protected void serviceWrites(int serviceId, User to, String content) {
		server.module(ServiceApi.class).reply(serviceId, to.getId(), content);
	}

	/** The push client id u bound (UserApi/bindClient). */
	protected String clientId(User u) {
		return server.module(UserApi.class).clientIds.get(u.getId());
	}

	protected boolean inGroup(User u, int groupId) {
		for (JsonElement g : server.module(GroupApi.class).groupsOf(u.getId())) {
			if (g.getAsJsonObject().get("id").getAsInt() == groupId) {
				return true;
			}
		}
		return false;
	}

	/** u's membership of the organisation: 1 joined, 0 waiting, -1 none. */
	protected int memberState(int orgId, User u) {
		return server.memberState(orgId, u.getId());
	}

	/**
	 * The screen the app started last, built and shown; its intent crosses a Parcel, as between
	 * two screens of a device, so the screens hold no object in common.
	 */
	protected static <T extends Activity> T next(Class<T> cls) {
		Parcel parcel = Parcel.obtain();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	/** What the stand-in counts as new for u under key (NewMessageCount's keys). */
	protected int unread(User u, String key) {
		return server.unread(u.getId()).get(key).getAsInt();
	}

	/** Row position of a list as its adapter builds it (the list's header not counted). */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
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

	/** The list's load-more footer. */
	protected static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static File picture(String name) throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return pic;
	}
}
