// Part of the backend stand-in (see Server): accounts. A verification code is not sent by SMS; it
// is returned to the app, which fills it in.
package cn.obdara.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class OauthApi extends Server.Api {
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	OauthApi(Server srv) {
		super(srv);
	}

	Object sendMobileVerify(Server.Request r) {
		if (Server.find(srv.users, "mobile", r.s("identity")) != null) {
			throw new Server.Fail("00014", "phone number registered");
		}
		return newCode(r.s("identity"));
	}

	Object sendVerifyForPwd(Server.Request r) {
		account(r.s("identity"));
		return newCode(r.s("identity"));
	}

	Object checkVerifyForPwd(Server.Request r) {
		return r.s("verify") != null && r.s("verify").equals(codes.get(r.s("identity")));
	}

	Object updatePassword(Server.Request r) {
		srv.passwords.put(account(r.s("identity")).get("id").getAsInt(), r.s("password"));
		codes.remove(r.s("identity"));
		return true;
	}

	Object register_new(Server.Request r) {
		String phone = r.s("identity");
		if (r.s("verify") == null || !r.s("verify").equals(codes.get(phone))) {
			throw new Server.Fail("00013", "verification code invalid");
		}
		if (Server.find(srv.users, "mobile", phone) != null) {
			throw new Server.Fail("00014", "phone number registered");
		}
		if (r.s("user_name") == null) {
			throw new Server.Fail("00002", "user name needed");
		}
		if (Server.find(srv.users, "uname", r.s("user_name")) != null) {
			throw new Server.Fail("00015", "user name taken");
		}
		codes.remove(phone);
		int uid = srv.nextId();
		srv.users.add(Server.obj("id", uid, "uname", r.s("user_name"), "face", null, "py", Server.py(r.s("user_name")),
				"sex", 1, "email", null, "mobile", phone, "province", 0, "city", 0, "location", null, "birthday", 0,
				"mood", null, "follower_count", 0, "following_count", 0, "weibo_count", 0, "fav_count", 0,
				"colab_count", 0, "is_followed", "unfollow"));
		srv.passwords.put(uid, r.s("password"));
		srv.members.add(Server.obj("org", Server.OFFICIAL_ORG_ID, "uid", uid, "state", 1));
		return auth(uid);
	}

	Object register(Server.Request r) {
		return register_new(r);
	}

	Object login(Server.Request r) {
		JsonObject user = account(r.s("identity"));
		int uid = user.get("id").getAsInt();
		if (!srv.passwords.get(uid).equals(r.s("password"))) {
			throw new Server.Fail("00103", "wrong password");
		}
		return auth(uid);
	}

	private JsonObject auth(int uid) {
		return Server.obj("token", srv.issueToken(uid), "user", srv.userView(uid));
	}

	private JsonObject account(String phone) {
		JsonObject user = Server.find(srv.users, "mobile", phone);
		if (user == null) {
			throw new Server.Fail("00001", "no such account");
		}
		return user;
	}

	private String newCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		return code;
	}
}
