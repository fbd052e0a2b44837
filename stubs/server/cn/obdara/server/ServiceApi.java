// Part of the backend stand-in (see Server): services (subscriptions) of organisations and the
// messages between each service and each subscriber.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ServiceApi extends Server.Api {
	/** {"id","orgid","name","logo","remark"}, newest first. */
	final List<JsonObject> services = new ArrayList<JsonObject>();
	/** Subscriptions {"id" (the rel_id),"service","uid","new" (replies uid has not read)}, newest first. */
	final List<JsonObject> subscriptions = new ArrayList<JsonObject>();
	/** SERVINGMSG rows plus "service" and "uid" (the subscriber of the conversation), newest first. */
	final List<JsonObject> messages = new ArrayList<JsonObject>();

	ServiceApi(Server srv) {
		super(srv);
	}

	/** Services are made outside the app: this one is organisation orgId's, with its logo. */
	JsonObject create(int orgId, String name, String remark) {
		JsonObject s = Server.obj("id", srv.nextId(), "orgid", orgId, "name", name, "logo", srv.org(orgId).get("logo"),
				"remark", remark);
		services.add(0, s);
		return s;
	}

	/** The service answers subscriber toUid. */
	JsonObject reply(int serviceId, int toUid, String content) {
		JsonObject s = Server.find(services, "id", serviceId);
		JsonObject m = message(serviceId, toUid, content, 1, s.get("orgid").getAsInt(), toUid, s.get("name"), s.get("logo"),
				new JsonArray());
		JsonObject sub = subscription(serviceId, toUid);
		if (sub != null) {
			sub.addProperty("new", sub.get("new").getAsInt() + 1);
		}
		srv.bump(toUid, "service", 1);
		return m;
	}

	/** The services uid subscribed, newest subscription first, as uid sees them. */
	JsonArray servicesOf(int uid) {
		return views(mine(uid), uid);
	}

	/** The Find hub's services: at most four as uid sees them, its subscriptions first, then others (four show "more"). */
	JsonArray hubOf(int uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject sub : mine(uid)) {
			list.add(Server.find(services, "id", sub.get("service").getAsInt()));
		}
		for (JsonObject s : services) {
			if (!list.contains(s)) {
				list.add(s);
			}
		}
		JsonArray a = new JsonArray();
		for (JsonObject s : list.subList(0, Math.min(4, list.size()))) {
			a.add(view(s, uid));
		}
		return a;
	}

	Object ReadServiceList(Server.Request r) {
		if (r.i("all") == 1) {
			List<JsonObject> page = Server.page(services, "id", r.i("max_id"), r.i("count"));
			JsonArray a = new JsonArray();
			for (JsonObject s : page) {
				a.add(view(s, r.me));
			}
			return a;
		}
		return views(Server.page(mine(r.me), "id", r.i("max_id"), r.i("count")), r.me);
	}

	Object DoFollow(Server.Request r) {
		if (subscription(r.i("service_id"), r.me) == null) {
			subscriptions.add(0, Server.obj("id", srv.nextId(), "service", r.i("service_id"), "uid", r.me, "new", 0));
		}
		return true;
	}

	Object CancelFollow(Server.Request r) {
		JsonObject sub = subscription(r.i("service_id"), r.me);
		if (sub != null) {
			srv.bump(r.me, "service", -sub.get("new").getAsInt());
			subscriptions.remove(sub);
		}
		return true;
	}

	/** A message from me to the service; the result is the conversation's newest page, as the app shows it after sending. */
	Object PublishInfo(Server.Request r) {
		JsonObject me = srv.user(r.me);
		message(r.i("service_id"), r.me, r.s("content"), 0, r.me, r.i("service_id"), me.get("uname"), me.get("face"),
				srv.typeData(r.json("pic"), new JsonArray()));
		return conversation(r.i("service_id"), r.me, 0, 20);
	}

	/** The messages older than max_id (newest when 0), oldest first as the screen lists them; I have read the service's replies. */
	Object GetServiceMessage(Server.Request r) {
		JsonObject sub = subscription(r.i("service_id"), r.me);
		if (sub != null) {
			srv.bump(r.me, "service", -sub.get("new").getAsInt());
			sub.addProperty("new", 0);
		}
		return conversation(r.i("service_id"), r.me, r.i("max_id"), r.i("count"));
	}

	Object upload(Server.Request r) {
		return srv.store(r.upload("pic"));
	}

	private JsonObject message(int serviceId, int uid, String content, int type, int maker, int receiver, Object makerName,
			Object makerFace, JsonArray typeData) {
		JsonObject m = Server.obj("id", srv.nextId(), "content", content, "makedate", Server.now(), "maker", maker,
				"receiver", receiver, "type", type, "expend", "", "maker_name", makerName, "maker_face", makerFace,
				"type_data", typeData, "service", serviceId, "uid", uid);
		messages.add(0, m);
		return m;
	}

	private JsonArray conversation(int serviceId, int uid, int maxId, int count) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject m : messages) {
			if (m.get("service").getAsInt() == serviceId && m.get("uid").getAsInt() == uid) {
				all.add(m);
			}
		}
		List<JsonObject> page = Server.page(all, "id", maxId, count);
		Collections.reverse(page);
		JsonArray a = new JsonArray();
		for (JsonObject m : page) {
			JsonObject v = m.deepCopy();
			v.remove("service");
			v.remove("uid");
			a.add(v);
		}
		return a;
	}

	private JsonObject subscription(int serviceId, int uid) {
		for (JsonObject sub : subscriptions) {
			if (sub.get("service").getAsInt() == serviceId && sub.get("uid").getAsInt() == uid) {
				return sub;
			}
		}
		return null;
	}

	private List<JsonObject> mine(int uid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject sub : subscriptions) {
			if (sub.get("uid").getAsInt() == uid) {
				list.add(sub);
			}
		}
		return list;
	}

	private JsonArray views(List<JsonObject> subs, int uid) {
		JsonArray a = new JsonArray();
		for (JsonObject sub : subs) {
			a.add(view(Server.find(services, "id", sub.get("service").getAsInt()), uid));
		}
		return a;
	}

	/** The service in SERVING keys as uid sees it. */
	private JsonObject view(JsonObject service, int uid) {
		JsonObject v = service.deepCopy();
		JsonObject sub = subscription(service.get("id").getAsInt(), uid);
		JsonObject org = srv.org(service.get("orgid").getAsInt());
		v.addProperty("rel_id", sub == null ? 0 : sub.get("id").getAsInt());
		v.addProperty("is_follow", sub == null ? 0 : 1);
		v.addProperty("NewMsgCount", sub == null ? 0 : sub.get("new").getAsInt());
		v.add("OrgLogo", org.get("logo"));
		v.add("OrgName", org.get("short_name"));
		return v;
	}
}
