/*
 * Tests the lists opened from the My tab, one per test: published weibo, favourites, colleagues
 * and followed users. Data is set up through the biz classes, which act for whoever signed up or
 * logged in last. So each setup ends as Li before the tab is opened. Each list is awaited by row
 * count and compared row by row through rowTexts. The colleague tests also drive the organisation
 * popup, search box, letter index and reload, and hold back a background load to see where its
 * late result goes.
 */
package cn.obdara.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.FavoriteBiz;
import cn.obdara.biz.FriendsBiz;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.ContactSqlHelper;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.obdara.ui.MainAct;
import cn.zytec.android.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * My lists, each opened from the My tab: my weibo, my favourites, my colleagues, whom I follow.
 */
public class MyListsJobsTest extends Scene {

	@Test
	public void myWeiboListsWhatIPublished() throws Exception {
		Backend.signUp("13800000002", "Wang", "secret");
		// Wang posts while he is the current user, so his post must stay out of Li's own list.
		WeiboBiz.publishWeibo("lunch?", "[]");
		Backend.signUp("13800000001", "Li", "secret");
		WeiboBiz.publishWeibo("morning run", "[]");

		click(openMyTab(), R.id.ll_my_weibo);
		UserWeiboAct weibo = next(UserWeiboAct.class);
		assertEquals(weibo.getString(R.string.my_publish_weibo), text(weibo, R.id.tv_header_center_text));
		ListView list = (ListView) weibo.findViewById(R.id.lv_user_weibo);
		Backend.waitUntil(() -> rowTexts(list, R.id.tv_weibo_content).size() == 1);
		assertEquals(Arrays.asList("morning run"), rowTexts(list, R.id.tv_weibo_content));
	}

	@Test
	public void myFavouritesListWhatIKept() throws Exception {
		Backend.signUp("13800000002", "Wang", "secret");
		Weibo lunch = WeiboBiz.publishWeibo("lunch?", "[]");
		WeiboBiz.publishWeibo("dinner?", "[]");
		Backend.signUp("13800000001", "Li", "secret");
		// Li keeps only "lunch?", so "dinner?" must be left out.
		FavoriteBiz.favorite(lunch.getWeiboId());

		click(openMyTab(), R.id.ll_my_favorite);
		ListView list = (ListView) next(FavoriteWeiboAct.class).findViewById(R.id.lv_favorite_weibo);
		Backend.waitUntil(() -> rowTexts(list, R.id.tv_weibo_content).size() == 1);
		assertEquals(Arrays.asList("lunch?"), rowTexts(list, R.id.tv_weibo_content));
	}

	@Test
	public void myColleaguesBySwitchingSearchingIndexAndReload() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		// Li creates Beta and then Acme, and the colleague screen opens on Acme.
		int beta = OrganizationBiz.createOrganization("Beta Ltd", "Beta", "Li", false).getDefaultOrgId();
		int acme = OrganizationBiz.createOrganization("Acme Corporation", "Acme", "Li", false).getDefaultOrgId();
		member("13800000002", "Wang", acme);
		member("13800000003", "Zhao", acme);
		User qian = member("13800000004", "Qian", beta);
		// Neither organisation has cached contacts, so every list comes from a load.
		for (int org : new int[] {acme, beta}) {
			noContactsCached(li, org);
		}

		click(openMyTab(), R.id.ll_my_colleague);
		MyColleagueAct colleagues = next(MyColleagueAct.class);
		ListView list = (ListView) colleagues.findViewById(R.id.lv_member_list);
		Backend.waitUntil(() -> rowTexts(list, R.id.tv_name).size() == 2);
		assertEquals("Acme", text(colleagues, R.id.tv_header_center));
		// Letter headings and names alternate; Li does not list himself, so Acme shows W, Wang, Z,
		// Zhao.
		assertEquals(Arrays.asList("W", "Wang", "Z", "Zhao"), rowTexts(list, R.id.tv_member_category, R.id.tv_name));

		((EditText) colleagues.findViewById(R.id.edt_search_member_key)).setText("zh");
		// The search "zh" matches only Zhao, and the letter heading goes with the other rows.
		assertEquals(Arrays.asList("Zhao"), rowTexts(list, R.id.tv_member_category, R.id.tv_name));
		((EditText) colleagues.findViewById(R.id.edt_search_member_key)).setText("");

