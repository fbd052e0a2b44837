/*
 * Runs the policy list and detail as Li, over one policy of Zhao's that already carries a comment
 * of Zhao's. It checks commenting from the list, replying to Zhao on the detail, deleting Li's own
 * comment, and opening a policy that was never created. Counts are checked on the list row, on the
 * detail and on the server through SquareBiz. reply hands each finished screen's result back to
 * the screen beneath it.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.SquareBiz;
import cn.obdara.model.AppComment;
import cn.obdara.model.User;
import cn.obdara.server.Scene;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Policies: the list, commenting on a row, the detail, replying to a comment and deleting my own. */
public class PolicyJobsTest extends Scene {

	@Test
	public void commentInTheListThenReplyAndDeleteOnTheDetail() throws Exception {
		User zhao = Backend.signUp("13800000003", "Zhao", "secret");
		int tax = policy(zhao.getId(), "Tax relief");
		// The same 5 is passed to retrieveComment below, so comments are stored and read back
		// under the same value.
		SquareBiz.comment(5, tax, zhao.getId(), "Ask me", 0);
		Backend.signUp("13800000001", "Li", "secret");
		PolicyAct policies = open(PolicyAct.class, null);
		ListView list = (ListView) policies.findViewById(R.id.lv_policy_list);
		Backend.waitUntil(() -> list.getAdapter().getCount() > 2);
		assertEquals("Tax relief", text(row(list, 0), R.id.policy_topic_value_tv));
		assertEquals("555-0100", text(row(list, 0), R.id.policy_telephone_value_tv));

		row(list, 0).findViewById(R.id.tv_action_comment).performClick();
		AppCommentAct comment = next(AppCommentAct.class);
		click(comment, R.id.btn_comment_send);
		// An empty comment is refused before anything is sent.
		assertEquals(comment.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		type(comment, R.id.edt_comment_content, "Useful");
		click(comment, R.id.btn_comment_send);
		Backend.waitUntil(() -> comment.isFinishing());
		reply(policies, comment);
		// Zhao's comment plus Li's make 2; the label keeps its leading pad.
		assertEquals("　　　2", text(row(list, 0), R.id.tv_action_comment));

		row(list, 0).performClick();
		PolicyDetailAct detail = next(PolicyDetailAct.class);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_policy_detail_comment_container);
		Backend.waitUntil(() -> comments.getChildCount() == 3);
		// Newest first: Li's Useful is child 0 and Zhao's comment is child 1.
		assertEquals("Useful", text(comments.getChildAt(0), R.id.tv_comment_content));

		comments.getChildAt(1).performClick(); // Zhao's: a reply
		AppCommentAct answer = next(AppCommentAct.class);
		assertEquals(answer.getString(R.string.reply_comment), text(answer, R.id.tv_comment_title_text));
		// The editor comes prefilled with a reply prefix naming Zhao, and thanks is appended to
		// it; the stored reply must be addressed to Zhao's id.
		type(answer, R.id.edt_comment_content, text(answer, R.id.edt_comment_content) + "thanks");
		click(answer, R.id.btn_comment_send);
		Backend.waitUntil(() -> answer.isFinishing());
		reply(detail, answer);
		assertEquals("回复@Zhao:  thanks", text(comments.getChildAt(0), R.id.tv_comment_content));
		List<AppComment> stored = SquareBiz.retrieveComment(tax, 5, 0).getComments();
		assertEquals(zhao.getId(), stored.get(0).getToUId());

		comments.getChildAt(1).performClick(); // my "Useful": reply or delete
		pick(1);
		// The reply made a fourth child; deleting brings the container back to three and the count
		// to 2.
		Backend.waitUntil(() -> comments.getChildCount() == 3);
		assertEquals(detail.getString(R.string.comment) + " 2", text(detail, R.id.tv_policy_detail_comment_count));
		assertEquals(2, SquareBiz.retrieveComment(tax, 5, 0).getCommentCount());

		click(detail, R.id.btn_policy_detail_back);
		reply(policies, detail);
		assertEquals("　　　2", text(row(list, 0), R.id.tv_action_comment));
	}

	@Test
	public void aDeletedPolicySharedInAWeiboSaysSoAndCloses() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		// No policy 99 was ever created, so the detail shows R.string.data_has_been_deleted and
		// finishes.
		PolicyDetailAct gone = open(PolicyDetailAct.class, new Intent().putExtra("id", 99));
		Backend.waitUntil(() -> gone.isFinishing());
		assertEquals(gone.getString(R.string.data_has_been_deleted), ShadowToast.getTextOfLatestToast());
	}
}
