/*
 * Runs a group's feed through posting with a mention, a topic and a picture; through like,
 * comment, forward, the weibo detail and its topic feed; through refresh and paging; through the
 * post screen's input checks, row recycling and the member chooser. feedOfLi seeds the scene and
 * stores the group's id in runners, which later steps read, so every test calls it first. Results
 * are checked on screen and straight through the biz classes. Some reads need the right user
 * logged in first, such as Wang's mentions.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.GroupUserSqlHelper;
import cn.obdara.model.Comment;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.obdara.ui.home.ChooseTopicAct;
import cn.obdara.ui.home.WeiboDetailAct;
import cn.obdara.ui.model.ImageInFolder;
import cn.obdara.widget.WaitingView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A group's feed: posting with a picture, a member's @ and a topic; forward, comment, like, detail, topic feed; refresh and more. */
public class GroupFeedJobsTest extends Scene {
	/**
	 * Set by feedOfLi; read by the test that called it.
	 */
	private int runners;

	/** Wang's group Runners, where Wang said something on a topic; Li has joined it and is logged in. */
	private GroupMessageAct feedOfLi() throws Exception {
		runners = group(Backend.signUp("13800000002", "Wang", "secret").getId(), "Runners", true);
		// This post, with its #5k# topic, is the only one in the group at the start, so the feed,
		// topic and paging counts below start from it.
		WeiboBiz.shareWeiboToGroups("Who runs the #5k#?", "[]", "[]", String.valueOf(runners));
		Backend.signUp("13800000001", "Li", "secret");
		return feed(runners, "13800000001", "13800000002");
	}

	@Test
	public void postWithAPictureAMentionOfAMemberAndATopic() throws Exception {
		GroupMessageAct feed = feedOfLi();
		GroupUserSqlHelper.getInstance(feed).clearGroupUserCacheByGroupId(runners); // no members cached by an earlier test
		click(feed, R.id.btn_group_msg_send);
		GroupCreateWeiboAct post = next(GroupCreateWeiboAct.class);
		type(post, R.id.edt_weibo_content, "I do ");

		click(post, R.id.ll_add_mention);
		ChooseGroupUserListAct members = next(ChooseGroupUserListAct.class);
		ListView memberList = (ListView) members.findViewById(R.id.lv_member_list);
		// Li and Wang make two members; clicking position 1 is the pick that appends @Wang, as the
		// text check below shows.
		Backend.waitUntil(() -> memberList.getAdapter() != null && memberList.getAdapter().getCount() == 2);
		memberList.performItemClick(null, 1, 1);
		click(members, R.id.btn_ok);
		reply(post, members);

		click(post, R.id.ll_add_topic);
		ChooseTopicAct topics = next(ChooseTopicAct.class);
		ListView topicList = (ListView) topics.findViewById(R.id.lv_topics);
		// The only topic offered is #5k# from the seeded post.
		Backend.waitUntil(() -> topicList.getAdapter().getCount() == 1);
		topicList.performItemClick(null, 0, 0);
		reply(post, topics);
		// The mention and the topic are appended to the typed text in the order they were chosen.
		assertEquals("I do @Wang #5k#", text(post, R.id.edt_weibo_content));

		click(post, R.id.ll_add_pic);
		pick(1);
		Intent picker = started();
		File pic = picture("run.jpg", 40, 30);
		ArrayList<ImageInFolder> chosen = new ArrayList<ImageInFolder>();
		chosen.add(new ImageInFolder(pic.getPath()));
		// The picked picture comes back as a list of one ImageInFolder under selected_image_list,
		// delivered as the result for the picker intent the screen started.
		shadowOf(post).receiveResult(picker, 83921, new Intent().putParcelableArrayListExtra("selected_image_list", chosen));

		click(post, R.id.btn_send);
		Backend.waitUntil(() -> post.isFinishing());
		// Sending finishes the post screen first; idle lets the feed refresh before row 0 is read.
		idle();
		assertEquals("I do @Wang #5k#", text(row(list(feed), 0), R.id.tv_weibo_content));

		// As Wang, the stored post must have Li as author and one picture, and it must be Wang's
		// newest mention.
		Backend.logIn("13800000002", "secret");
		Weibo posted = (Weibo) GroupBiz.retrieveGroupWeibos(runners, 0).get(0);
		assertEquals("Li", posted.getUsername());
		assertEquals(1, posted.getAttachPics().size());
		assertEquals(posted, WeiboBiz.retrieveMentions(0).get(0));
	}

