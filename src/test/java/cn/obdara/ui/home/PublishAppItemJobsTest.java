/*
 * Drives the supply and recruitment forms reached from the composer's more menu. Li, who may
 * publish for Acme, fills each form. The test follows each item to the head of his timeline and
 * into the Find lists Wang opens. The second test opens the forms directly as Wang, who does not
 * get the menu, and taps publish with each field missing in turn. refused() checks the toast and
 * that the form stays open, and nothing may reach the server.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.Area;
import cn.obdara.model.SupplyDemand.SupplyDemandCategory;
import cn.obdara.model.SupplyDemand.SupplyDemandType;
import cn.obdara.model.Weibo;
import cn.obdara.ui.find.RecruitmentAct;
import cn.obdara.ui.find.SupplyDemandAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Li, who made Acme and so speaks for it, publishes a supply and a recruitment from the
 * composer's "more" menu; each heads his timeline, and Wang finds each in its Find list.
 */
public class PublishAppItemJobsTest extends HomeJobs {

	@Test
	public void aSupplyAndARecruitmentReachTheTimelineAndTheirFindLists() throws Exception {
		liPosts("welcome");
		asLi();
		ListView home = startMain();
		// Menu item 1 gives the supply form.
		CreateSupplyDemandAct supply = more(1, CreateSupplyDemandAct.class);
		assertEquals(app.getString(R.string.supply_info), text(supply, R.id.tv_header_center_text));
		click(supply, R.id.ll_type);
		// Entry 2 of this picker is the type that the Find list later shows as a service.
		ChooseSupplyDemandTypeAct types = next(ChooseSupplyDemandTypeAct.class);
		((ViewGroup) types.findViewById(R.id.ll_container)).getChildAt(2).performClick();
		reply(supply, types);
		((EditText) supply.findViewById(R.id.edt_content)).setText("Cleaning offered");
		click(supply, R.id.btn_publish);
		Backend.waitUntil(() -> supply.isFinishing());
		// The supply heads the timeline without a refresh.
		assertEquals("Cleaning offered", text(laidOutRow(home, 0), R.id.tv_weibo_content));

		// Menu item 0 gives the recruitment form.
		CreateRecruitmentAct job = more(0, CreateRecruitmentAct.class);
		click(job, R.id.ll_post_type);
		ChoosePostTypeAct posts = next(ChoosePostTypeAct.class);
		// Post types load in the background, so the test waits for the entry to appear.
		Backend.waitUntil(() -> withText(posts, "Sales") != null);
		withText(posts, "Sales").performClick();
		reply(job, posts);
		click(job, R.id.ll_work_place);
		// Province, then city: the work place label reads both, joined by a space.
		withText(next(ChooseProvinceAct.class), "Guangdong").performClick();
		withText(next(ChooseCityAct.class), "Shenzhen").performClick();
		Backend.waitUntil(() -> "Guangdong Shenzhen".equals(text(job, R.id.tv_work_place)));
		((EditText) job.findViewById(R.id.edt_job_desc)).setText("Seller wanted");
		((EditText) job.findViewById(R.id.edt_email_address)).setText("jobs@acme.example");
		click(job, R.id.btn_publish);
		Backend.waitUntil(() -> job.isFinishing());
		assertEquals("Seller wanted", text(laidOutRow(home, 0), R.id.tv_weibo_content));
		// The supply moves down to row 1.
		assertEquals("Cleaning offered", text(laidOutRow(home, 1), R.id.tv_weibo_content));

		asWang();
		assertEquals("Seller wanted", ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getContent());
		SupplyDemandAct supplies = open(SupplyDemandAct.class, new Intent().putExtra("from", 2));
		ListView supplyList = (ListView) supplies.findViewById(R.id.lv_supply_demand_list);
		// One supply plus the two extra entries; adapter position 1 is the first item.
		Backend.waitUntil(() -> supplyList.getAdapter().getCount() == 3);
		View sd = supplyList.getAdapter().getView(1, null, supplyList);
		assertEquals("Cleaning offered", text(sd, R.id.tv_supply_demand_list_item_content_Introduction));
		assertEquals(app.getString(R.string.service), text(sd, R.id.tv_supply_demand_list_item_category));
		RecruitmentAct jobs = open(RecruitmentAct.class, null);
		ListView jobList = (ListView) jobs.findViewById(R.id.lv_recruitment_list);
		// One recruitment plus two extra entries; position 1 again holds the item.
		Backend.waitUntil(() -> jobList.getAdapter().getCount() == 3);
		View r = jobList.getAdapter().getView(1, null, jobList);
		assertEquals("Seller wanted", text(r, R.id.recruitment_description_value_tv));
		assertEquals("Sales", text(r, R.id.recruitment_categoryName_value_tv));
		assertEquals("Guangdong Shenzhen", text(r, R.id.recruitment_address_value_tv));
		assertEquals("jobs@acme.example", text(r, R.id.recruitment_email_value_tv));
	}

