// Part of the backend stand-in (see Server): groups of the official organisation, their members,
// applications and invitations, and the weibo posted in them (reltype 8, relevancy the group id).
// The app creates no groups: create(..) makes them for tests and the start.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GroupApi extends Server.Api {
	/** {"id","name","logo","remark","creator","open"}, newest first. */
	final List<JsonObject> groups = new ArrayList<JsonObject>();
	/** {"group","uid","state"}: state 1 joined, 0 applied. */
	final List<JsonObject> members = new ArrayList<JsonObject>();

	GroupApi(Server srv) {
		super(srv);
	}

	/** A group whose first member is its creator; applying to a private (not open) group fails. */
	JsonObject create(int creatorUid, String name, String remark, boolean open) {
		JsonObject g = Server.obj("id", srv.nextId(), "name", name, "logo", null, "remark", remark, "creator", creatorUid, "open", open);
		groups.add(0, g);
		members.add(Server.obj("group", g.get("id").getAsInt(), "uid", creatorUid, "state", 1));
		return view(g, creatorUid);
	}

	/** from invites to to join the group: a notice to accept with AgreeInvite. */
	void invite(int groupId, int from, int to) {
		srv.notice(to, 11, from, Server.OFFICIAL_ORG_ID, groupId, srv.user(from).get("uname").getAsString() + " invites you to join "
				+ group(groupId).get("name").getAsString(), "group_invite");
	}

	/** The groups uid has joined, as uid sees them. */
	JsonArray groupsOf(int uid) {
		return views(mine(uid), uid);
	}

	/** The Find hub's groups: at most four as uid sees them, its own first, then others (four show "more"). */
	JsonArray hubOf(int uid) {
		List<JsonObject> list = mine(uid);
		for (JsonObject g : groups) {
			if (!list.contains(g)) {
				list.add(g);
			}
		}
		return views(list.subList(0, Math.min(4, list.size())), uid);
	}

	Object ReadGroupList(Server.Request r) {
		return views(Server.page(r.i("all") == 1 ? groups : mine(r.i("user_id")), "id", r.i("max_id"), r.i("count")), r.me);
	}

	Object AddApply(Server.Request r) {
		JsonObject g = group(r.i("group_id"));
		if (!g.get("open").getAsBoolean()) {
			throw new Server.Fail("09999", "this group is private: it takes no applications");
		}
		if (state(g.get("id").getAsInt(), r.me) == -1) {
			members.add(Server.obj("group", g.get("id").getAsInt(), "uid", r.me, "state", 0));
			srv.notice(g.get("creator").getAsInt(), 9, r.me, Server.OFFICIAL_ORG_ID, g.get("id").getAsInt(),
					srv.user(r.me).get("uname").getAsString() + " asks to join " + g.get("name").getAsString(), "group_apply");
		}
		return true;
	}

	Object AgreeApply(Server.Request r) {
		membership(r.i("group_id"), r.i("user_id")).addProperty("state", 1);
		dropApplyNotice(r);
		return true;
	}

	Object IgnoreApply(Server.Request r) {
		members.remove(membership(r.i("group_id"), r.i("user_id")));
		dropApplyNotice(r);
		return true;
	}

	/** Members as GroupMember, highest uid first; all="true" gives every one, else a page by uid. */
	Object GetGroupMembers(Server.Request r) {
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject m : members) {
			if (m.get("group").getAsInt() == r.i("group_id") && m.get("state").getAsInt() == 1) {
				JsonObject u = srv.user(m.get("uid").getAsInt());
				users.add(Server.obj("uid", u.get("id"), "uname", u.get("uname"), "face", u.get("face"), "py", u.get("py"), "sex", u.get("sex")));
			}
		}
		users.sort((a, b) -> b.get("uid").getAsInt() - a.get("uid").getAsInt());
		return "true".equals(r.s("all")) ? users : Server.page(users, "uid", r.i("max_id"), r.i("count"));
	}

	Object GetGroupWeibo(Server.Request r) {
		return weiboViews(groupWeibos(r.i("group_id"), null), r);
	}

	/** The #topics# of the group's weibo, newest first, numbered from 1. */
	Object GetGroupTopics(Server.Request r) {
		Set<String> names = new LinkedHashSet<String>();
		for (JsonObject w : groupWeibos(r.i("group_id"), null)) {
			Matcher m = Pattern.compile("#([^#]+)#").matcher(content(w));
			while (m.find()) {
				names.add(m.group(1));
			}
		}
		JsonArray a = new JsonArray();
		for (String name : names) {
			a.add(Server.obj("id", a.size() + 1, "name", name));
		}
		return a;
	}

	Object GetGroupTopicDetail(Server.Request r) {
		return weiboViews(groupWeibos(r.i("group_id"), r.s("topic") == null ? "" : r.s("topic")), r);
	}

	/** 0: the group is private, so I cannot come back; 1: I may apply again. */
	Object exitGroup(Server.Request r) {
		members.remove(membership(r.i("group_id"), r.me));
		return group(r.i("group_id")).get("open").getAsBoolean() ? 1 : 0;
	}

	Object AgreeInvite(Server.Request r) {
		JsonObject m = membership(r.i("group_id"), r.me);
		if (m == null) {
			members.add(Server.obj("group", r.i("group_id"), "uid", r.me, "state", 1));
		} else {
			m.addProperty("state", 1);
		}
		return IgnorInvite(r); // drops the notice
	}

	Object IgnorInvite(Server.Request r) {
		srv.notices.remove(Server.find(srv.notices, "mId", r.i("message_id")));
		srv.clear(r.me, "group_invite");
		return true;
	}

	/** Shares an app item (reltype 9..13, relevancy its id) as one weibo in each group. */
	Object share(Server.Request r) {
		for (int id : r.ids("group_ids")) {
			JsonArray typeData = new JsonArray();
			typeData.add(Server.obj("type", "share", "value", Server.obj("relevancy", r.i("relevancy"), "reltype", r.i("reltype"))));
			srv.module(StatusesApi.class).publish(r.me, Server.OFFICIAL_ORG_ID, r.s("content"), 8, id, typeData);
		}
		return true;
	}

	private JsonObject group(int id) {
		return Server.find(groups, "id", id);
	}

	/** Membership state of uid in the group: 1 joined, 0 applied, -1 none. */
	private int state(int group, int uid) {
		JsonObject m = membership(group, uid);
		return m == null ? -1 : m.get("state").getAsInt();
	}

	private static String content(JsonObject weibo) {
		return weibo.get("content").isJsonNull() ? "" : weibo.get("content").getAsString();
	}

	private JsonObject membership(int group, int uid) {
		for (JsonObject m : members) {
			if (m.get("group").getAsInt() == group && m.get("uid").getAsInt() == uid) {
				return m;
			}
		}
		return null;
	}

	private List<JsonObject> mine(int uid) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject g : groups) {
			if (state(g.get("id").getAsInt(), uid) == 1) {
				mine.add(g);
			}
		}
		return mine;
	}

	/** The group in Group's keys, ctrl_state for viewer: 0 member, 1 applied, 3 may apply, 4 private. */
	private JsonObject view(JsonObject g, int viewer) {
		int id = g.get("id").getAsInt();
		int count = 0;
		for (JsonObject m : members) {
			if (m.get("group").getAsInt() == id && m.get("state").getAsInt() == 1) {
				count++;
			}
		}
		int state = state(id, viewer);
		return Server.obj("id", id, "name", g.get("name"), "logo", g.get("logo"), "remark", g.get("remark"), "creator", g.get("creator"),
				"ctrl_state", state == 1 ? 0 : state == 0 ? 1 : g.get("open").getAsBoolean() ? 3 : 4, "person_count", count);
	}

	private JsonArray views(List<JsonObject> list, int viewer) {
		JsonArray a = new JsonArray();
		for (JsonObject g : list) {
			a.add(view(g, viewer));
		}
		return a;
	}

	/** The group's weibo, newest first; with a topic, those whose text contains it. */
	private List<JsonObject> groupWeibos(int groupId, String topic) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject w : srv.module(StatusesApi.class).weibos) {
			if (w.get("reltype").getAsInt() == 8 && w.get("relevancy").getAsInt() == groupId
					&& (topic == null || content(w).contains(topic))) {
				found.add(w);
			}
		}
		return found;
	}

	private JsonArray weiboViews(List<JsonObject> weibos, Server.Request r) {
		JsonArray a = new JsonArray();
		for (JsonObject w : Server.page(weibos, "weibo_id", r.i("max_id"), r.i("count"))) {
			a.add(srv.module(StatusesApi.class).view(w, r.me));
		}
		return a;
	}

	/** The application notice (to me, from user_id, about group_id) I just handled. */
	private void dropApplyNotice(Server.Request r) {
		for (Iterator<JsonObject> it = srv.notices.iterator(); it.hasNext();) {
			JsonObject n = it.next();
			if (n.get("mRelType").getAsInt() == 9 && n.get("mRelevancy").getAsInt() == r.i("group_id")
					&& n.get("mSenderId").getAsInt() == r.i("user_id") && n.get("mIncepterId").getAsInt() == r.me) {
				it.remove();
			}
		}
		srv.clear(r.me, "group_apply");
	}
}
