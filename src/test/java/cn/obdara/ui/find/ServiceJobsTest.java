/*
 * Runs the services screen against the test server that Scene provides: a user signs up, two
 * services are made under the official organisation, and ServingAct lists them. Subscribing is
 * toggled once from a list row and twice from the detail screen. Each toggle is checked on screen
 * and through subscribed(), which asks ServingBiz for the user's subscriptions. The detail and the
 * list share state, so a tap on the detail is awaited on the matching list row. Last, the detail's
 * company area opens the organisation.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.ServingBiz;
import cn.obdara.model.Serving;
import cn.obdara.model.User;
import cn.obdara.server.Scene;
import cn.obdara.server.Server;

import org.junit.Test;

/** All services: subscribing and unsubscribing in the list and on a service's detail, and its organisation. */
public class ServiceJobsTest extends Scene {

	@Test
	public void subscribeInTheListAndOnTheDetailThenOpenTheOrganisation() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		// Only Gym's id is kept, because Gym is the one subscription expected to remain at the
		// end.
		service(Server.OFFICIAL_ORG_ID, "Library");
		int gym = service(Server.OFFICIAL_ORG_ID, "Gym");
		ServingAct all = open(ServingAct.class, null);
		ListView list = (ListView) all.findViewById(R.id.mlv_serving);
		Backend.waitUntil(() -> list.getAdapter().getCount() > 2);
		assertEquals("Gym", text(row(list, 0), R.id.tv_serving_item_name));

		row(list, 0).findViewById(R.id.btn_serving_item_state).performClick();
		// The labels come from resources, so the checks follow the button as it flips between
		// these two texts whatever they read.
		String unsubscribe = all.getString(R.string.tuiding), subscribe = all.getString(R.string.dingyue);
		Backend.waitUntil(() -> text(row(list, 0), R.id.btn_serving_item_state).equals(unsubscribe));
		assertEquals("[" + gym + "]", subscribed(li));

		row(list, 1).performClick();
		ServingDetailAct detail = next(ServingDetailAct.class);
		assertEquals("Library remark", text(detail, R.id.tv_serving_detail_content));
		assertEquals("Square", text(detail, R.id.tv_serving_detail_company_name));
		click(detail, R.id.btn_serving_detail_state);
		Backend.waitUntil(() -> text(row(list, 1), R.id.btn_serving_item_state).equals(unsubscribe));
		// Two comma-separated ids: Gym, subscribed from its row, and Library, subscribed from the
		// detail.
		assertEquals(2, subscribed(li).split(",").length);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_serving_detail_msg).getVisibility());
		assertEquals(unsubscribe, text(detail, R.id.btn_serving_detail_state));
		click(detail, R.id.btn_serving_detail_state);
		Backend.waitUntil(() -> text(row(list, 1), R.id.btn_serving_item_state).equals(subscribe));
		assertEquals(subscribe, text(detail, R.id.btn_serving_detail_state));
		assertEquals("[" + gym + "]", subscribed(li));

		click(detail, R.id.ll_serving_detail_company);
		OrganizationAct org = next(OrganizationAct.class);
		Backend.waitUntil(() -> text(org, R.id.tv_org_company_name).equals("Official square"));
	}

	/** The ids of the services the user subscribed, as the app's message tab reads them. */
	private static String subscribed(User user) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (Object s : ServingBiz.retrieveServings(user.getId(), false, 0, 20)) {
			// The comma goes only before ids after the first, so no subscriptions gives "[]", one
			// with id 7 gives "[7]", and ids 7 and 9 give "[7,9]".
			ids.append(ids.length() == 0 ? "" : ",").append(((Serving) s).getId());
		}
		return "[" + ids + "]";
	}
}
