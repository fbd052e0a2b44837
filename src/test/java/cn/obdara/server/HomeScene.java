package cn.obdara.server;

/** What the app never makes, for the home tests: an organisation's app and a file to attach. */
public class HomeScene {

	public static void app(Server server, int org, String name, String entry) {
		server.module(AppApi.class).add(org, name, entry);
	}

	/** Stores the file; the result is its entry for a weibo's "file" array. */
	public static String file(Server server, String name, String text) {
		Server.Upload upload = new Server.Upload();
		upload.fileName = name;
		upload.data = text.getBytes();
		return server.store(upload).toString();
	}
}