	@Test
	public void onlyWhoSpeaksForTheOrganisationMayPublishAndIncompleteFormsAreRefused() throws Exception {
		CreateWeiboAct composer = open(CreateWeiboAct.class, new Intent(app, CreateWeiboAct.class));
		// Wang does not speak for Acme, so the more menu is hidden.
		assertEquals(View.GONE, composer.findViewById(R.id.ll_more).getVisibility());

		CreateSupplyDemandAct supply = open(CreateSupplyDemandAct.class, new Intent().putExtra("action", 54));
		// Refused first because no type has been chosen yet.
		refused(supply, R.string.please_choose_type);
		click(supply, R.id.ll_type);
		// Code 36 with index 0 answers the type picker.
		shadowOf(supply).receiveResult(started(), 36, new Intent().putExtra("index", 0));
		refused(supply, R.string.please_input_content);

		CreateRecruitmentAct job = open(CreateRecruitmentAct.class, new Intent());
		refused(job, R.string.msg_post_type_not_choose);
		click(job, R.id.ll_post_type);
		// Code 35 with the first job category answers the post type picker.
		shadowOf(job).receiveResult(started(), 35,
				new Intent().putExtra("post_type", RecruitmentBiz.retrieveJobCategories().get(0)));
		refused(job, R.string.msg_work_content_empty);
		((EditText) job.findViewById(R.id.edt_job_desc)).setText("Welder wanted");
		refused(job, R.string.msg_area_not_choose);
		Area area = new Area();
		area.setName("Beijing");
		// The area arrives by broadcast, here the same Area for both province and city.
		app.sendBroadcast(new Intent("startcity.action.choose.area.ok").putExtra("province", area).putExtra("city", area));
		refused(job, R.string.please_input_email_address);
		((EditText) job.findViewById(R.id.edt_email_address)).setText("jobs at acme");
		// A malformed address gets a different refusal than an empty one.
		refused(job, R.string.please_input_valid_email);
		// None of the refused forms reached the server.
		assertEquals(0, RecruitmentBiz.retrieveRecruitments(0, 0).size());
		assertEquals(0, SupplyDemandBiz.retrieveSupplyDemands(SupplyDemandCategory.DEFAULT, SupplyDemandType.DEMAND).size());
	}

	/** Taps publish on the screen, which refuses with that message. */
	private static void refused(Activity screen, int message) {
		// Runs pending main-thread work first, so results and broadcasts just delivered take
		// effect before publish is tapped.
		idle();
		click(screen, R.id.btn_publish);
		assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	/** Opens the composer from the home screen and picks item of its "more" menu. */
	private <T extends Activity> T more(int item, Class<T> cls) {
		click(mainAct(), R.id.btn_create);
		CreateWeiboAct composer = next(CreateWeiboAct.class);
		// Fails for a user without the more menu, so only a user who may publish can call this.
		assertEquals(View.VISIBLE, composer.findViewById(R.id.ll_more).getVisibility());
		click(composer, R.id.ll_more);
		pick(item);
		return next(cls);
	}
}
