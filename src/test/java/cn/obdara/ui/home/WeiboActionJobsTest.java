/*
 * Drives the action buttons on the first home-timeline row through the composer and the like
 * toggle, checking the row's counters, the local cache and the server after each step. The act
 * helper taps an action, fills the composer, optionally taps the mark, sends, waits for the
 * composer to finish and passes its result back to the main screen with reply, so each call leaves
 * the list ready for the next. Every step works on the same weibo and row, so the order of the
 * steps fixes each expected count.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.Weibo;

import org.junit.Test;

/**
 * Wang forwards, comments and likes Li's weibo from its row in the home timeline.
 */
public class WeiboActionJobsTest extends HomeJobs {

	@Test
	public void forwardsAndCommentsWithAndWithoutTheMarkCountOnTheRowAndTheServer() throws Exception {
		liPosts("hello");
		ListView home = startMain();
		// Each call raises one counter or both: a forward without the mark gives (1,0), a forward
		// with the mark also comments (2,1), a comment alone gives (2,2), and a comment with the
		// mark also forwards, giving (3,3).
		act(home, R.id.tv_wb_action_transpond, "", false);
		assertCounts(home, 1, 0);
		act(home, R.id.tv_wb_action_transpond, "fw and say", true);
		assertCounts(home, 2, 1);
		act(home, R.id.tv_wb_action_comment, "say", false);
		assertCounts(home, 2, 2);
		act(home, R.id.tv_wb_action_comment, "say and fw", true);
		assertCounts(home, 3, 3);

		// The marked comment was also forwarded, so the first weibo retrieved is that forward: its
		// text is the comment and its transpond is the original hello, whose counts match the row.
		Weibo hello = (Weibo) WeiboBiz.retrieveWeibos().get(0);
		assertEquals("hello", hello.getTranspond().getContent());
		assertEquals("say and fw", hello.getContent());
		assertEquals(3, hello.getTranspond().getTranspondCount());
		assertEquals(3, hello.getTranspond().getComment());
		assertEquals(3, WeiboBiz.retrieveComments(hello.getTranspond().getWeiboId()).size());
		// Newest first the list is the marked comment's forward, the marked forward, the empty
		// forward and hello, so index 2 is the empty forward, which carries the forward_weibo
		// string as its text.
		assertEquals(app.getString(R.string.forward_weibo), ((Weibo) WeiboBiz.retrieveWeibos().get(2)).getContent());
	}

	@Test
	public void aLikeShowsOnTheRowInTheCacheAndOnTheServerAndAnUnlikeTakesItBack() throws Exception {
		liPosts("hello");
		ListView home = startMain();
		laidOutRow(home, 0).findViewById(R.id.tv_wb_action_like).performClick();
		assertTrue(laidOutRow(home, 0).findViewById(R.id.tv_wb_action_like).isSelected());
		// Counts on the action buttons are a full-width space (U+3000) followed by the number.
		assertEquals("\u30001", text(laidOutRow(home, 0), R.id.tv_wb_action_like));
		assertTrue(((Weibo) WeiboSqlHelper.getInstance(app).getWeiBoList().get(0)).hasLike());
		// The cache flag is checked at once, but the server count is polled because it may change
		// only after the click has returned.
		Backend.waitUntil(() -> ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getLikes() == 1);

		laidOutRow(home, 0).findViewById(R.id.tv_wb_action_like).performClick();
		assertFalse(laidOutRow(home, 0).findViewById(R.id.tv_wb_action_like).isSelected());
		assertEquals("\u30000", text(laidOutRow(home, 0), R.id.tv_wb_action_like));
		Backend.waitUntil(() -> ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getLikes() == 0);
		assertFalse(((Weibo) WeiboSqlHelper.getInstance(app).getWeiBoList().get(0)).hasLike());
	}

	/** Taps the action on the first row, writes text, sets the mark, sends and returns to the list. */
	private void act(ListView home, int action, String text, boolean mark) throws Exception {
		// Works on row 0 only; the action id decides whether the composer forwards or comments.
		laidOutRow(home, 0).findViewById(action).performClick();
		CreateWeiboAct composer = next(CreateWeiboAct.class);
		((EditText) composer.findViewById(R.id.edt_weibo_content)).setText(text);
		if (mark) {
			click(composer, R.id.iv_mark);
		}
		click(composer, R.id.btn_send);
		// Waiting for isFinishing makes sure the send has completed before reply delivers the
		// composer's result to the main activity.
		Backend.waitUntil(() -> composer.isFinishing());
		reply(mainAct(), composer);
	}

	private static void assertCounts(ListView home, int forwards, int comments) {
		View row = laidOutRow(home, 0);
		// Both counters are read from a fresh laidOutRow, so the values come from the list as it
		// is now.
		assertEquals("\u3000" + forwards, text(row, R.id.tv_wb_action_transpond));
		assertEquals("\u3000" + comments, text(row, R.id.tv_wb_action_comment));
	}
}