	@Test
	public void forwardCommentLikeAndOpenAGroupWeiboThenItsTopicFeed() throws Exception {
		GroupMessageAct feed = feedOfLi();
		row(list(feed), 0).findViewById(R.id.tv_wb_action_like).performClick();
		// The like is checked on the server first, then on the row, whose label keeps a leading
		// pad before the count.
		Backend.waitUntil(() -> ((Weibo) GroupBiz.retrieveGroupWeibos(runners, 0).get(0)).getLikes() == 1);
		assertEquals("　1", text(row(list(feed), 0), R.id.tv_wb_action_like));

		row(list(feed), 0).findViewById(R.id.tv_wb_action_comment).performClick();
		GroupCreateWeiboAct comment = next(GroupCreateWeiboAct.class);
		type(comment, R.id.edt_weibo_content, "Me!");
		click(comment, R.id.btn_send);
		Backend.waitUntil(() -> comment.isFinishing());
		// reply hands the finished comment screen's result to the feed so the row's comment count
		// updates.
		reply(feed, comment);
		assertEquals("　1", text(row(list(feed), 0), R.id.tv_wb_action_comment));

		row(list(feed), 0).findViewById(R.id.tv_wb_action_transpond).performClick();
		GroupCreateWeiboAct forward = next(GroupCreateWeiboAct.class);
		type(forward, R.id.edt_weibo_content, "Join us");
		click(forward, R.id.btn_send);
		Backend.waitUntil(() -> forward.isFinishing());
		reply(feed, forward);
		assertEquals("　1", text(row(list(feed), 0), R.id.tv_wb_action_transpond));
		// The forward does not become the group's newest post, so said is still the seeded post;
		// the comment belongs to it and the newest weibo overall forwards it.
		Weibo said = (Weibo) GroupBiz.retrieveGroupWeibos(runners, 0).get(0);
		assertEquals("Me!", ((Comment) WeiboBiz.retrieveComments(said.getWeiboId()).get(0)).getContent());
		assertEquals(said, ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getTranspond());

		row(list(feed), 0).performClick();
		WeiboDetailAct detail = next(WeiboDetailAct.class);
		Spanned content = (Spanned) ((TextView) detail.findViewById(R.id.tv_weibo_content)).getText();
		// The first clickable span in the content is the #5k# topic; clicking it opens that
		// topic's group feed.
		content.getSpans(0, content.length(), ClickableSpan.class)[0].onClick(null);
		TopicGroupWeiboAct topic = next(TopicGroupWeiboAct.class);
		ListView topicList = (ListView) topic.findViewById(R.id.lv_topic_group_weibo);
		// The seeded post is the only weibo on the topic, plus the list's two extra entries.
		Backend.waitUntil(() -> topicList.getAdapter().getCount() == 3);
		assertEquals("Who runs the #5k#?", text(row(topicList, 0), R.id.tv_weibo_content));
	}

	@Test
	public void refreshShowsWhatIsNewAndMoreShowsTheNextPage() throws Exception {
		GroupMessageAct feed = feedOfLi();
		// These twenty posts come after the feed has loaded, so only a pull shows them.
		for (int i = 1; i <= 20; i++) {
			WeiboBiz.shareWeiboToGroups("Lap " + i, "[]", "[]", String.valueOf(runners));
		}
		pull(list(feed));
		// Newest first, so row 0 must become the last lap.
		Backend.waitUntil(() -> text(row(list(feed), 0), R.id.tv_weibo_content).equals("Lap 20"));
		footer(list(feed)).performClick();
		// After the footer's tap, all 21 posts are listed and the seeded post, the oldest, sits at
		// row 20.
		Backend.waitUntil(() -> list(feed).getAdapter().getCount() == 21 + 2);
		assertEquals("Who runs the #5k#?", text(row(list(feed), 20), R.id.tv_weibo_content));
	}

