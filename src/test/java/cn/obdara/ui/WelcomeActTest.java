package cn.obdara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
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
 * The app's start: the splash opens the login screen when no user is stored, the guide until it is
 * read, then the main screen with its four tabs; back on the splash leaves.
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

	@Test
	public void withAStoredUserTheGuideShowsItsFourPagesUntilRead() throws Exception {
		Server server = Backend.start();
		try {
			Backend.signUp("13800000001", "Li", "secret");
			Intent next = nextScreenAfterTheSplash();
			assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());

			GuideAct guide = Robolectric.buildActivity(GuideAct.class, next).setup().get();
			guide.onBackPressed();
			assertFalse(guide.isFinishing());
			ViewPager pager = (ViewPager) guide.findViewById(R.id.hvp_guide);
			assertEquals(4, pager.getAdapter().getCount());
			pager.setCurrentItem(3, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View start = pager.getChildAt(i).findViewById(R.id.btn_start);
				if (start.isShown()) {
					start.performClick();
				}
			}
			assertTrue(guide.isFinishing());
			assertEquals(MainAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
			assertEquals(MainAct.class.getName(), nextScreenAfterTheSplash().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void backOnTheSplashLeavesWithoutOpeningAScreen() {
		UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).clearUser();
		WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		welcome.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Intent nextScreenAfterTheSplash() {
		Robolectric.buildActivity(WelcomeAct.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
