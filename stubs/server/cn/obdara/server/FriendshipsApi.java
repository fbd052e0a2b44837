// Part of the backend stand-in (see Server): who follows whom.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class FriendshipsApi extends Server.Api {
	/** Follow records {"id","uid" (the follower),"target","ctime"}, newest first. */
	final List<JsonObject> follows = new ArrayList<JsonObject>();

	FriendshipsApi(Server srv) {
		super(srv);
	}

	Object create(Server.Request r) {
		int target = r.i("user_id");
		// Following someone already followed adds no record, count or notice, so repeated calls
		// leave the state unchanged.
		if (record(r.me, target) == null) {
			follows.add(0, Server.obj("id", srv.nextId(), "uid", r.me, "target", target, "ctime", Server.now()));
			count(r.me, "following_count", 1);
			count(target, "follower_count", 1);
			srv.notice(target, 0, r.me, r.i("company_id"), 0, srv.user(r.me).get("uname").getAsString() + " followed you",
					"follow_msg");
		}
		// The answer reflects the state after the change: if the target already followed the
		// caller, it is "eachfollow".
		return Server.obj("is_followed", state(r.me, target));
	}

	Object destroy(Server.Request r) {
		int target = r.i("user_id");
		// List.remove(null) returns false when there is no record, so both counts drop only when a
		// follow existed.
		if (follows.remove(record(r.me, target))) {
			count(r.me, "following_count", -1);
			count(target, "follower_count", -1);
		}
		return Server.obj("is_followed", state(r.me, target));
	}

	Object following(Server.Request r) {
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (JsonObject f : follows) {
			// Lists the users that user_id follows, which need not be the caller, in newest-follow
			// order.
			if (f.get("uid").getAsInt() == r.i("user_id")) {
				records.add(f);
			}
		}
		JsonArray a = new JsonArray();
		// Pages by follow record id, so max_id is the "id" of the last record shown, not a user
		// id.
		for (JsonObject f : Server.page(records, "id", r.i("max_id"), r.i("count"))) {
			JsonObject u = srv.user(f.get("target").getAsInt());
			a.add(Server.obj("id", f.get("id"), "uid", u.get("id"), "uname", u.get("uname"), "face", u.get("face"), "py",
					u.get("py"), "sex", u.get("sex")));
		}
		return a;
	}

	/** How viewer stands to uid: "unfollow", "havefollow" or, when uid follows back, "eachfollow". */
	String state(int viewer, int uid) {
		// For example, viewer 5 follows 7 and 7 follows 5, which gives "eachfollow".
		return record(viewer, uid) == null ? "unfollow" : record(uid, viewer) == null ? "havefollow" : "eachfollow";
	}

	private JsonObject record(int uid, int target) {
		for (JsonObject f : follows) {
			if (f.get("uid").getAsInt() == uid && f.get("target").getAsInt() == target) {
				return f;
			}
		}
		return null;
	}

	private void count(int uid, String key, int n) {
		JsonObject u = srv.user(uid);
		u.addProperty(key, u.get(key).getAsInt() + n);
	}
}
