package cn.obdara;

import cn.obdara.biz.OauthBiz;
import cn.obdara.model.Auth;
import cn.obdara.model.User;
import cn.obdara.server.Server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in started in this JVM, and accounts made through the app's own calls.
 */
public class Backend {

	/** A fresh stand-in that this JVM's HTTP goes to. */
	public static Server start() throws Exception {
		Server server = Server.start(0);
		server.useAsProxy();
		return server;
	}

	public static AppSession session() {
		return ((App) RuntimeEnvironment.getApplication()).getAppSession();
	}

	/** Registers with the code the server sends; the app then holds this user, as RegisterAct does. */
	public static User signUp(String phone, String name, String password) throws Exception {
		User user = new User(phone, password);
		user.setUserName(name);
		Auth auth = OauthBiz.register2(user, OauthBiz.sendMobileVerify(user));
		session().cacheAuthInfo(auth, true);
		return auth.getUser();
	}

	/** Logs in; the app then holds this user, as LoginAct does. */
	public static User logIn(String phone, String password) throws Exception {
		Auth auth = OauthBiz.login(new User(phone, password));
		session().cacheAuthInfo(auth, true);
		return auth.getUser();
	}

	/**
	 * Lets the main looper and the app's background tasks run until done holds (a check that
	 * throws, e.g. on a list not filled yet, counts as not yet); fails after 10 s.
	 */
	public static void waitUntil(Callable<Boolean> done) throws Exception {
		Exception last = null;
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (done.call()) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the app did not get there in 10 s", last);
	}
}
