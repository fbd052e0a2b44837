/*
 * Checks the screens the message tab opens for what others did to the current user: comments on
 * weibos and app items, likes, and notices to approve or refuse. Each test acts as another user
 * through the business layer, then as wang opens the tab row for that kind, checking the list and
 * that the server's unread counts for those kinds reach zero. notices() builds three pending
 * notices, and answerNotice always answers position 1 because each answer removes that row and
 * moves the next notice up.
 */
package cn.obdara.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.SquareBiz;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What others did to me: comments on my weibo and my app items, likes, and the notifications I
 * answer.
 */
public class InboxJobsTest extends Scene {

	@Before
	public void wangAndLiInAcme() throws Exception {
		inAcme();
	}

	@Test
	public void commentsOnMyWeiboAndMyAppItemsAndLikesOfMyWeibo() throws Exception {
		asWang();
		Weibo hello = WeiboBiz.publishWeibo("hello", "[]");
		Weibo bikes = SupplyDemandBiz.publish(SupplyDemand.SupplyDemandCategory.values()[0], SupplyDemand.SupplyDemandType.SUPPLY,
				"bikes for sale", "[]", "[]");
		asLi();
		comment(hello, "nice");
		// The app-item comment goes through SquareBiz with the supply's revelancy id rather than
		// its weibo id.
		SquareBiz.comment(2, bikes.getRevelancy(), wang.getId(), "how much?", 0);
		WeiboBiz.likeWeibo(hello.getWeiboId());

		asWang();
		ListView tab = messageTab();
		// Row 0 counts the weibo comment and the app comment together, so it reads 2.
		Backend.waitUntil(() -> "2".equals(text(row(tab, 0), R.id.tv_regular_msg_count)));
		row(tab, 0).performClick();
		CommentAct comments = next(CommentAct.class);
		ListView onWeibo = (ListView) comments.findViewById(R.id.lv_wb_comment);
		Backend.waitUntil(() -> rows(onWeibo) == 1);
		assertEquals("Li", text(row(onWeibo, 0), R.id.tv_name));
		assertEquals("nice", text(row(onWeibo, 0), R.id.tv_prompt_content));
		assertEquals("hello", text(row(onWeibo, 0), R.id.tv_weibo_content));
		// The app-comment count stays visible until its tab is opened, then hides.
		assertTrue(comments.findViewById(R.id.tv_app_comment_count).isShown());
		click(comments, R.id.ll_tab_app_comment);
		ListView onApps = (ListView) comments.findViewById(R.id.lv_app_comment);
		Backend.waitUntil(() -> rows(onApps) == 1);
		assertTrue(text(row(onApps, 0), R.id.tv_prompt_content).endsWith(": how much?"));
		assertEquals("bikes for sale", text(row(onApps, 0), R.id.tv_weibo_content));
		assertFalse(comments.findViewById(R.id.tv_app_comment_count).isShown());
		assertEquals(0, unread(wang, "weibo_comment") + unread(wang, "app_comment"));

		// Row 1 opens the likes.
		row(tab, 1).performClick();
		LikeAct likes = next(LikeAct.class);
		ListView liked = (ListView) likes.findViewById(R.id.lv_like);
		Backend.waitUntil(() -> rows(liked) == 1);
		assertEquals("hello", text(row(liked, 0), R.id.tv_weibo_content));
		assertEquals(0, unread(wang, "like"));
	}

	@Test
	public void approvingAnApplicationDecliningAnInvitationApprovingAJoiner() throws Exception {
		Notices n = notices();
		// Answers go newest first: li's application, the invitation to wang, then Zhao joining
		// Beta; item 0 agrees and item 1 refuses.
		answerNotice(n.list, 1, 0);
		assertTrue(inGroup(li, n.appliedTo));
		answerNotice(n.list, 1, 1);
		assertFalse(inGroup(wang, n.invitedTo));
		answerNotice(n.list, 1, 0);
		// A member state of 1 is the approved joiner; the refusing test expects -1.
		assertEquals(1, memberState(n.beta, n.zhao));
		assertEquals(0, unread(wang, "freshman") + unread(wang, "group_invite") + unread(wang, "group_apply"));
	}

	@Test
	public void refusingAnApplicationAcceptingAnInvitationRefusingAJoiner() throws Exception {
		Notices n = notices();
		answerNotice(n.list, 1, 1);
		assertFalse(inGroup(li, n.appliedTo));
		answerNotice(n.list, 1, 0);
		assertTrue(inGroup(wang, n.invitedTo));
		answerNotice(n.list, 1, 1);
		assertEquals(-1, memberState(n.beta, n.zhao));
	}

	@Test
	public void aLabelRowThatShowedANoticeOpensNothing() throws Exception {
		ListView list = notices().list;
		// The label at the first adapter position is built into the view of row 1, which had shown
		// a notice; tapping it must open no dialog.
		View label = list.getAdapter().getView(list.getHeaderViewsCount(), row(list, 1), list);
		label.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Ids from notices() that each answer is checked against.
	 */
	private static class Notices {
		User zhao;
		int beta, invitedTo, appliedTo;
		ListView list;
	}

	/** Zhao asks to join Wang's Beta, Li invites Wang to a group, then asks to join Wang's; Wang opens the notifications. */
	private Notices notices() throws Exception {
		// Three notices for wang are made in order: Zhao joins Beta, li invites wang to Cooks, and
		// li applies to Riders.
		Notices n = new Notices();
		asWang();
		n.beta = OrganizationBiz.createOrganization("Beta Ltd", "Beta", "Wang", true).getDefaultOrgId();
		n.appliedTo = group(wang.getId(), "Riders", true);
		n.invitedTo = group(li.getId(), "Cooks", false);
		n.zhao = Backend.signUp("13800000003", "Zhao", "secret");
		OrganizationBiz.joinOrganization(n.beta, "Zhao");
		invite(n.invitedTo, li, wang);
		asLi();
		GroupBiz.apply(n.appliedTo, "me too");

		asWang();
		ListView tab = messageTab();
		// Row 4 of the tab is the notices row; its count reaches 3 once all three have arrived.
		Backend.waitUntil(() -> "3".equals(text(row(tab, 4), R.id.tv_regular_msg_count)));
		row(tab, 4).performClick();
		n.list = (ListView) next(NotificationAct.class).findViewById(R.id.lv_notification);
		// The list holds a label row and the three notices, with li's application at position 1.
		Backend.waitUntil(() -> rows(n.list) == 4);
		assertEquals("Li asks to join Riders", text(row(n.list, 1), R.id.tv_title));
		return n;
	}

	/** Taps the notice at position and picks item of the agree / disagree dialog; waits until it is gone. */
	private static void answerNotice(ListView list, int position, int item) throws Exception {
		// Each answer removes its row, so the wait compares with the count before the tap.
		int before = rows(list);
		row(list, position).performClick();
		pick(item);
		Backend.waitUntil(() -> rows(list) == before - 1);
	}
}
