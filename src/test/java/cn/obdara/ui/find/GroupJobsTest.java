/*
 * Covers the all-groups list as Li, with two groups of Wang's, one open and one private. It checks
 * applying, the private group's refusals, and leaving after a confirm dialog, both from the list
 * and from the detail. Each step is checked on screen and again through state, which reads the
 * server's control state for the group at the same position as the list row. confirm presses the
 * positive button of the latest dialog and runs the work it queued.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.exception.BizFailure;
import cn.obdara.model.BaseModel;
import cn.obdara.model.Group;
import cn.obdara.model.User;
import cn.obdara.server.Scene;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** All groups: applying to join, a private group refusing, leaving after confirming, a group's detail. */
public class GroupJobsTest extends Scene {

	@Test
	public void applyToAnOpenGroupWhileAPrivateOneRefuses() throws Exception {
		User wang = Backend.signUp("13800000002", "Wang", "secret");
		group(wang.getId(), "Runners", true);
		int board = group(wang.getId(), "Board", false);
		User li = Backend.signUp("13800000001", "Li", "secret");
		GroupAct all = open(GroupAct.class, null);
		ListView list = (ListView) all.findViewById(R.id.mlv_group);
		// More than 2 means at least one group has arrived besides the two extra entries; Runners,
		// created first, is row 1 and Board, created last, is row 0.
		Backend.waitUntil(() -> list.getAdapter().getCount() > 2);
		assertEquals("Runners", text(row(list, 1), R.id.tv_group_item_group_name));
		// Wang alone is a member, shown as 1 with a unit suffix.
		assertEquals("1人", text(row(list, 1), R.id.tv_group_item_person_num));

		row(list, 1).findViewById(R.id.btn_group_item_state).performClick();
		// Applying turns the button to R.string.shenhezhong and the server state for Li to 1.
		Backend.waitUntil(() -> text(row(list, 1), R.id.btn_group_item_state).equals(all.getString(R.string.shenhezhong)));
		assertEquals(1, state(li, 1));

		row(list, 0).findViewById(R.id.btn_group_item_state).performClick();
		assertEquals(all.getString(R.string.private_group_not_allow_join), ShadowToast.getTextOfLatestToast());
		row(list, 0).performClick();
		GroupDetailAct detail = next(GroupDetailAct.class);
		assertEquals("Board remark", text(detail, R.id.tv_group_detail_content));
		click(detail, R.id.btn_group_detail_add);
		assertEquals(all.getString(R.string.private_group_not_allow_join), ShadowToast.getTextOfLatestToast());
		// The AssertionError below is not a BizFailure, so it escapes the catch and fails the test
		// if the application goes through.
		try {
			GroupBiz.apply(board, "");
			throw new AssertionError("a private group took an application");
		} catch (BizFailure refused) {
			// After the refusal, Board's state for Li must read 4.
			assertEquals(4, state(li, 0));
		}
	}

	@Test
	public void leaveAGroupAfterConfirmingInTheListAndOnItsDetail() throws Exception {
		User wang = Backend.signUp("13800000002", "Wang", "secret");
		int runners = group(wang.getId(), "Runners", true);
		group(wang.getId(), "Board", false);
		User li = Backend.signUp("13800000001", "Li", "secret");
		// join makes Li a member of Runners before the list opens, so the button reads
		// R.string.tuichu.
		join(runners, "13800000001", "13800000002");
		GroupAct all = open(GroupAct.class, null);
		ListView list = (ListView) all.findViewById(R.id.mlv_group);
		Backend.waitUntil(() -> list.getAdapter().getCount() > 2);
		assertEquals(all.getString(R.string.tuichu), text(row(list, 1), R.id.btn_group_item_state));
		row(list, 1).findViewById(R.id.btn_group_item_state).performClick();
		confirm();
		// Leaving turns the button back to R.string.jiaru and the server state to 3.
		Backend.waitUntil(() -> text(row(list, 1), R.id.btn_group_item_state).equals(all.getString(R.string.jiaru)));
		assertEquals(3, state(li, 1));

		join(runners, "13800000001", "13800000002");
		// A new GroupAct loads the list with Li a member again, so tapping the row opens the feed.
		GroupAct again = open(GroupAct.class, null);
		ListView list2 = (ListView) again.findViewById(R.id.mlv_group);
		Backend.waitUntil(() -> list2.getAdapter().getCount() > 2);
		row(list2, 1).performClick();
		GroupMessageAct feed = next(GroupMessageAct.class);
		click(feed, R.id.tv_header_center);
		GroupDetailAct detail = next(GroupDetailAct.class);
		assertEquals("Runners", text(detail, R.id.tv_group_detail_name));
		assertEquals("2", text(detail, R.id.tv_group_detail_master));
		click(detail, R.id.btn_group_detail_add);
		confirm();
		Backend.waitUntil(() -> text(detail, R.id.btn_group_detail_add).equals(all.getString(R.string.jiaru)));
		assertEquals(3, state(li, 1));
		// Leaving from the detail must also finish the feed screen beneath it.
		assertTrue(feed.isFinishing());
	}

	/** The control state of the group at that position of all groups, as the server gives it to user. */
	private static int state(User user, int position) throws Exception {
		BaseModel g = GroupBiz.retrieveGroups(user.getId(), true, 0).get(position);
		return ((Group) g).getCtrlState();
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A missing confirmation fails here instead of at a later wait.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs what the button posted, so callers can then wait on its effect.
		idle();
	}
}
