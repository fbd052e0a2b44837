// Part of the backend stand-in (see Server): voice clips for personal letters.
package cn.obdara.server;

import com.google.gson.JsonObject;

class Api extends Server.Api {
	Api(Server srv) {
		super(srv);
	}

	/**
	 * Keeps the clip; the app sets the duration itself and fetches url under its media host. The
	 * stored path is also the file name, so each clip has its own name in the app's audio cache.
	 */
	Object uploadVoice(Server.Request r) {
		JsonObject stored = srv.store(r.upload("voice"));
		return Server.obj("url", stored.get("type_data"), "duration", 0, "file_name", stored.get("type_data"));
	}
}
