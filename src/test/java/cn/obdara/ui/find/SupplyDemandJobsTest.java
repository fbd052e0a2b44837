/*
 * Exercises the supply and demand screens: one user publishes items through SupplyDemandBiz, a
 * second user signs up, and SupplyDemandAct opens with a "from" extra that picks the supply or the
 * demand list. The first test filters by category, comments from a row and from the detail, and
 * checks that the row's count follows both. The second shares a demand into a group and opens it
 * from the group's feed. Adapter counts are written as items plus 2, as every list here holds two
 * entries besides its items.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.SquareBiz;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.SupplyDemand.SupplyDemandCategory;
import cn.obdara.model.SupplyDemand.SupplyDemandType;
import cn.obdara.server.Scene;

import org.junit.Test;

/** Supply and demand: the lists, filtering by category, the detail from a row or a shared weibo, comments. */
public class SupplyDemandJobsTest extends Scene {

	@Test
	public void filterTheSupplyListCommentARowAndItsDetail() throws Exception {
		Backend.signUp("13800000003", "Zhao", "secret");
		SupplyDemandBiz.publish(SupplyDemandCategory.PRODUCT, SupplyDemandType.SUPPLY, "Steel for sale", "[]", "[]");
		SupplyDemandBiz.publish(SupplyDemandCategory.SERVICE, SupplyDemandType.SUPPLY, "Cleaning", "[]", "[]");
		SupplyDemandBiz.publish(SupplyDemandCategory.PRODUCT, SupplyDemandType.DEMAND, "Need steel", "[]", "[]");
		Backend.signUp("13800000001", "Li", "secret");
		// A "from" of 2 gives the supply list, as the title check below confirms; the other test
		// passes 3 for demands.
		SupplyDemandAct supplies = open(SupplyDemandAct.class, new Intent().putExtra("from", 2));
		ListView list = (ListView) supplies.findViewById(R.id.lv_supply_demand_list);
		// Two supplies show; the demand stays out.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 2 + 2);
		assertEquals(supplies.getString(R.string.supply), text(supplies, R.id.tv_supply_demand_list_title));
		assertEquals("Cleaning", text(row(list, 0), R.id.tv_supply_demand_list_item_content_Introduction));

		click(supplies, R.id.btn_supply_demand_list_filter);
		// Menu item 1 leaves only the product supply, as the next two assertions show.
		pick(1);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("Steel for sale", text(row(list, 0), R.id.tv_supply_demand_list_item_content_Introduction));
		assertEquals(supplies.getString(R.string.product), text(row(list, 0), R.id.tv_supply_demand_list_item_category));

		row(list, 0).findViewById(R.id.tv_action_comment).performClick();
		sendComment(supplies, "How much?");
		assertEquals("1", text(row(list, 0), R.id.tv_action_comment));
		// Steel is the only product supply, so get(0) is its id.
		int steel = ((SupplyDemand) SupplyDemandBiz.retrieveSupplyDemands(SupplyDemandCategory.PRODUCT, SupplyDemandType.SUPPLY).get(0)).getId();
		assertEquals("How much?", SquareBiz.retrieveComment(steel, 2, 0).getComments().get(0).getComment());

		row(list, 0).performClick();
		SupplyDemandDetailAct detail = next(SupplyDemandDetailAct.class);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_supply_demand_detail_comment_container);
		// The detail's comments must load before one is added, so the check on child 0 sees the
		// finished list.
		Backend.waitUntil(() -> comments.getChildCount() == 2);
		click(detail, R.id.tv_comment);
		sendComment(detail, "Per ton?");
		// The newest comment is child 0.
		assertEquals("Per ton?", text(comments.getChildAt(0), R.id.tv_comment_content));
		click(detail, R.id.btn_supply_demand_detail_back);
		// Hands the closed detail's result back to the list, which then counts both comments.
		reply(supplies, detail);
		assertEquals("2", text(row(list, 0), R.id.tv_action_comment));
	}

	@Test
	public void theDemandListAndADemandSharedInAGroup() throws Exception {
		int zhao = Backend.signUp("13800000003", "Zhao", "secret").getId();
		SupplyDemandBiz.publish(SupplyDemandCategory.SERVICE, SupplyDemandType.SUPPLY, "Cleaning", "[]", "[]");
		SupplyDemandBiz.publish(SupplyDemandCategory.SERVICE, SupplyDemandType.DEMAND, "Need a van", "[]", "[]");
		Backend.signUp("13800000001", "Li", "secret");
		SupplyDemandAct demands = open(SupplyDemandAct.class, new Intent().putExtra("from", 3));
		ListView list = (ListView) demands.findViewById(R.id.lv_supply_demand_list);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals(demands.getString(R.string.demand), text(demands, R.id.tv_supply_demand_list_title));
		assertEquals("Need a van", text(row(list, 0), R.id.tv_supply_demand_list_item_content_Introduction));

		int board = group(zhao, "Board", true);
		// Position 1 holds the demand that row(list, 0) showed, the only demand published.
		GroupBiz.share(String.valueOf(board), "Anyone?", (SupplyDemand) list.getItemAtPosition(1));
		GroupMessageAct feed = feed(board, "13800000001", "13800000003");
		ListView weibos = (ListView) feed.findViewById(R.id.lv_group_message_home);
		row(weibos, 0).findViewById(R.id.btn_show_detail).performClick();
		SupplyDemandDetailAct shared = next(SupplyDemandDetailAct.class);
		Backend.waitUntil(() -> text(shared, R.id.tv_supply_demand_detail_content).equals("Need a van"));
		// The title shows the demand wording because the shared item is a demand.
		assertEquals(shared.getString(R.string.demand_detail), text(shared, R.id.tv_supply_demand_detail_title));
	}
}
