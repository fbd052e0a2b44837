// Part of the backend stand-in (see Server): the web apps of organisations.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class AppApi extends Server.Api {
	/** Apps in OrgApp's keys plus "org" (the owning organisation). Nothing in the app creates any. */
	final List<JsonObject> apps = new ArrayList<JsonObject>();

	AppApi(Server srv) {
		super(srv);
	}

	/** Adds an app to the organisation (the app never makes any; tests do). */
	JsonObject add(int org, String name, String entry) {
		JsonObject app = Server.obj("id", srv.nextId(), "app_name", name, "large_icon_url", null, "app_entry", entry, "org", org);
		apps.add(app);
		return app;
	}

	/** The apps of the caller's default organisation. */
	Object getRemoteAppList(Server.Request r) {
		int org = srv.userView(r.me).get("default_org_id").getAsInt();
		JsonArray a = new JsonArray();
		for (JsonObject app : apps) {
			if (app.get("org").getAsInt() == org) {
				a.add(Server.obj("id", app.get("id"), "app_name", app.get("app_name"), "large_icon_url", app.get("large_icon_url"),
						"app_entry", app.get("app_entry")));
			}
		}
		return a;
	}
}