		// the index bar's height is split among its letters (W, Z): 0.3 of it is the first's lower half, 0.6 the second's
		float bar = colleagues.getWindowManager().getDefaultDisplay().getHeight() - DensityUtil.dip2px(colleagues, 98);
		long now = SystemClock.uptimeMillis();
		View index = colleagues.findViewById(R.id.ll_py_action_bar);
		// The bar spans the display height less 98 dip in pixels, and both touches use the same
		// down time.
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, bar * 0.3f, 0));
		assertEquals("W", text(colleagues, R.id.tv_py_name));
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, bar * 0.6f, 0));
		assertEquals("Z", text(colleagues, R.id.tv_py_name));
		// Z's heading is the third row after the list headers (W, Wang, Z), so the list selects
		// header count + 2.
		assertEquals(list.getHeaderViewsCount() + 2, list.getSelectedItemPosition());

		member("13800000005", "Sun", acme);
		// Sun joins after the load, so only the reload brings the names to three.
		click(colleagues, R.id.btn_update);
		Backend.waitUntil(() -> rowTexts(list, R.id.tv_name).size() == 3);

		click(colleagues, R.id.tv_header_center);
		ListView orgs = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_org_list);
		// The popup lists Beta before Acme, so row 0 is Beta.
		assertEquals(Arrays.asList("Beta", "Acme"), rowTexts(orgs, R.id.tv_org_name));
		shadowOf(orgs).performItemClick(0);
		assertEquals("Beta", text(colleagues, R.id.tv_header_center));
		Backend.waitUntil(() -> rowTexts(list, R.id.tv_name).equals(Arrays.asList("Qian")));

		// Below the headers, row 0 is Qian's letter heading and row 1 is Qian, whose profile must
		// open with his id.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
		assertEquals(qian.getId(), started(UserInfoAct.class).getIntExtra("key_user_id", 0));
	}

	@Test
	public void colleaguesLoadingWhenISwitchOrganisationAreKeptForTheirOwn() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		int beta = OrganizationBiz.createOrganization("Beta Ltd", "Beta", "Li", false).getDefaultOrgId();
		int acme = OrganizationBiz.createOrganization("Acme Corporation", "Acme", "Li", false).getDefaultOrgId();
		member("13800000002", "Wang", acme);
		member("13800000004", "Qian", beta);
		// Acme has no cache while Beta's is filled up front, so only Acme's list needs a load.
		noContactsCached(li, acme);
		ContactSqlHelper.getInstance(app).updateContactsCache(WeiboBiz.retrieveContacts(beta), li.getId(), beta);
		MainAct main = openMyTab();

		// Acme's colleagues are fetched, and come back once I have switched to Beta
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks started while the screen opens are queued, so Acme's load is held until the screen
		// exists; passing null below restores the normal executor.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(main, R.id.ll_my_colleague);
		MyColleagueAct colleagues = next(MyColleagueAct.class);
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		click(colleagues, R.id.tv_header_center);
		shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_org_list)).performItemClick(0);
		idle();
		// The late Acme result does not replace Beta's list, which shows only Qian, but is kept in
		// Acme's cache as two employees.
		assertEquals(Arrays.asList("Qian"), rowTexts((ListView) colleagues.findViewById(R.id.lv_member_list), R.id.tv_name));
		assertEquals(2, ContactSqlHelper.getInstance(app).getEmployeeList(li.getId(), acme).size());
	}

	@Test
	public void inNoOrganisationButTheSquareMyColleaguesOpenOnIt() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		// Li belongs to no organisation, so the screen opens on the square.
		click(openMyTab(), R.id.ll_my_colleague);
		assertEquals("Square", text(next(MyColleagueAct.class), R.id.tv_header_center));
	}

	@Test
	public void whomIFollowListsThemAndOpensTheirProfile() throws Exception {
		User wang = Backend.signUp("13800000002", "Wang", "secret");
		Backend.signUp("13800000001", "Li", "secret");
		FriendsBiz.follow(wang.getId());

		click(openMyTab(), R.id.ll_my_followed);
		ListView list = (ListView) next(MyFollowedAct.class).findViewById(R.id.lv_followed_user);
		Backend.waitUntil(() -> rowTexts(list, R.id.tv_name).size() == 1);
		assertEquals(Arrays.asList("Wang"), rowTexts(list, R.id.tv_name));
		// Tapping the row opens Wang's profile by his id.
		row(list, 0).performClick();
		assertEquals(wang.getId(), started(UserInfoAct.class).getIntExtra("key_user_id", 0));
	}

	/** Signs phone up as name and joins the organisation, which takes members at once; Li is back. */
	private static User member(String phone, String name, int org) throws Exception {
		User user = Backend.signUp(phone, name, "secret");
		OrganizationBiz.joinOrganization(org, name);
		// Logs back in with Li's number, so it works only where Li signed up as 13800000001, as
		// every test here does.
		Backend.logIn("13800000001", "secret");
		return user;
	}
}
