/*
 * Robolectric tests of the splash screen's routing: each opens WelcomeAct, lets three simulated
 * seconds pass on the main looper, and checks which screen was started next, depending on whether
 * a user is stored and whether the guide was read.
 */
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

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.local.AppLocalCache;
import cn.obdara.server.Scene;

import java.time.Duration;

import org.junit.Test;

/**
 * The app's start: the splash opens the login screen when no user is stored, the guide until it is
 * read, then the main screen with its four tabs; back on the splash leaves.
 */
public class WelcomeActTest extends Scene {

	@Test
	public void withNoStoredUserTheLoginScreenOpens() {
		// Nobody signed up, so no user is stored.
		assertEquals(LoginAct.class.getName(), nextScreenAfterTheSplash().getComponent().getClassName());
	}

	@Test
	public void withAStoredUserTheMainScreenOpensWithItsTabs() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		AppLocalCache.setGuideReaded(true);
		Intent next = nextScreenAfterTheSplash();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());

		Activity main = open(MainAct.class, next);
		for (int tab : new int[] {R.id.tv_tab_home, R.id.tv_tab_msg, R.id.tv_tab_find, R.id.tv_tab_my}) {
			assertTrue(main.findViewById(tab).isShown());
		}
		// The home tab starts selected, and the My tab shows its label.
		assertTrue(main.findViewById(R.id.tv_tab_home).isSelected());
		assertEquals(main.getString(R.string.tab_my), text(main, R.id.tv_tab_my));
	}

	@Test
	public void withAStoredUserTheGuideShowsItsFourPagesUntilRead() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		Intent next = nextScreenAfterTheSplash();
		assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());

		GuideAct guide = open(GuideAct.class, next);
		guide.onBackPressed();
		// Back does not close the guide.
		assertFalse(guide.isFinishing());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.hvp_guide);
		assertEquals(4, pager.getAdapter().getCount());
		// After jumping to the last of the four pages without animation, only a start button that
		// is shown is clicked, since the pager also keeps neighbouring pages as children.
		pager.setCurrentItem(3, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.btn_start);
			if (start.isShown()) {
				start.performClick();
			}
		}
		assertTrue(guide.isFinishing());
		assertEquals(MainAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The guide now counts as read, so the next splash goes straight to the main screen.
		assertEquals(MainAct.class.getName(), nextScreenAfterTheSplash().getComponent().getClassName());
	}

	@Test
	public void backOnTheSplashLeavesWithoutOpeningAScreen() {
		WelcomeAct welcome = open(WelcomeAct.class, null);
		welcome.onBackPressed();
		// After back, the three seconds pass with the splash finishing and no screen started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		assertNull(started());
	}

	private static Intent nextScreenAfterTheSplash() {
		open(WelcomeAct.class, null);
		// Three simulated seconds let the splash's delayed step run; started() then takes the
		// intent it produced, or null if there was none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return started();
	}
}
