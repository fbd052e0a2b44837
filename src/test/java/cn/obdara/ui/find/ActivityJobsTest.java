/*
 * Drives the activity list and its detail screen as Li, against a backend seeded with one activity
 * of Zhao's. It checks that a comment made from either screen shows in the list row's count and is
 * stored on the server. The list stays open underneath while the detail is used, and reply hands
 * the detail's result back so the list can update its count.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.SquareBiz;
import cn.obdara.model.User;
import cn.obdara.server.Scene;

import org.junit.Test;

/** Activities: the list, commenting on a row, the detail and commenting there. */
public class ActivityJobsTest extends Scene {

	@Test
	public void commentARowThenTheDetail() throws Exception {
		User zhao = Backend.signUp("13800000003", "Zhao", "secret");
		int picnic = activity(zhao.getId(), "Picnic");
		Backend.signUp("13800000001", "Li", "secret");
		ActivityAct activities = open(ActivityAct.class, null);
		ListView list = (ListView) activities.findViewById(R.id.lv_activity_list);
		// The list's adapter also counts two extra entries besides the rows, so one activity makes
		// a count of 1 + 2.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("Picnic", text(row(list, 0), R.id.tv_activity_list_item_title));
		assertEquals("Hall 1", text(row(list, 0), R.id.tv_activity_list_item_address));

		row(list, 0).findViewById(R.id.tv_action_comment).performClick();
		sendComment(activities, "Count me in");
		// One comment so far, so the row's comment label reads 1.
		assertEquals("1", text(row(list, 0), R.id.tv_action_comment));

		row(list, 0).performClick();
		ActivityDetailAct detail = next(ActivityDetailAct.class);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_activity_detail_comment_container);
		// The detail's container holds two children once the one comment has loaded.
		Backend.waitUntil(() -> comments.getChildCount() == 2);
		assertEquals("Picnic content", text(detail, R.id.tv_activity_detail_content));
		click(detail, R.id.tv_comment);
		sendComment(detail, "Bring food?");
		assertEquals("Bring food?", text(comments.getChildAt(0), R.id.tv_comment_content));
		click(detail, R.id.btn_activity_detail_back);
		reply(activities, detail);
		assertEquals("2", text(row(list, 0), R.id.tv_action_comment));
		// Both comments, one from the row and one from the detail, must be stored for the
		// activity.
		assertEquals(2, SquareBiz.retrieveComment(picnic, 4, 0).getCommentCount());
	}
}
