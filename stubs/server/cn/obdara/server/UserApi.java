// Part of the backend stand-in (see Server): profiles, the push client id and what is new for a user.
package cn.obdara.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UserApi extends Server.Api {
	/** The names of the places in the area table the app ships, by id. */
	private static Map<Integer, String> areas;
	/** The push client id each user bound. */
	final Map<Integer, String> clientIds = new HashMap<Integer, String>();

	UserApi(Server srv) {
		super(srv);
	}

	Object bindClient(Server.Request r) {
		clientIds.put(r.me, r.s("client_id"));
		return true;
	}

	/** The caller's counters, and as "weibo" the others' weibo on company_id's timeline newer than since_id. */
	Object countNew(Server.Request r) {
		JsonObject counts = srv.unread(r.me).deepCopy();
		int weibo = 0;
		for (JsonObject w : srv.module(StatusesApi.class).weibos) {
			if (w.get("company_id").getAsInt() == r.i("company_id") && w.get("reltype").getAsInt() != 8
					&& w.get("weibo_id").getAsInt() > r.i("since_id") && w.get("uid").getAsInt() != r.me) {
				weibo++;
			}
		}
		counts.addProperty("weibo", weibo);
		return counts;
	}

	Object detail(Server.Request r) {
		int uid = uid(r.i("user_id"), r.s("username"), r.me);
		return Server.obj("UserData", view(uid, r.me), "GroupData", srv.module(GroupApi.class).groupsOf(uid),
				"ServiceData", srv.module(ServiceApi.class).servicesOf(uid));
	}

	Object show(Server.Request r) {
		return view(uid(r.i("user_id"), r.s("user_name"), r.me), r.me);
	}

	Object update(Server.Request r) {
		JsonObject me = srv.user(r.me);
		String name = r.s("user_name");
		if (name != null) {
			JsonObject other = Server.find(srv.users, "uname", name);
			if (other != null && other != me) {
				throw new Server.Fail("00015", "user name taken");
			}
			me.addProperty("uname", name);
			me.addProperty("py", Server.py(name));
		}
		if (r.s("email") != null) {
			me.addProperty("email", r.s("email"));
		}
		me.addProperty("sex", r.i("sex"));
		me.addProperty("province", r.i("province_id"));
		me.addProperty("city", r.i("city_id"));
		me.addProperty("location", r.i("province_id") == 0 ? null : area(r.i("province_id")) + "  " + area(r.i("city_id")));
		me.addProperty("mood", r.s("mood"));
		me.addProperty("birthday", r.i("birthday"));
		return true;
	}

	Object updateFace(Server.Request r) {
		String url = "http://upload-storage.example/" + srv.store(r.upload("Filedata")).get("type_data").getAsString();
		srv.user(r.me).addProperty("face", url);
		return url;
	}

	/** A place's name in the area table the app ships (src/main/assets/area.sql), read once. */
	private static synchronized String area(int id) {
		if (areas == null) {
			areas = new HashMap<Integer, String>();
			try {
				Matcher m = Pattern.compile("\\((\\d+), *\\d+, *'([^']*)'\\)").matcher(
						new String(Files.readAllBytes(Paths.get("src/main/assets/area.sql")), StandardCharsets.UTF_8));
				while (m.find()) {
					areas.put(Integer.parseInt(m.group(1)), m.group(2));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return areas.get(id);
	}

	/** The user asked for by id, else by name, else the caller. */
	private int uid(int id, String name, int me) {
		JsonObject u = id != 0 ? srv.user(id) : name != null ? Server.find(srv.users, "uname", name) : srv.user(me);
		if (u == null) {
			throw new Server.Fail("00001", "no such user");
		}
		return u.get("id").getAsInt();
	}

	/**
	 * uid as viewer sees it: the follow state from viewer's side, and as colleagues the other
	 * members of uid's organisations besides the official one (every user is in that one).
	 */
	JsonObject view(int uid, int viewer) {
		JsonObject u = srv.userView(uid);
		u.addProperty("is_followed", srv.module(FriendshipsApi.class).state(viewer, uid));
		Set<Integer> colleagues = new HashSet<Integer>();
		for (JsonObject m : srv.members) {
			int org = m.get("org").getAsInt();
			if (org != Server.OFFICIAL_ORG_ID && m.get("state").getAsInt() == 1 && m.get("uid").getAsInt() != uid
					&& srv.memberState(org, uid) == 1) {
				colleagues.add(m.get("uid").getAsInt());
			}
		}
		u.addProperty("colab_count", colleagues.size());
		return u;
	}
}
