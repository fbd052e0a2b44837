// Part of the backend stand-in (see Server): documents, i.e. the files attached to the weibo and
// letters the caller can see, and the ones it saved as its own.
package cn.obdara.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class FileApi extends Server.Api {
	/** Documents saved with saveToMyFile: {"uid","company_id","doc" (DOCUMENT keys)}, newest first. */
	final List<JsonObject> saved = new ArrayList<JsonObject>();

	FileApi(Server srv) {
		super(srv);
	}

	Object getAll(Server.Request r) {
		return Server.obj("myFile", myFile(r), "messageFile", messageFile(r), "atmeFile", atmeFile(r), "publicFile", publicFile(r));
	}

	List<JsonObject> myFile(Server.Request r) {
		List<JsonObject> docs = new ArrayList<JsonObject>();
		for (JsonObject s : saved) {
			if (s.get("uid").getAsInt() == r.me && s.get("company_id").getAsInt() == r.i("company_id")) {
				docs.add(s.getAsJsonObject("doc"));
			}
		}
		return docs;
	}

	/** Files in the caller's letters. */
	List<JsonObject> messageFile(Server.Request r) {
		List<JsonObject> docs = new ArrayList<JsonObject>();
		MessageApi messages = srv.module(MessageApi.class);
		for (JsonObject l : messages.letters) {
			JsonObject list = Server.find(messages.lists, "list_id", l.get("list_id").getAsInt());
			if (list != null && list.getAsJsonArray("members").contains(new JsonPrimitive(r.me))) {
				addFiles(docs, l.get("type_data"), l.get("from_uid").getAsInt());
			}
		}
		return docs;
	}

	/** Files in the weibo that mention the caller. */
	List<JsonObject> atmeFile(Server.Request r) {
		String at = "@" + srv.user(r.me).get("uname").getAsString();
		List<JsonObject> docs = new ArrayList<JsonObject>();
		for (JsonObject w : srv.module(StatusesApi.class).weibos) {
			if (srv.module(StatusesApi.class).visible(w, r.me) && !w.get("content").isJsonNull() && w.get("content").getAsString().contains(at)) {
				addFiles(docs, w.get("type_data"), w.get("uid").getAsInt());
			}
		}
		return docs;
	}

	/** Files in the weibo of company_id. */
	List<JsonObject> publicFile(Server.Request r) {
		List<JsonObject> docs = new ArrayList<JsonObject>();
		for (JsonObject w : srv.module(StatusesApi.class).weibos) {
			if (w.get("company_id").getAsInt() == r.i("company_id") && srv.module(StatusesApi.class).visible(w, r.me)) {
				addFiles(docs, w.get("type_data"), w.get("uid").getAsInt());
			}
		}
		return docs;
	}

	/** Keeps one of the documents the caller sees as its own in company_id. */
	Object saveToMyFile(Server.Request r) {
		if (Server.find(myFile(r), "fileid", r.s("id")) == null) {
			JsonObject doc = null;
			for (List<JsonObject> docs : Arrays.asList(publicFile(r), atmeFile(r), messageFile(r))) {
				doc = doc != null ? doc : Server.find(docs, "fileid", r.s("id"));
			}
			if (doc == null) {
				throw new Server.Fail("09999", "no such document");
			}
			saved.add(0, Server.obj("uid", r.me, "company_id", r.i("company_id"), "doc", doc));
		}
		return true;
	}

	Object removeFromMyFile(Server.Request r) {
		for (Iterator<JsonObject> it = saved.iterator(); it.hasNext();) {
			JsonObject s = it.next();
			if (s.get("uid").getAsInt() == r.me && s.get("company_id").getAsInt() == r.i("company_id")
					&& s.getAsJsonObject("doc").get("fileid").getAsString().equals(r.s("id"))) {
				it.remove();
			}
		}
		return true;
	}

	/** Adds the "file" entries of type_data (an array, or "false"/null for none) not listed yet, as DOCUMENTs of uid. */
	private void addFiles(List<JsonObject> docs, JsonElement typeData, int uid) {
		if (typeData == null || !typeData.isJsonArray()) {
			return;
		}
		for (JsonElement e : typeData.getAsJsonArray()) {
			JsonObject f = e.getAsJsonObject();
			String path = f.get("type").getAsString().equals("file") ? f.get("attach_id").getAsString() : null;
			if (path != null && Server.find(docs, "fileid", path) == null) {
				String name = f.get("file_name").getAsString();
				docs.add(Server.obj("fileid", path, "extname", name.substring(name.lastIndexOf('.') + 1), "filesize",
						srv.files.containsKey(path) ? srv.files.get(path).length : 0, "userid", uid, "orgname", name));
			}
		}
	}
}
