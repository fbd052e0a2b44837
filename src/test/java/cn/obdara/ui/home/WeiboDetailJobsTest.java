/*
 * Walks the weibo detail opened from the first timeline row: the first page of comments, loading
 * more, deleting an own comment, replying to another user's comment and liking. Twenty comments
 * from wang and one from li exist before the screen opens, newest first, so li's is on top and w1
 * is the only one left for the second page. At the end the detail is closed and handed back with
 * reply, and the timeline row must show the new comment and like counts.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.Comment;
import cn.obdara.model.Weibo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Wang opens Li's weibo from the timeline, pages through its comments, deletes his own,
 * replies to Li's and likes it; the row follows.
 */
public class WeiboDetailJobsTest extends HomeJobs {

	@Test
	public void theDetailPagesCommentsDeletesMineRepliesAndTheRowFollows() throws Exception {
		liPosts("hello");
		Weibo hello = (Weibo) WeiboBiz.retrieveWeibos().get(0);
		for (int i = 1; i <= 20; i++) {
			comment(hello, "w" + i);
		}
		asLi();
		int liSays = comment(hello, "li says").getCommentId();
		asWang();
		ListView home = startMain();
		laidOutRow(home, 0).performClick();
		WeiboDetailAct detail = next(WeiboDetailAct.class);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_comment_container);
		// The container holds one child besides the comments: 21 children is the first 20
		// comments, and the label already says 21 in all.
		Backend.waitUntil(() -> comments.getChildCount() == 21);
		assertEquals("li says", text(comments.getChildAt(0), R.id.tv_comment_content));
		assertEquals(detail.getString(R.string.comment) + " 21", text(detail, R.id.tv_comment_count));

		click(detail, R.id.ll_load_more_comment_contorler);
		// After loading more there are 22 children with w1 at index 20, the last comment, and the
		// next load only toasts that nothing is left.
		Backend.waitUntil(() -> comments.getChildCount() == 22);
		assertEquals("w1", text(comments.getChildAt(20), R.id.tv_comment_content));
		click(detail, R.id.ll_load_more_comment_contorler);
		Backend.waitUntil(() -> detail.getString(R.string.no_more_comments).equals(ShadowToast.getTextOfLatestToast()));

		// Picking item 1 of the comment's menu deletes w1; the children fall back to 21 and both
		// the label and the server show 20.
		comments.getChildAt(20).performClick();
		pick(1);
		Backend.waitUntil(() -> comments.getChildCount() == 21);
		assertEquals(detail.getString(R.string.comment) + " 20", text(detail, R.id.tv_comment_count));
		assertEquals(20, WeiboBiz.retrieveComments(hello.getWeiboId()).size());

		comments.getChildAt(0).performClick();
		CreateWeiboAct composer = next(CreateWeiboAct.class);
		((EditText) composer.findViewById(R.id.edt_weibo_content)).append("thanks");
		click(composer, R.id.btn_send);
		Backend.waitUntil(() -> composer.isFinishing());
		reply(detail, composer);
		assertEquals("回复@Li:  thanks", text(comments.getChildAt(0), R.id.tv_comment_content));
		assertEquals(detail.getString(R.string.comment) + " 21", text(detail, R.id.tv_comment_count));
		// The reply is stored as a new comment, first in the server list, with its reply id
		// pointing at li's comment.
		assertEquals(liSays, ((Comment) WeiboBiz.retrieveComments(hello.getWeiboId()).get(0)).getReplyCommentId());

		click(detail, R.id.tv_action_like);
		assertEquals(detail.getString(R.string.like_with_space) + "(1)", text(detail, R.id.tv_action_like));
		click(detail, R.id.btn_back);
		reply(mainAct(), detail);
		// The row shows the reply and the like made on the detail after it is closed, while the
		// server like is polled.
		assertEquals("\u300021", text(laidOutRow(home, 0), R.id.tv_wb_action_comment));
		assertEquals("\u30001", text(laidOutRow(home, 0), R.id.tv_wb_action_like));
		Backend.waitUntil(() -> ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getLikes() == 1);
	}
}
