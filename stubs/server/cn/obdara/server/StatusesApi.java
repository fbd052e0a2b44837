// Part of the backend stand-in (see Server): weibo, their comments, likes, topics and mentions, an
// organisation's contacts, and what is new for the caller about them.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StatusesApi extends Server.Api {
	private static final Pattern TOPIC = Pattern.compile("#(.+?)#");

	/** Weibo in Weibo keys (has_like and favorited are the viewer's: see view), newest first. */
	final List<JsonObject> weibos = new ArrayList<JsonObject>();
	/** Comments in Comment keys without "weibo", plus "weibo_id" and "weibo_uid"; newest first. */
	final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** Per weibo id, the users who like it. */
	private final Map<Integer, Set<Integer>> likers = new HashMap<Integer, Set<Integer>>();

	StatusesApi(Server srv) {
		super(srv);
	}

	/** Stores a weibo of uid in orgId, counts it for uid and tells the users it @mentions. */
	JsonObject publish(int uid, int orgId, String content, int reltype, int relevancy, JsonArray typeData) {
		JsonObject u = srv.user(uid);
		JsonObject w = Server.obj("weibo_id", srv.nextId(), "uid", uid, "uname", u.get("uname"), "face", u.get("face"), "content",
				content, "ctime", Server.now(), "from", 0, "comment", 0, "transpond_count", 0, "like_num", 0, "company_id", orgId,
				"org_name", srv.org(orgId).get("short_name"), "reltype", reltype, "relevancy", relevancy, "transpond_id", 0,
				"type_data", typeData);
		weibos.add(0, w);
		add(u, "weibo_count", 1);
		for (JsonObject o : srv.users) {
			int id = o.get("id").getAsInt();
			if (content != null && id != uid && content.contains("@" + o.get("uname").getAsString()) && visible(w, id)) {
				srv.bump(id, "atme", 1);
			}
		}
		return w;
	}

	JsonObject weibo(int id) {
		return Server.find(weibos, "weibo_id", id);
	}

	/** The weibo as viewer reads it: current author name and face, organisation name, like and favourite state, the root nested. */
	JsonObject view(JsonObject weibo, int viewer) {
		JsonObject v = weibo.deepCopy(), u = srv.user(weibo.get("uid").getAsInt());
		int id = weibo.get("weibo_id").getAsInt();
		JsonObject root = weibo(weibo.get("transpond_id").getAsInt());
		v.add("uname", u.get("uname"));
		v.add("face", u.get("face"));
		v.add("org_name", srv.org(weibo.get("company_id").getAsInt()).get("short_name"));
		v.addProperty("has_like", likers(id).contains(viewer) ? 1 : 0);
		v.addProperty("favorited", srv.module(FavoritesApi.class).has(viewer, id) ? 1 : 0);
		v.add("transpond", root == null ? null : view(root, viewer));
		return v;
	}

	Object public_timeline(Server.Request r) {
		return views(page(orgWeibos(r.i("company_id")), "weibo_id", r), r.me);
	}

	/** One weibo per organisation of company_id, and for a group weibo (reltype 8) per group of relevancy; the result is the last. */
	Object publish(Server.Request r) {
		JsonArray typeData = srv.typeData(r.json("pic"), r.json("file"));
		if (r.s("addon_type_data") != null) {
			typeData.add(Server.obj("type", "sina", "value", r.json("addon_type_data")));
		}
		List<Integer> relevancies = r.ids("relevancy");
		if (relevancies.isEmpty()) {
			relevancies.add(0);
		}
		JsonObject w = null;
		for (int org : r.ids("company_id")) {
			for (int relevancy : relevancies) {
				w = publish(r.me, org, r.s("content"), r.i("reltype"), relevancy, typeData.deepCopy());
				w.addProperty("from", r.i("from"));
			}
		}
		return view(w, r.me);
	}

	Object publish_sync(Server.Request r) {
		return publish(r);
	}

	Object show(Server.Request r) {
		return view(existing(r.i("id")), r.me);
	}

	/** The like count after the caller's like. */
	Object weibo_like(Server.Request r) {
		JsonObject w = existing(r.i("id"));
		if (likers(r.i("id")).add(r.me)) {
			add(w, "like_num", 1);
			if (w.get("uid").getAsInt() != r.me) {
				srv.bump(w.get("uid").getAsInt(), "like", 1);
			}
		}
		return w.get("like_num").getAsInt();
	}

	Object weibo_unlike(Server.Request r) {
		JsonObject w = existing(r.i("id"));
		if (likers(r.i("id")).remove(r.me)) {
			add(w, "like_num", -1);
		}
		return w.get("like_num").getAsInt();
	}

	Object destroy(Server.Request r) {
		JsonObject w = existing(r.i("id"));
		if (w.get("uid").getAsInt() != r.me) {
			throw new Server.Fail("00101", "not your weibo");
		}
		weibos.remove(w);
		add(srv.user(r.me), "weibo_count", -1);
		return true;
	}

	/** One department named after the organisation, its joined members the employees. */
	Object getContacts(Server.Request r) {
		JsonObject org = srv.org(r.i("company_id"));
		int id = org.get("id").getAsInt();
		JsonArray employees = new JsonArray();
		for (JsonObject m : srv.members) {
			if (m.get("org").getAsInt() == id && m.get("state").getAsInt() == 1) {
				JsonObject u = srv.user(m.get("uid").getAsInt());
				employees.add(Server.obj("id", u.get("id"), "username", u.get("uname"), "email", u.get("email"), "sex", u.get("sex"),
						"py", u.get("py"), "mobile", u.get("mobile"), "face", u.get("face"), "company_id", id,
						"dept_id", id, "dept_name", org.get("name")));
			}
		}
		JsonArray departments = new JsonArray();
		departments.add(Server.obj("id", id, "name", org.get("name"), "parent_id", 0));
		return Server.obj("departments", departments, "employees", employees);
	}

	Object upload(Server.Request r) {
		return srv.store(r.upload("pic"));
	}

	/** The #topics# in the organisation's weibo, newest first, numbered from 1. */
	Object topics(Server.Request r) {
		List<String> names = new ArrayList<String>();
		for (JsonObject w : orgWeibos(r.i("company_id"))) {
			Matcher m = TOPIC.matcher(content(w));
			while (m.find()) {
				if (!names.contains(m.group()) && (r.i("count") <= 0 || names.size() < r.i("count"))) {
					names.add(m.group());
				}
			}
		}
		JsonArray a = new JsonArray();
		for (String name : names) {
			a.add(Server.obj("id", a.size() + 1, "name", name));
		}
		return a;
	}

	Object comments(Server.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			if (c.get("weibo_id").getAsInt() == r.i("id")) {
				list.add(c);
			}
		}
		return commentViews(page(list, "comment_id", r), r.me);
	}

	/** Comments the weibo (transpond 1: and reposts its root with the same text); the result is the comment. */
	Object comment(Server.Request r) {
		JsonObject w = existing(r.i("weibo_id"));
		JsonObject c = addComment(r.me, w, r.s("comment_content"), r.i("reply_comment_id"));
		if (r.i("transpond") == 1) {
			int root = w.get("transpond_id").getAsInt();
			repost(r, r.s("comment_content"), root != 0 ? root : w.get("weibo_id").getAsInt());
		}
		return commentView(c, r.me);
	}

	/** The weibo's comment count after removing the caller's comment. */
	Object commentDestroy(Server.Request r) {
		JsonObject c = Server.find(comments, "comment_id", r.i("id"));
		if (c == null || c.get("uid").getAsInt() != r.me) {
			throw new Server.Fail("00101", "not your comment");
		}
		comments.remove(c);
		JsonObject w = weibo(c.get("weibo_id").getAsInt());
		if (w == null) {
			return 0;
		}
		add(w, "comment", -1);
		return w.get("comment").getAsInt();
	}

	/** Reposts transpond_id (the root), also commenting it with reply_data; the result is the new weibo's id. */
	Object repost(Server.Request r) {
		JsonObject w = repost(r, r.s("content"), r.i("transpond_id"));
		if (r.i("reply_data") != 0) {
			addComment(r.me, existing(r.i("reply_data")), r.s("content"), 0);
		}
		return w.get("weibo_id").getAsInt();
	}

	Object user_timeline(Server.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : orgWeibos(r.i("company_id"))) {
			if (w.get("uid").getAsInt() == r.i("user_id")) {
				list.add(w);
			}
		}
		return views(page(list, "weibo_id", r), r.me);
	}

	Object search(Server.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : orgWeibos(r.i("company_id"))) {
			if (r.s("key") == null || content(w).contains(r.s("key"))) {
				list.add(w);
			}
		}
		return views(page(list, "weibo_id", r), r.me);
	}

	Object downloadFile(Server.Request r) {
		byte[] data = r.s("id") == null ? null : srv.files.get(r.s("id"));
		if (data == null) {
			throw new Server.Fail("09999", "no such file");
		}
		return new Server.Download(data);
	}

	/** Weibo the caller can see that @mention it; the first page marks them read. */
	Object mentions(Server.Request r) {
		String at = "@" + srv.user(r.me).get("uname").getAsString();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : weibos) {
			if (content(w).contains(at) && visible(w, r.me)) {
				list.add(w);
			}
		}
		read(r, "atme");
		return views(page(list, "weibo_id", r), r.me);
	}

	/** The caller's weibo that others like. */
	Object notify_like(Server.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : weibos) {
			Set<Integer> who = likers(w.get("weibo_id").getAsInt());
			if (w.get("uid").getAsInt() == r.me && who.size() > (who.contains(r.me) ? 1 : 0)) {
				list.add(w);
			}
		}
		read(r, "like");
		return views(page(list, "weibo_id", r), r.me);
	}

	/** Comments on the caller's app items, the type as reltype (app type + 8), each with its item ({"type_data":[]} once deleted). */
	Object comments_receive_global(Server.Request r) {
		SquareApi square = srv.module(SquareApi.class);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : square.appComments) {
			if (c.get("appuid").getAsInt() == r.me) {
				list.add(c);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : page(list, "id", r)) {
			JsonObject item = square.appItem(c.get("type").getAsInt(), c.get("appid").getAsInt());
			JsonObject comment = c.deepCopy();
			comment.addProperty("type", c.get("type").getAsInt() + 8);
			a.add(Server.obj("comment", comment, "app", item != null ? item : Server.obj("type_data", new JsonArray())));
		}
		read(r, "app_comment");
		return a;
	}

	/** Comments by others on the caller's weibo. */
	Object comments_receive_weibo(Server.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			if (c.get("weibo_uid").getAsInt() == r.me && c.get("uid").getAsInt() != r.me) {
				list.add(c);
			}
		}
		read(r, "weibo_comment");
		return commentViews(page(list, "comment_id", r), r.me);
	}

	/**
	 * The caller's notices. Reading them clears the group and follow notice counts, as the app
	 * does; invitations and applications count until they are answered (GroupApi, OrganizationApi).
	 */
	Object notify_notice(Server.Request r) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject n : srv.notices) {
			if (n.get("mIncepterId").getAsInt() == r.me) {
				mine.add(n);
			}
		}
		srv.clear(r.me, "common_group_msg");
		srv.clear(r.me, "follow_msg");
		return mine;
	}

	private JsonObject existing(int id) {
		JsonObject w = weibo(id);
		if (w == null) {
			throw new Server.Fail("09999", "no such weibo");
		}
		return w;
	}

	private JsonObject repost(Server.Request r, String content, int rootId) {
		JsonObject root = existing(rootId);
		JsonObject w = publish(r.me, r.i("company_id"), content, 0, 0, new JsonArray());
		w.addProperty("from", r.i("from"));
		w.addProperty("transpond_id", rootId);
		add(root, "transpond_count", 1);
		return w;
	}

	private JsonObject addComment(int uid, JsonObject w, String content, int replyCommentId) {
		int author = w.get("uid").getAsInt();
		JsonObject c = Server.obj("comment_id", srv.nextId(), "uid", uid, "content", content, "ctime", Server.now(),
				"reply_comment_id", replyCommentId, "weibo_id", w.get("weibo_id"), "weibo_uid", author);
		comments.add(0, c);
		add(w, "comment", 1);
		if (author != uid) {
			srv.bump(author, "weibo_comment", 1);
		}
		return c;
	}

	/** The comment as the app reads it: author name and face, and the weibo (null once deleted). */
	private JsonObject commentView(JsonObject c, int viewer) {
		JsonObject v = c.deepCopy(), u = srv.user(c.get("uid").getAsInt());
		JsonObject w = weibo(c.get("weibo_id").getAsInt());
		v.add("uname", u.get("uname"));
		v.add("face", u.get("face"));
		v.add("weibo", w == null ? null : view(w, viewer));
		v.remove("weibo_id");
		v.remove("weibo_uid");
		return v;
	}

	private JsonArray commentViews(List<JsonObject> list, int viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject c : list) {
			a.add(commentView(c, viewer));
		}
		return a;
	}

	private JsonArray views(List<JsonObject> list, int viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject w : list) {
			a.add(view(w, viewer));
		}
		return a;
	}

	/** The weibo of the organisation's timeline: group weibo (reltype 8) belong to their groups. */
	private List<JsonObject> orgWeibos(int orgId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject w : weibos) {
			if (w.get("company_id").getAsInt() == orgId && w.get("reltype").getAsInt() != 8) {
				list.add(w);
			}
		}
		return list;
	}

	/** A weibo of an organisation uid has joined, and for a group weibo of a group uid belongs to. */
	boolean visible(JsonObject w, int uid) {
		if (srv.memberState(w.get("company_id").getAsInt(), uid) != 1) {
			return false;
		}
		if (w.get("reltype").getAsInt() != 8) {
			return true;
		}
		for (JsonElement g : srv.module(GroupApi.class).groupsOf(uid)) {
			if (g.getAsJsonObject().get("id").getAsInt() == w.get("relevancy").getAsInt()) {
				return true;
			}
		}
		return false;
	}

	/** A page of max_id and count (20 when not sent: public_timeline and comments page without it). */
	private static List<JsonObject> page(List<JsonObject> list, String idKey, Server.Request r) {
		return Server.page(list, idKey, r.i("max_id"), r.i("count") > 0 ? r.i("count") : 20);
	}

	/** The first page of a list of news marks that news read. */
	private void read(Server.Request r, String key) {
		if (r.i("max_id") <= 0) {
			srv.clear(r.me, key);
		}
	}

	private Set<Integer> likers(int weiboId) {
		Set<Integer> s = likers.get(weiboId);
		if (s == null) {
			s = new HashSet<Integer>();
			likers.put(weiboId, s);
		}
		return s;
	}

	private static String content(JsonObject w) {
		return w.get("content").isJsonNull() ? "" : w.get("content").getAsString();
	}

	static void add(JsonObject o, String key, int n) {
		o.addProperty(key, o.get(key).getAsInt() + n);
	}
}
