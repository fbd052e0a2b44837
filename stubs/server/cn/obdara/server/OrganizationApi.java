// Part of the backend stand-in (see Server): organisations, joining them and sharing app items to them.
package cn.obdara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OrganizationApi extends Server.Api {
	OrganizationApi(Server srv) {
		super(srv);
	}

	Object getOrgList(Server.Request r) {
		return srv.orgsOf(r.me);
	}

	/** 1: the organisation checks applications, its creator is told; 2: joined at once. */
	Object DoJoinCompany(Server.Request r) {
		JsonObject org = srv.org(r.i("company_id"));
		int id = org.get("id").getAsInt();
		if (srv.memberState(id, r.me) != -1) {
			throw new Server.Fail("00011", "already applied or joined");
		}
		boolean check = org.get("check_apply").getAsInt() == 1;
		srv.members.add(Server.obj("org", id, "uid", r.me, "state", check ? 0 : 1));
		if (check) {
			srv.notice(org.get("creator").getAsInt(), -1, r.me, id, 0,
					(r.s("user_name") == null ? srv.user(r.me).get("uname").getAsString() : r.s("user_name")) + " asks to join "
							+ org.get("name").getAsString(), "freshman");
			return 1;
		}
		return 2;
	}

	/** Leaves an organisation; the official one stays joined. */
	Object exitCompany(Server.Request r) {
		if (r.i("company_id") != Server.OFFICIAL_ORG_ID) {
			srv.members.remove(membership(r.i("company_id"), r.me));
		}
		return true;
	}

	Object SearchCompany(Server.Request r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : srv.orgs) {
			if (r.s("company_name") == null || o.get("name").getAsString().contains(r.s("company_name"))) {
				found.add(0, o);
			}
		}
		return Server.page(found, "id", r.i("max_id"), r.i("count"));
	}

	/** Creates an organisation its creator administers; the result is the creator as the app reads itself. */
	Object CreateCompany(Server.Request r) {
		String name = r.s("company_name");
		if (name == null) {
			throw new Server.Fail("00005", "full organisation name needed");
		}
		if (Server.find(srv.orgs, "name", name) != null) {
			throw new Server.Fail("00012", "organisation name taken");
		}
		int id = srv.nextId();
		srv.orgs.add(Server.obj("id", id, "short_name", r.s("short_name"), "name", name, "logo", null, "admin_level", 1,
				"spokesman_level", 0, "headership", null, "is_attestation", 0, "type", "0", "fax", null, "contact_tel", null,
				"email", null, "qq", null, "website", null, "location", null, "state", 1, "check_apply", r.i("check_apply"),
				"creator", r.me));
		srv.members.add(Server.obj("org", id, "uid", r.me, "state", 1));
		return srv.module(UserApi.class).view(r.me, r.me);
	}

	/** The organisation (its state the caller's), counts of its recruitments, supplies and demands, its members and its newest recruitments. */
	Object GetOrganizeInfo(Server.Request r) {
		int id = r.i("company_id");
		List<JsonObject> recruitments = SquareApi.ofOrg(srv.module(LookPersonApi.class).items, id);
		int supply = 0;
		int demand = 0;
		for (JsonObject sd : SquareApi.ofOrg(srv.module(SupplyDemandApi.class).items, id)) {
			if (sd.get("type").getAsInt() == 1) {
				supply++;
			} else {
				demand++;
			}
		}
		JsonArray spokesmen = new JsonArray();
		for (JsonObject m : srv.members) {
			if (m.get("org").getAsInt() == id && m.get("state").getAsInt() == 1) {
				spokesmen.add(srv.user(m.get("uid").getAsInt()));
			}
		}
		// state as the caller stands: 0 not joined, 1 joined, 2 waiting for approval.
		JsonObject org = srv.org(id).deepCopy();
		org.addProperty("state", new int[] {0, 2, 1}[srv.memberState(id, r.me) + 1]);
		return Server.obj("OrgData", org, "lookperson_count", recruitments.size(), "supply_count", supply,
				"demand_count", demand, "Spokesman", spokesmen, "LookPerson", Server.page(recruitments, "id", 0, 20));
	}

	Object agreeFreshman(Server.Request r) {
		membership(r.i("company_id"), r.i("user_id")).addProperty("state", 1);
		dropNotice(r);
		return true;
	}

	Object ignorFreshman(Server.Request r) {
		srv.members.remove(membership(r.i("company_id"), r.i("user_id")));
		dropNotice(r);
		return true;
	}

	/** Shares an app item (reltype 9..13, relevancy its id) as one weibo in each organisation. */
	Object share(Server.Request r) {
		for (int org : r.ids("company_ids")) {
			srv.module(StatusesApi.class).publish(r.me, org, r.s("content"), r.i("reltype"), r.i("relevancy"), new JsonArray());
		}
		return true;
	}

	private JsonObject membership(int org, int uid) {
		for (JsonObject m : srv.members) {
			if (m.get("org").getAsInt() == org && m.get("uid").getAsInt() == uid) {
				return m;
			}
		}
		return null;
	}

	/** Drops the application notice the caller just handled; like the app, counts no new members any more. */
	private void dropNotice(Server.Request r) {
		srv.clear(r.me, "freshman");
		for (Iterator<JsonObject> it = srv.notices.iterator(); it.hasNext();) {
			JsonObject n = it.next();
			if (n.get("mRelType").getAsInt() == -1 && n.get("mOrgId").getAsInt() == r.i("company_id")
					&& n.get("mSenderId").getAsInt() == r.i("user_id") && n.get("mIncepterId").getAsInt() == r.me) {
				it.remove();
			}
		}
	}
}
