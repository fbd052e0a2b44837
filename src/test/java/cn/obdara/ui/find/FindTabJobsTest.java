/*
 * Checks the Find tab of the main screen for a signed-up user. It covers the grids of the user's
 * groups and subscribed services, the reload that tapping the tab again triggers, and which screen
 * each grid row, more link and tile opens. findTab switches to the tab and finds the
 * FindFragment's view through the fragment manager. Every check then reads views from that one
 * view or from the main activity, so the grids looked up once keep showing each reload.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.ServingBiz;
import cn.obdara.model.User;
import cn.obdara.server.Scene;
import cn.obdara.server.Server;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.message.ServingMessageAct;
import cn.obdara.util.ui.WebAct;

import org.junit.Test;

/** The Find tab: my services and groups, refreshed by tapping the tab again, and its tiles. */
public class FindTabJobsTest extends Scene {

	@Test
	public void theFindTabShowsMyServicesAndGroupsAndEachTileOpensItsList() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		group(li.getId(), "Runners", true);
		ServingBiz.subscribe(service(Server.OFFICIAL_ORG_ID, "Library"), li.getId());
		MainAct main = open(MainAct.class, null);
		View find = findTab(main);
		GridView groups = (GridView) find.findViewById(R.id.gv_my_group);
		GridView services = (GridView) find.findViewById(R.id.gv_my_service);
		// The grid may have no adapter yet when the tab first appears, hence the null check before
		// counting.
		Backend.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
		assertEquals("Li", text(find, R.id.tv_header_center));
		assertEquals("Library", text(row(services, 0), R.id.my_fragment_grid_item_name));

		// Chess is created after the tab has loaded, so it appears only because tapping the tab
		// again reloads the groups; being newest, it takes row 0.
		group(li.getId(), "Chess", true);
		click(main, R.id.tv_tab_find);
		Backend.waitUntil(() -> groups.getAdapter().getCount() == 2);
		assertEquals("Chess", text(row(groups, 0), R.id.my_fragment_grid_item_name));
		row(groups, 0).performClick();
		// Li belongs to Chess, so its row opens the group's feed.
		started(GroupMessageAct.class);
		row(services, 0).performClick();
		started(ServingMessageAct.class);

		// Tiles and lists are paired by index and must keep the same length and order; two
		// different tiles lead to the same list screen.
		int[] tiles = {R.id.rl_zhaopin, R.id.rl_gongying, R.id.rl_xuqiu, R.id.rl_zhengce, R.id.rl_huodong, R.id.rl_qishierbian};
		Class<?>[] lists = {RecruitmentAct.class, SupplyDemandAct.class, SupplyDemandAct.class, PolicyAct.class, ActivityAct.class,
				WebAct.class};
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			// Each tap is checked by the class name of the component in the intent it started.
			assertEquals(lists[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void aFullHubShowsTheMoreLinksToAllServicesAndAllGroups() throws Exception {
		User wang = Backend.signUp("13800000002", "Wang", "secret");
		for (int i = 0; i < 5; i++) {
			group(wang.getId(), "Group " + i, true);
			service(Server.OFFICIAL_ORG_ID, "Service " + i);
		}
		// Li signs up after Wang's five groups and five services exist and belongs to none of the
		// groups.
		Backend.signUp("13800000001", "Li", "secret");
		MainAct main = open(MainAct.class, null);
		GridView groups = (GridView) findTab(main).findViewById(R.id.gv_my_group);
		// The grid holds only four of the five groups, and the more link is then expected to be
		// visible.
		Backend.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 4);
		row(groups, 0).performClick(); // not mine: its detail
		started(GroupDetailAct.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_find_fragment_group_more).getVisibility());
		click(main, R.id.tv_find_fragment_group_more);
		started(GroupAct.class);
		click(main, R.id.tv_find_fragment_service_more);
		started(ServingAct.class);
	}

	/** Opens the Find tab; its view. */
	private static View findTab(MainAct main) {
		click(main, R.id.tv_tab_find);
		// idle lets the tab switch finish, so the fragment and its view exist before the search
		// below.
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FindFragment) {
				return f.getView();
			}
		}
		// Throwing an assertion error makes a missing fragment fail the test at once rather than
		// return null to the caller.
		throw new AssertionError("no Find tab");
	}
}
