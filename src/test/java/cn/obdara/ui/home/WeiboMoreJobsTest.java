/*
 * Exercises the per-row more menu and the delete from the detail screen, for a timeline of li's
 * hello and the current user's own newer "mine". Menu actions are chosen by position: the
 * assertions show 7 toggles the favourite, 8 copies the text, and 9 deletes after a confirming
 * dialog. Each result is checked in the list, the local weibo cache and the server.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.FavoriteBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Weibo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The "more" actions on a weibo row that stay in the app: favourite and unfavourite Li's
 * weibo, copy its text, delete Wang's own.
 */
public class WeiboMoreJobsTest extends HomeJobs {

	@Test
	public void favouriteUnfavouriteCopyAndDeleteMyOwn() throws Exception {
		liPosts("hello");
		WeiboBiz.publishWeibo("mine", "[]");
		ListView home = startMain();
		// The own post is newer, so it is row 0 and li's hello is row 1.
		assertEquals("hello", text(laidOutRow(home, 1), R.id.tv_weibo_content));

		more(home, 1, 7);
		// The first pick favourites and the second unfavourites, with the server list polled and
		// the cache flag checked each time.
		Backend.waitUntil(() -> FavoriteBiz.retrieveFavoriteWeibos().size() == 1);
		assertEquals("hello", ((Weibo) FavoriteBiz.retrieveFavoriteWeibos().get(0)).getContent());
		assertTrue(((Weibo) WeiboSqlHelper.getInstance(app).getWeiBoList().get(1)).isFavorited());
		more(home, 1, 7);
		Backend.waitUntil(() -> FavoriteBiz.retrieveFavoriteWeibos().isEmpty());
		assertFalse(((Weibo) WeiboSqlHelper.getInstance(app).getWeiBoList().get(1)).isFavorited());

		more(home, 1, 8);
		assertEquals("hello", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

		more(home, 0, 9);
		answer(AlertDialog.BUTTON_POSITIVE);
		// The list counts two entries besides its weibo rows, so 3 means one weibo row is left.
		Backend.waitUntil(() -> home.getCount() == 3);
		assertEquals("hello", text(laidOutRow(home, 0), R.id.tv_weibo_content));
		// Every cached weibo must be hello, so the deleted one left the cache too.
		for (BaseModel w : WeiboSqlHelper.getInstance(app).getWeiBoList()) {
			assertEquals("hello", ((Weibo) w).getContent());
		}
		assertEquals(1, WeiboBiz.retrieveWeibos().size());
	}

	@Test
	public void deletingMyOwnWeiboFromItsDetailClosesItAndDropsTheRow() throws Exception {
		liPosts("hello");
		WeiboBiz.publishWeibo("mine", "[]");
		ListView home = startMain();
		laidOutRow(home, 0).performClick();
		WeiboDetailAct detail = next(WeiboDetailAct.class);
		click(detail, R.id.btn_more);
		// Item 9 of the detail's more menu deletes as it does on the row; the confirmed delete
		// closes the detail, and reply hands its result to the main screen.
		pick(9);
		answer(AlertDialog.BUTTON_POSITIVE);
		Backend.waitUntil(() -> detail.isFinishing());
		reply(mainAct(), detail);
		assertEquals(3, home.getCount());
		assertEquals("hello", text(laidOutRow(home, 0), R.id.tv_weibo_content));
		assertEquals(1, WeiboSqlHelper.getInstance(app).getWeiBoList().size());
		assertEquals(1, WeiboBiz.retrieveWeibos().size());
	}

	/** Opens the "more" menu of row i and picks item. */
	private static void more(ListView home, int i, int item) {
		// The menu opens from the row's more button and pick chooses the item by position.
		laidOutRow(home, i).findViewById(R.id.tv_wb_action_more).performClick();
		pick(item);
	}
}
