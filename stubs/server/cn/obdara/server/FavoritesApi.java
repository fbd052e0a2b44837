// Part of the backend stand-in (see Server): the weibo each user keeps as favourites.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class FavoritesApi extends Server.Api {
	/** {"uid","weibo_id"}, newest favourite first. */
	final List<JsonObject> favorites = new ArrayList<JsonObject>();

	FavoritesApi(Server srv) {
		super(srv);
	}

	boolean has(int uid, int weiboId) {
		return favorite(uid, weiboId) != null;
	}

	Object create(Server.Request r) {
		if (srv.module(StatusesApi.class).weibo(r.i("id")) == null) {
			throw new Server.Fail("09999", "no such weibo");
		}
		if (!has(r.me, r.i("id"))) {
			favorites.add(0, Server.obj("uid", r.me, "weibo_id", r.i("id")));
			StatusesApi.add(srv.user(r.me), "fav_count", 1);
		}
		return true;
	}

	Object destroy(Server.Request r) {
		if (favorites.remove(favorite(r.me, r.i("id")))) {
			StatusesApi.add(srv.user(r.me), "fav_count", -1);
		}
		return true;
	}

	/** The caller's favourites in company_id, newest favourite first; max_id is the weibo the previous page ended with. */
	Object index(Server.Request r) {
		StatusesApi statuses = srv.module(StatusesApi.class);
		JsonArray a = new JsonArray();
		boolean started = r.i("max_id") <= 0;
		for (JsonObject f : favorites) {
			JsonObject w = statuses.weibo(f.get("weibo_id").getAsInt());
			if (f.get("uid").getAsInt() == r.me && w != null && w.get("company_id").getAsInt() == r.i("company_id")) {
				if (started && (r.i("count") <= 0 || a.size() < r.i("count"))) {
					a.add(statuses.view(w, r.me));
				}
				started |= f.get("weibo_id").getAsInt() == r.i("max_id");
			}
		}
		return a;
	}

	private JsonObject favorite(int uid, int weiboId) {
		for (JsonObject f : favorites) {
			if (f.get("uid").getAsInt() == uid && f.get("weibo_id").getAsInt() == weiboId) {
				return f;
			}
		}
		return null;
	}
}
