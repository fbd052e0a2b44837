/*
 * Checks the clickable parts of a weibo's text on its detail screen and the show-detail button of
 * a supply announcement. Three posts from li and then one supply published as li give four rows
 * newest first, so row 0 is the supply and row 3 is the first post with a topic, a mention and a
 * URL. tapLink finds a ClickableSpan by the exact text it covers and calls it directly, and next
 * catches the activity each tap starts.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.Weibo;
import cn.obdara.ui.find.SupplyDemandDetailAct;
import cn.obdara.ui.my.UserInfoAct;
import cn.obdara.util.ui.WebAct;

import org.junit.Test;

/**
 * The links in a weibo's text in its detail (#topic#, @name, a URL) and "show detail" on a
 * weibo announcing a supply.
 */
public class WeiboLinkJobsTest extends HomeJobs {

	@Test
	public void topicMentionAndUrlOpenTheirScreensAndShowDetailOpensTheSupply() throws Exception {
		liPosts("see #lunch# with @Li at http://example.com/menu", "#lunch# again", "no topic");
		asLi();
		Weibo supply = SupplyDemandBiz.publish(SupplyDemand.SupplyDemandCategory.getTypeByVal(1),
				SupplyDemand.SupplyDemandType.SUPPLY, "fresh fish", "[]", "[]");
		asWang();
		ListView home = startMain();

		laidOutRow(home, 0).findViewById(R.id.btn_show_detail).performClick();
		Intent shown = started(SupplyDemandDetailAct.class);
		// The supply detail receives the weibo's revelancy id under "id" and the supply type's
		// value under "from".
		assertEquals(supply.getRevelancy(), shown.getIntExtra("id", 0));
		assertEquals(SupplyDemand.SupplyDemandType.SUPPLY.getVal(), shown.getIntExtra("from", 0));

		laidOutRow(home, 3).performClick();
		WeiboDetailAct detail = next(WeiboDetailAct.class);
		TextView content = (TextView) detail.findViewById(R.id.tv_weibo_content);
		tapLink(content, "#lunch#");
		TopicWeiboAct topic = next(TopicWeiboAct.class);
		assertEquals("#lunch#", text(topic, R.id.tv_header_center_text));
		ListView topicList = (ListView) topic.findViewById(R.id.lv_topic_weibo);
		// The topic list is polled until loaded; of the two posts with the topic the newer one
		// comes first.
		Backend.waitUntil(() -> topicList.getCount() == 4);
		assertEquals("#lunch# again", text(laidOutRow(topicList, 0), R.id.tv_weibo_content));
		assertEquals("see #lunch# with @Li at http://example.com/menu", text(laidOutRow(topicList, 1), R.id.tv_weibo_content));

		// The same content view is used for every tap, since each span starts a new screen while
		// the detail stays.
		tapLink(content, "@Li");
		UserInfoAct profile = next(UserInfoAct.class);
		Backend.waitUntil(() -> "Li".equals(text(profile, R.id.tv_my_name)));

		tapLink(content, "http://example.com/menu");
		assertEquals("http://example.com/menu", next(WebAct.class).getIntent().getStringExtra("url"));
	}

	/** Taps the link on word in the text view. */
	private static void tapLink(TextView view, String word) {
		Spanned text = (Spanned) view.getText();
		// Every span whose covered text equals word exactly is clicked, so a word with no span
		// clicks nothing.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
				span.onClick(view);
			}
		}
	}
}
