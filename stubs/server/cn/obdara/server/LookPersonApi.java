// Part of the backend stand-in (see Server): recruitment posts of organisations, each announced by
// a weibo, and the job categories they are filed under.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LookPersonApi extends Server.Api {
	/** The job categories the app presupposes, in PostType keys. */
	final List<JsonObject> jobTypes = new ArrayList<JsonObject>(Arrays.asList(Server.obj("id", 1, "name", "Engineering"),
			Server.obj("id", 2, "name", "Sales"), Server.obj("id", 3, "name", "Design"), Server.obj("id", 4, "name", "Administration")));
	/** Posts in RECRUITMENT keys, newest first. */
	final List<JsonObject> items = new ArrayList<JsonObject>();

	LookPersonApi(Server srv) {
		super(srv);
	}

	JsonObject item(int id) {
		return Server.find(items, "id", id);
	}

	Object getJobTypes(Server.Request r) {
		return jobTypes;
	}

	/** Posts of company_id (all when 0) in job category "type" (all when 0). */
	Object getLookPerson(Server.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : SquareApi.ofOrg(items, r.i("company_id"))) {
			if (r.i("type") == 0 || o.get("job").getAsInt() == r.i("type")) {
				list.add(o);
			}
		}
		return Server.page(list, "id", r.i("max_id"), r.i("count"));
	}

	Object getLookPersonInfo(Server.Request r) {
		return srv.module(SquareApi.class).info(SquareApi.RECRUITMENT, "lookperson", item(r.i("lookperson_id")), r.i("count"));
	}

	/** Stores the post and announces it with a weibo (reltype 9) of its description, which is the result. */
	Object publish(Server.Request r) {
		JsonObject job = Server.find(jobTypes, "id", r.i("job"));
		JsonObject item = srv.module(SquareApi.class).newItem(r.i("company_id"), "id", srv.nextId(), "job", r.i("job"),
				"jobtype", job == null ? null : job.get("name"), "position", r.s("position"), "remark", r.s("remark"),
				"makedate", Server.now(), "email", r.s("email"), "salary", 0, "salary_min", 0, "maker", r.me,
				"type_data", srv.typeData(r.json("pic"), new JsonArray()));
		items.add(0, item);
		StatusesApi statuses = srv.module(StatusesApi.class);
		JsonObject weibo = statuses.publish(r.me, r.i("company_id"), r.s("remark"), 9, item.get("id").getAsInt(),
				item.getAsJsonArray("type_data"));
		return statuses.view(weibo, r.me);
	}

	Object upload(Server.Request r) {
		return srv.store(r.upload("pic"));
	}
}
