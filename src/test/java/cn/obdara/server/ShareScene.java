package cn.obdara.server;

/** What the app never makes, for the share tests: a group. */
public class ShareScene {

	public static int group(Server server, int creator, String name) {
		return server.module(GroupApi.class).create(creator, name, name, true).get("id").getAsInt();
	}
}
