package cn.obdara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.server.Server;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the splash opens the login screen when no user is stored, the main screen with
 * its four tabs when one is.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest {

	@Test
	public void withNoStoredUserTheLoginScreenOpens() {
		UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).clearUser();
		assertEquals(LoginAct.class.getName(), nextScreenAfterTheSplash().getComponent().getClassName());
	}

	@Test
	public void withAStoredUserTheMainScreenOpensWithItsTabs() throws Exception {
		Server server = Backend.start();
		try {
			Backend.signUp("13800000001", "Li", "secret");
			AppLocalCache.setGuideReaded(true);
			Intent next = nextScreenAfterTheSplash();
			assertEquals(MainAct.class.getName(), next.getComponent().getClassName());

			Activity main = Robolectric.buildActivity(MainAct.class, next).setup().get();
			for (int tab : new int[] {R.id.tv_tab_home, R.id.tv_tab_msg, R.id.tv_tab_find, R.id.tv_tab_my}) {
				assertTrue(main.findViewById(tab).isShown());
			}
			assertTrue(main.findViewById(R.id.tv_tab_home).isSelected());
			assertEquals(main.getString(R.string.tab_my), ((TextView) main.findViewById(R.id.tv_tab_my)).getText().toString());
		} finally {
			server.stop();
		}
	}

	private static Intent nextScreenAfterTheSplash() {
		Robolectric.buildActivity(WelcomeAct.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
