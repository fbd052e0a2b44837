// Part of the backend stand-in (see Server): personal letters, sent in conversations ("lists") of two
// (type 1) or more (type 2) users.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MessageApi extends Server.Api {
	/**
	 * {"list_id","company_id","members" (uids),"type","title","list_ctime","mtime","unread" ({uid: letters
	 * uid has not read})}, latest mtime first.
	 */
	final List<JsonObject> lists = new ArrayList<JsonObject>();
	/** Letters in LETTER keys, newest first. */
	public final List<JsonObject> letters = new ArrayList<JsonObject>();

	MessageApi(Server srv) {
		super(srv);
	}

	/** My lists (of the type asked, if any) as PLMESSAGE, paged by mtime. */
	Object box(Server.Request r) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject l : lists) {
			if (isMember(l, r.me) && (r.i("type") == 0 || l.get("type").getAsInt() == r.i("type"))) {
				mine.add(l);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject l : Server.page(mine, "mtime", r.i("max_id"), r.i("count"))) {
			a.add(plMessage(l, r.me));
		}
		return a;
	}

	/** A page of the list's letters; I have now read them all. */
	Object show(Server.Request r) {
		JsonObject l = Server.find(lists, "list_id", r.i("id"));
		JsonObject unread = l.getAsJsonObject("unread");
		if (unread.has(String.valueOf(r.me))) {
			srv.bump(r.me, "pl_message", -unread.remove(String.valueOf(r.me)).getAsInt());
		}
		return page(l.get("list_id").getAsInt(), r.i("max_id"), r.i("count"));
	}

	Object upload(Server.Request r) {
		return srv.store(r.upload("pic"));
	}

	Object create(Server.Request r) {
		List<Integer> to = r.ids("to_uid");
		to.remove(Integer.valueOf(r.me));
		JsonArray members = new JsonArray();
		members.add(r.me);
		String title = srv.user(r.me).get("uname").getAsString();
		for (int uid : to) {
			members.add(uid);
			title += "、" + srv.user(uid).get("uname").getAsString();
		}
		JsonObject l = newList(r.i("company_id"), members, to.size() == 1 ? 1 : 2, title);
		send(l, r.me, r.s("content"), letterTypeData(r));
		return Server.obj("message_group", plMessage(l, r.me), "list", page(l.get("list_id").getAsInt(), 0, 20));
	}

	/** The result is the list's newest page, which the app shows in place of what it had. */
	Object reply(Server.Request r) {
		JsonObject l = Server.find(lists, "list_id", r.i("id"));
		send(l, r.me, r.s("content"), letterTypeData(r));
		return page(l.get("list_id").getAsInt(), 0, 20);
	}

	/** I leave the list, and its letters no longer count as new for me. */
	Object deleteMessageByListId(Server.Request r) {
		JsonObject l = Server.find(lists, "list_id", r.i("list_id"));
		l.getAsJsonArray("members").remove(new JsonPrimitive(r.me));
		JsonElement n = l.getAsJsonObject("unread").remove(String.valueOf(r.me));
		if (n != null) {
			srv.bump(r.me, "pl_message", -n.getAsInt());
		}
		return true;
	}

	Object addMember(Server.Request r) {
		JsonObject l = Server.find(lists, "list_id", r.i("id"));
		for (int uid : r.ids("uids")) {
			if (!isMember(l, uid)) {
				l.getAsJsonArray("members").add(uid);
			}
		}
		return true;
	}

	/** A letter to each user, in our one-to-one list (a new one if we have none). */
	Object share(Server.Request r) {
		JsonArray typeData = srv.typeData(r.json("pic"), r.json("file"));
		if (r.i("relevancy") > 0) {
			typeData.add(Server.obj("type", "share", "value", Server.obj("relevancy", r.i("relevancy"), "reltype", r.i("reltype"))));
		}
		if (r.s("addon_type_data") != null) {
			typeData.add(Server.obj("type", "sina", "value", r.json("addon_type_data")));
		}
		for (int uid : r.ids("to_uids")) {
			JsonObject l = null;
			for (JsonObject o : lists) {
				if (o.get("type").getAsInt() == 1 && isMember(o, r.me) && isMember(o, uid)) {
					l = o;
					break;
				}
			}
			if (l == null) {
				JsonArray members = new JsonArray();
				members.add(r.me);
				members.add(uid);
				l = newList(Server.OFFICIAL_ORG_ID, members, 1,
						srv.user(r.me).get("uname").getAsString() + "、" + srv.user(uid).get("uname").getAsString());
			}
			send(l, r.me, r.s("content"), typeData.deepCopy());
		}
		return true;
	}

	private JsonObject newList(int orgId, JsonArray members, int type, String title) {
		JsonObject l = Server.obj("list_id", srv.nextId(), "company_id", orgId, "members", members, "type", type, "title", title,
				"list_ctime", Server.now(), "mtime", Server.now(), "unread", new JsonObject());
		lists.add(0, l);
		return l;
	}

	/** Attachments of a letter: posted pictures and the voice clip, if one was sent. */
	private JsonArray letterTypeData(Server.Request r) {
		JsonArray typeData = srv.typeData(r.json("pic"), r.json("file"));
		JsonElement voice = r.json("voice");
		if (voice.isJsonObject()) {
			JsonObject v = voice.getAsJsonObject();
			typeData.add(Server.obj("type", "voice", "value", Server.obj("url", v.get("url"), "duration", v.get("duration"),
					"file_name", v.get("file_name"))));
		}
		return typeData;
	}

	/** Stores uid's letter in the list, which moves to the top; the other members have one more to read. */
	private void send(JsonObject l, int uid, String content, JsonArray typeData) {
		JsonObject u = srv.user(uid);
		letters.add(0, Server.obj("content", content == null ? "" : content, "from_uid", uid, "message_id", srv.nextId(),
				"list_id", l.get("list_id"), "mtime", Server.now(), "from_uname", u.get("uname"), "from_face", u.get("face"),
				"type_data", typeData));
		l.addProperty("mtime", Server.now());
		lists.remove(l);
		lists.add(0, l);
		JsonObject unread = l.getAsJsonObject("unread");
		for (JsonElement m : l.getAsJsonArray("members")) {
			if (m.getAsInt() != uid) {
				unread.addProperty(m.getAsString(), unread.has(m.getAsString()) ? unread.get(m.getAsString()).getAsInt() + 1 : 1);
				srv.bump(m.getAsInt(), "pl_message", 1);
			}
		}
	}

	/** The list's newest letters below maxId, oldest first as the app shows them (newest at the bottom). */
	private List<JsonObject> page(int listId, int maxId, int count) {
		List<JsonObject> page = Server.page(ofList(listId), "message_id", maxId, count);
		Collections.reverse(page);
		return page;
	}

	private List<JsonObject> ofList(int listId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject letter : letters) {
			if (letter.get("list_id").getAsInt() == listId) {
				found.add(letter);
			}
		}
		return found;
	}

	/** Whether uid is (still) in the list (FileApi asks this for its letters' files). */
	boolean isMember(int listId, int uid) {
		return isMember(Server.find(lists, "list_id", listId), uid);
	}

	private static boolean isMember(JsonObject l, int uid) {
		for (JsonElement m : l.getAsJsonArray("members")) {
			if (m.getAsInt() == uid) {
				return true;
			}
		}
		return false;
	}

	/** The list as viewer sees it (PLMESSAGE): its last letter's sender, viewer's new letters, the other members. */
	private JsonObject plMessage(JsonObject l, int viewer) {
		List<JsonObject> own = ofList(l.get("list_id").getAsInt());
		JsonObject last = own.get(0);
		JsonArray users = new JsonArray();
		for (JsonElement m : l.getAsJsonArray("members")) {
			if (m.getAsInt() != viewer) {
				JsonObject u = srv.user(m.getAsInt());
				users.add(Server.obj("uid", u.get("id"), "uname", u.get("uname"), "face", u.get("face")));
			}
		}
		JsonObject unread = l.getAsJsonObject("unread");
		JsonObject org = srv.org(l.get("company_id").getAsInt());
		return Server.obj("list_id", l.get("list_id"), "company_id", l.get("company_id"), "message_num", own.size(),
				"list_ctime", l.get("list_ctime"), "mtime", l.get("mtime"), "from_uid", last.get("from_uid"), "type", l.get("type"),
				"title", l.get("title"), "new", unread.has(String.valueOf(viewer)) ? unread.get(String.valueOf(viewer)) : 0,
				"from_uname", last.get("from_uname"), "from_face", last.get("from_face"),
				"org_name", org == null ? null : org.get("short_name"), "last_message",
				Server.obj("from_uid", last.get("from_uid"), "from_uname", last.get("from_uname"), "content", last.get("content")),
				"users", users);
	}
}
