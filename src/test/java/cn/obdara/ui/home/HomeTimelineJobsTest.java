/*
 * Drives Wang's home timeline: weibo come from Li via liPosts(), startMain() shows the cached list
 * first, and the network is used once onWifi() is called. List counts include two entries that are
 * not weibo.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.local.data.WeiboSqlHelper;
import cn.obdara.model.Weibo;
import cn.obdara.web.WeiboWeb;

import org.junit.Test;

/**
 * Wang's home timeline of Acme, from the cache, refreshed by pulling, paged by the
 * footer, with the badge counting Li's new weibo; and another organisation picked in the header.
 */
public class HomeTimelineJobsTest extends HomeJobs {

	@Test
	public void theCachedListShowsFirstThenPullRefreshesAndTheFooterLoadsMore() throws Exception {
		String[] posts = new String[21];
		for (int i = 0; i < 21; i++) {
			posts[i] = "post " + (i + 1);
		}
		liPosts(posts);
		ListView list = startMain();
		// The 20 newest posts plus two extra entries; post 1 is left for the footer.
		assertEquals(22, list.getCount());
		assertEquals("post 21", text(laidOutRow(list, 0), R.id.tv_weibo_content));

		liPosts("post 22");
		onWifi();
		list = startMain();
		// The restart shows the cache, still headed by post 21, while the badge counts post 22
		// found on the server.
		assertEquals("post 21", text(laidOutRow(list, 0), R.id.tv_weibo_content));
		TextView badge = (TextView) mainAct().findViewById(R.id.tv_new_weibo_count);
		Backend.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		pull(list);
		ListView l = list;
		Backend.waitUntil(() -> text(laidOutRow(l, 0), R.id.tv_weibo_content).equals("post 22"));
		// Pulling loads the new post, hides the badge and rewrites the cache.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertEquals("post 22", ((Weibo) WeiboSqlHelper.getInstance(app).getWeiBoList().get(0)).getContent());

		footer(list).performClick();
		// The footer adds posts 2 and 1, giving 22 posts plus two entries, then hides since
		// nothing is left; the cache still holds only 20.
		Backend.waitUntil(() -> l.getCount() == 24);
		assertEquals("post 1", text(laidOutRow(list, 21), R.id.tv_weibo_content));
		assertEquals(View.GONE, footer(list).getVisibility());
		assertEquals(20, WeiboSqlHelper.getInstance(app).getWeiBoList().size());
	}

	@Test
	public void pickingAnotherOrganisationInTheHeaderShowsItsTimeline() throws Exception {
		liPosts("in acme");
		asLi();
		// Organisation 1, which the header later shows as Square.
		WeiboWeb.publishWeibo("1", "in the square", "[]", "[]", 0);
		asWang();
		ListView list = startMain();
		TextView header = (TextView) mainAct().findViewById(R.id.tv_header_center);
		assertEquals("Acme", header.getText().toString());

		header.performClick();
		ListView orgs = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_org_list);
		assertEquals("Square", text(row(orgs, 0), R.id.tv_org_name));
		orgs.performItemClick(row(orgs, 0), 0, 0);
		assertEquals("Square", header.getText().toString());
		// One weibo plus the two extra entries.
		Backend.waitUntil(() -> list.getCount() == 3);
		assertEquals("in the square", text(laidOutRow(list, 0), R.id.tv_weibo_content));
		// The choice is saved on the logged-in user.
		assertEquals(1, UserSqlHelper.getInstance(app).getLoginedUser().getDefaultOrgId());
	}
}
