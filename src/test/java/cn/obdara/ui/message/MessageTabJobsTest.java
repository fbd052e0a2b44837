/*
 * Checks the message tab's five fixed rows of counts, the conversation rows after them, and the
 * unread badge on the main screen. The first test has li send wang a comment, a like, a mention
 * and a letter, then checks that opening one kind lowers the badge by one and hides that row's
 * count. The second creates 21 conversations, pages them with the list footer, and refreshes by
 * tapping the tab again.
 */
package cn.obdara.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.zytec.java.utils.DatetimeUtil;

import org.junit.Before;
import org.junit.Test;

/**
 * The message tab: its fixed rows with what others did, my conversations, and the badges.
 */
public class MessageTabJobsTest extends Scene {

	@Before
	public void wangAndLiInAcme() throws Exception {
		inAcme();
	}

	@Test
	public void theTabCountsWhatOthersDidAndAKindClearsOnceRead() throws Exception {
		asWang();
		Weibo hello = WeiboBiz.publishWeibo("hello", "[]");
		asLi();
		comment(hello, "nice");
		WeiboBiz.likeWeibo(hello.getWeiboId());
		WeiboBiz.publishWeibo("lunch? @Wang", "[]");
		int conversation = PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "hi Wang", "[]", "[]").getPLMessage().getGroupId();

		asWang();
		onWifi();
		TextView badge = (TextView) main(null).findViewById(R.id.tv_new_msg_count);
		Backend.waitUntil(() -> badge.isShown());
		// The badge sums the four kinds sent: comment, like, mention and letter.
		assertEquals("4", badge.getText().toString());
		ListView list = messageTab();
		// Waiting for row 2's count too means the counts are loaded before the loop reads rows 0
		// to 2, one each.
		Backend.waitUntil(() -> rows(list) == 6 && "1".equals(text(row(list, 2), R.id.tv_regular_msg_count)));
		for (int kind = 0; kind < 3; kind++) {
			assertEquals("1", count(list, kind, R.id.tv_regular_msg_count));
		}
		View letter = row(list, 5);
		assertEquals("Li", text(letter, R.id.tv_pl_msg_name));
		assertEquals("Li: hi Wang", text(letter, R.id.tv_pl_msg_content));
		// The time shown is the conversation's time formatted by DatetimeUtil.
		assertEquals(DatetimeUtil.convertDateTime(conversationTime(conversation)), text(letter, R.id.tv_pl_msg_time));
		assertEquals("1", count(list, 5, R.id.tv_pl_msg_count));

		row(list, 2).performClick();
		AtMeAct atMe = next(AtMeAct.class);
		ListView mentions = (ListView) atMe.findViewById(R.id.lv_atme);
		// Opening the mentions drops the badge from 4 to 3 and hides row 2's count.
		Backend.waitUntil(() -> rows(mentions) == 1 && "3".equals(badge.getText().toString()));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_regular_msg_count).getVisibility());
		assertEquals(0, unread(wang, "atme"));
	}

	@Test
	public void conversationsPageByTheFooterAndRefreshFromTheTab() throws Exception {
		int oldest = PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "letter 1", "[]", "[]").getPLMessage().getGroupId();
		// The pause gives the first conversation an earlier time than the rest, so it sorts last.
		Thread.sleep(1100);
		for (int i = 2; i <= 21; i++) {
			PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "letter " + i, "[]", "[]");
		}
		asWang();
		ListView list = messageTab();
		// 25 rows are the five fixed ones plus the first page of 20 conversations, newest first.
		Backend.waitUntil(() -> rows(list) == 25);
		assertEquals("Li: letter 21", text(row(list, 5), R.id.tv_pl_msg_content));
		footer(list).performClick();
		Backend.waitUntil(() -> rows(list) == 26);
		assertEquals("Li: letter 1", text(row(list, 25), R.id.tv_pl_msg_content));
		// Once all 21 are loaded the footer is hidden.
		assertEquals(View.GONE, footer(list).getVisibility());

		asLi();
		// The reply moves the oldest conversation to the top; tapping the tab reloads the first
		// page back to 25 rows.
		PersonalLetterBiz.reply(oldest, "still there?", "[]", "[]");
		asWang();
		list.getRootView().findViewById(R.id.tv_tab_msg).performClick();
		Backend.waitUntil(() -> rows(list) == 25 && text(row(list, 5), R.id.tv_pl_msg_content).equals("Li: still there?"));
	}

	private static String count(ListView list, int position, int id) {
		TextView count = (TextView) row(list, position).findViewById(id);
		// A count must be visible before its text is read, so a hidden count fails here.
		assertTrue(count.getVisibility() == View.VISIBLE);
		return count.getText().toString();
	}
}
