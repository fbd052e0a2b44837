// Part of the backend stand-in (see Server): the square: the version on offer, activities, policies
// and the comments on every app item (recruitment, supply, demand, activity, policy).
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SquareApi extends Server.Api {
	/** App item types of the square, as doAddComment's "type" sends them. */
	static final int RECRUITMENT = 1, SUPPLY = 2, DEMAND = 3, ACTIVITY = 4, POLICY = 5;

	/** Comments on app items in APPCOMMENT keys, "type" being the app type; newest first. */
	final List<JsonObject> appComments = new ArrayList<JsonObject>();
	final List<JsonObject> activities = new ArrayList<JsonObject>();
	final List<JsonObject> policies = new ArrayList<JsonObject>();
	private JsonObject version = Server.obj("versionName", "1.0", "versionDescription", "");

	SquareApi(Server srv) {
		super(srv);
	}

	/** The current version description, served raw at /version.php. */
	JsonObject version() {
		return version;
	}

	/** Announces a newer version. */
	void setVersion(String versionName, String versionDescription) {
		version = Server.obj("versionName", versionName, "versionDescription", versionDescription);
	}

	/** Activities are made outside the app: this one is organisation orgId's. */
	JsonObject addActivity(int orgId, int creator, String title, String content, String address) {
		int now = Server.now();
		JsonObject a = newItem(orgId, "id", srv.nextId(), "creator", creator, "title", title, "content", content,
				"address", address, "mode", "0", "ctime", now, "htime", now, "type_data", new JsonArray());
		activities.add(0, a);
		return a;
	}

	/** Policies are made outside the app: this one is organisation orgId's. */
	JsonObject addPolicy(int orgId, int creator, String title, String content, String contact) {
		JsonObject p = newItem(orgId, "id", srv.nextId(), "creator", creator, "title", title, "content", content,
				"mode", "0", "ctime", Server.now(), "contact", contact, "type_data", new JsonArray());
		policies.add(0, p);
		return p;
	}

	/** A new app item of organisation orgId: kv plus the organisation's id, name and logo, and no comments yet. */
	JsonObject newItem(int orgId, Object... kv) {
		JsonObject org = srv.org(orgId), item = Server.obj(kv);
		item.addProperty("orgid", orgId);
		item.add("orgname", org.get("short_name"));
		item.add("orglogo", org.get("logo"));
		item.addProperty("comment", 0);
		return item;
	}

	/** The item of that app type in its model's keys, or null. */
	JsonObject appItem(int appType, int id) {
		JsonObject item;
		switch (appType) {
		case RECRUITMENT:
			return srv.module(LookPersonApi.class).item(id);
		case SUPPLY:
		case DEMAND:
			item = srv.module(SupplyDemandApi.class).item(id);
			return item != null && item.get("type").getAsInt() == appType - 1 ? item : null;
		case ACTIVITY:
			return Server.find(activities, "id", id);
		case POLICY:
			return Server.find(policies, "id", id);
		}
		return null;
	}

	/** The comments on an item, newest first. */
	List<JsonObject> commentsOf(int appType, int appId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : appComments) {
			if (c.get("type").getAsInt() == appType && c.get("appid").getAsInt() == appId) {
				list.add(c);
			}
		}
		return list;
	}

	/** An item's detail: {key: item, "comments": its newest count comments, "comment": total}, or {} when unknown. */
	JsonObject info(int appType, String key, JsonObject item, int count) {
		if (item == null) {
			return new JsonObject();
		}
		List<JsonObject> comments = commentsOf(appType, item.get("id").getAsInt());
		return Server.obj(key, item, "comments", Server.page(comments, "id", 0, count), "comment", comments.size());
	}

	Object InitFind(Server.Request r) {
		return Server.obj("GroupData", srv.module(GroupApi.class).hubOf(r.me), "ServiceData", srv.module(ServiceApi.class).hubOf(r.me));
	}

	Object getActivities(Server.Request r) {
		return Server.page(ofOrg(activities, r.i("company_id")), "id", r.i("max_id"), r.i("count"));
	}

	Object getActivityInfo(Server.Request r) {
		return info(ACTIVITY, "activity", appItem(ACTIVITY, r.i("activity_id")), r.i("count"));
	}

	Object getPolicy(Server.Request r) {
		return Server.page(ofOrg(policies, r.i("company_id")), "id", r.i("max_id"), r.i("count"));
	}

	Object getPolicyInfo(Server.Request r) {
		return info(POLICY, "policy", appItem(POLICY, r.i("policy_id")), r.i("count"));
	}

	Object doAddComment(Server.Request r) {
		JsonObject item = appItem(r.i("type"), r.i("appid"));
		if (item == null) {
			throw new Server.Fail("09999", "no such item");
		}
		JsonObject to = Server.find(appComments, "id", r.i("toid"));
		JsonObject me = srv.user(r.me);
		JsonObject c = Server.obj("id", srv.nextId(), "type", r.i("type"), "appid", r.i("appid"), "appuid", r.i("appuid"),
				"uid", r.me, "comment", r.s("comment"), "cTime", Server.now(), "toId", r.i("toid"), "status", 0, "quietly", 0,
				"to_uid", to == null ? 0 : to.get("uid").getAsInt(), "uname", me.get("uname"), "uface", me.get("face"));
		appComments.add(0, c);
		item.addProperty("comment", item.get("comment").getAsInt() + 1);
		if (r.i("appuid") != r.me) {
			srv.bump(r.i("appuid"), "app_comment", 1);
		}
		return c;
	}

	Object getAppComment(Server.Request r) {
		List<JsonObject> comments = commentsOf(r.i("type"), r.i("appid"));
		return Server.obj("comments", Server.page(comments, "id", r.i("max_id"), r.i("count")), "comment", comments.size());
	}

	Object deleteComment(Server.Request r) {
		JsonObject c = Server.find(appComments, "id", r.i("comment_id"));
		if (c == null || c.get("uid").getAsInt() != r.me) {
			throw new Server.Fail("00101", "not your comment");
		}
		appComments.remove(c);
		JsonObject item = appItem(c.get("type").getAsInt(), c.get("appid").getAsInt());
		if (item != null) {
			item.addProperty("comment", item.get("comment").getAsInt() - 1);
		}
		return true;
	}

	/** The items of organisation orgId (all when 0), newest first. */
	static List<JsonObject> ofOrg(List<JsonObject> items, int orgId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : items) {
			if (orgId == 0 || o.get("orgid").getAsInt() == orgId) {
				list.add(o);
			}
		}
		return list;
	}
}
