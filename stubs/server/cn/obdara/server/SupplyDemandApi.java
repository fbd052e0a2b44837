// Part of the backend stand-in (see Server): supply and demand posts of organisations, each
// announced by a weibo.
package cn.obdara.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SupplyDemandApi extends Server.Api {
	/** Posts in SUPPLYDEMAND keys (type 1 supply, 2 demand; category 0 default, 1 product, 2 service, 3 other), newest first. */
	final List<JsonObject> items = new ArrayList<JsonObject>();

	SupplyDemandApi(Server srv) {
		super(srv);
	}

	JsonObject item(int id) {
		return Server.find(items, "id", id);
	}

	/** Posts of company_id (all when 0) of that type and category (all when 0). */
	Object getSupplyOrDemand(Server.Request r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : SquareApi.ofOrg(items, r.i("company_id"))) {
			if (o.get("type").getAsInt() == r.i("type") && (r.i("category") == 0 || o.get("category").getAsInt() == r.i("category"))) {
				list.add(o);
			}
		}
		return Server.page(list, "id", r.i("max_id"), r.i("count"));
	}

	Object getSupplyOrDemandInfo(Server.Request r) {
		JsonObject item = item(r.i("supplyordemand_id"));
		return srv.module(SquareApi.class).info(item == null ? 0 : item.get("type").getAsInt() + 1, "supplyordemand", item,
				r.i("count"));
	}

	/** Stores the post and announces it with a weibo (reltype 10 supply, 11 demand), which is the result. */
	Object publish(Server.Request r) {
		int type = r.i("type");
		JsonObject item = srv.module(SquareApi.class).newItem(r.i("company_id"), "id", srv.nextId(), "title", null,
				"creator", r.me, "type", type, "category", r.i("category"), "content", r.s("content"), "ctime", Server.now(),
				"type_data", srv.typeData(r.json("pic"), r.json("file")));
		items.add(0, item);
		StatusesApi statuses = srv.module(StatusesApi.class);
		JsonObject weibo = statuses.publish(r.me, r.i("company_id"), r.s("content"), 9 + type, item.get("id").getAsInt(),
				item.getAsJsonArray("type_data"));
		return statuses.view(weibo, r.me);
	}

	Object upload(Server.Request r) {
		return srv.store(r.upload("pic"));
	}
}