	@Test
	public void anEmptyOrTooLongPostIsRefusedAndLeavingWithTextAsksFirst() throws Exception {
		GroupMessageAct feed = feedOfLi();
		click(feed, R.id.btn_group_msg_send);
		GroupCreateWeiboAct post = next(GroupCreateWeiboAct.class);
		// Sending with nothing typed is refused first.
		click(post, R.id.btn_send);
		assertEquals(post.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		// Builds 201 'a' characters by replacing the NULs of a new char array; the screen must
		// refuse this length with R.string.text_count_out_200.
		type(post, R.id.edt_weibo_content, new String(new char[201]).replace('\0', 'a'));
		click(post, R.id.btn_send);
		assertEquals(post.getString(R.string.text_count_out_200), ShadowToast.getTextOfLatestToast());
		// Leaving with text still typed must ask for confirmation instead of closing.
		click(post, R.id.btn_back);
		assertEquals(post.getString(R.string.confirm_abort_edit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRowReboundToAnAuthorWithoutAvatarShowsTheDefaultOne() throws Exception {
		GroupMessageAct feed = feedOfLi();
		// Li's Me too becomes row 0 and Wang's seeded post row 1.
		WeiboBiz.shareWeiboToGroups("Me too", "[]", "[]", String.valueOf(runners));
		Backend.logIn("13800000002", "secret");
		// Wang's avatar is a 37 by 37 picture, so a drawable width of 37 identifies it.
		UserBiz.updateFace(picture("wang.jpg", 37, 37));
		Backend.logIn("13800000001", "secret");
		pull(list(feed));
		Backend.waitUntil(() -> text(row(list(feed), 0), R.id.tv_weibo_content).equals("Me too"));
		View recycled = row(list(feed), 1);
		ImageView avatar = (ImageView) recycled.findViewById(R.id.iv_avatar);
		Backend.waitUntil(() -> avatar.getDrawable().getIntrinsicWidth() == 37);
		// getView at the header count binds the first data row, Li's post, into the view that
		// showed Wang's; Li has no avatar, so the old drawable must be replaced, not kept.
		list(feed).getAdapter().getView(list(feed).getHeaderViewsCount(), recycled, list(feed));
		assertNotEquals(37, avatar.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void membersSearchedBeforeTheyAreFetchedAndTheLowerHalfOfALetter() throws Exception {
		feedOfLi();
		GroupUserSqlHelper.getInstance(app).clearGroupUserCacheByGroupId(runners);
		// With the cache cleared and no active network, the search for Wa runs before any member
		// is fetched; the test only waits for the waiting view to go away.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ChooseGroupUserListAct members = open(ChooseGroupUserListAct.class, new Intent().putExtra("group_id", runners));
		type(members, R.id.edt_search_member_key, "Wa");
		Backend.waitUntil(() -> !((WaitingView) members.findViewById(R.id.waiting_view)).isShowing());
		// onWifi brings a network back so the update button can fetch both members.
		onWifi();
		type(members, R.id.edt_search_member_key, "");
		click(members, R.id.btn_update);
		ListView memberList = (ListView) members.findViewById(R.id.lv_member_list);
		Backend.waitUntil(() -> memberList.getAdapter() != null && memberList.getAdapter().getCount() == 2);
		// One letter fills the bar, 312 px on the test screen: 200 is in its lower half.
		long t = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; an x of 5
		// lands inside the bar.
		members.findViewById(R.id.ll_py_action_bar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
		assertEquals("W", text(members, R.id.tv_py_name));
	}

	/**
	 * Looks the feed's ListView up afresh on each call.
	 */
	private static ListView list(GroupMessageAct feed) {
		return (ListView) feed.findViewById(R.id.lv_group_message_home);
	}
}
