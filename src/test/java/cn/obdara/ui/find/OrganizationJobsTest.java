/*
 * Checks an organisation's page, its detail and joining it, as Li visiting Zhao's organisation.
 * acme seeds the organisation with one job, one supply and one demand and returns its id, which
 * page and the detail flow then use. Its flag decides whether joining needs approval. Membership
 * is checked on the server through the organisations of the user a fresh log-in returns, compared
 * with organization, which builds an Organization carrying only the id.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.model.Organization;
import cn.obdara.model.SupplyDemand.SupplyDemandCategory;
import cn.obdara.model.SupplyDemand.SupplyDemandType;
import cn.obdara.server.Scene;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An organisation's page with its recruitment, supply and demand tabs, and its detail: joining (at once or pending) and leaving. */
public class OrganizationJobsTest extends Scene {

	/** Zhao's organisation Acme, which posted a job, a supply and a demand; then Li is logged in. */
	private int acme(boolean checksApplications) throws Exception {
		Backend.signUp("13800000003", "Zhao", "secret");
		OrganizationBiz.createOrganization("Acme Ltd", "Acme", "Zhao", checksApplications);
		// The returned id is read from the session's current user after this log-in, and the job,
		// supply and demand are published before Li signs up.
		Backend.logIn("13800000003", "secret");
		RecruitmentBiz.publish(1, "Welder wanted", "Dock 4", "jobs@acme.example", "[]");
		SupplyDemandBiz.publish(SupplyDemandCategory.PRODUCT, SupplyDemandType.SUPPLY, "Steel for sale", "[]", "[]");
		SupplyDemandBiz.publish(SupplyDemandCategory.SERVICE, SupplyDemandType.DEMAND, "Need a van", "[]", "[]");
		int acme = Backend.session().getCurrentUser().getDefaultOrgId();
		// Li signs up last, so Li is the user the screens run as.
		Backend.signUp("13800000001", "Li", "secret");
		return acme;
	}

	private static OrganizationAct page(int orgId) throws Exception {
		OrganizationAct page = open(OrganizationAct.class, new Intent().putExtra(OrganizationAct.KEY_ORGANIZATION_ID, orgId));
		// page returns only once the company name has loaded, so callers read filled views.
		Backend.waitUntil(() -> text(page, R.id.tv_org_company_name).equals("Acme Ltd"));
		return page;
	}

	@Test
	public void thePageShowsItsTabsAndTheDetailJoinsAtOnceThenLeaves() throws Exception {
		int acme = acme(false);
		OrganizationAct page = page(acme);
		// One supply was published, hence 1.
		assertEquals("1", text(page, R.id.tv_org_gongying_num));
		assertEquals("Zhao", text(((LinearLayout) page.findViewById(R.id.ll_org_spokesman)).getChildAt(0), R.id.tv_spokesman_name));
		LinearLayout jobs = (LinearLayout) page.findViewById(R.id.ll_zhaopin_list_container);
		assertEquals("Welder wanted", text(jobs.getChildAt(0), R.id.tv_org_zhaopin_item_work_content));
		// The demand tab's rows arrive after the tap, hence the wait; its type label is
		// R.string.service, matching the SERVICE category.
		click(page, R.id.ll_org_xvqiu);
		LinearLayout demands = (LinearLayout) page.findViewById(R.id.ll_xuqiu_list_container);
		Backend.waitUntil(() -> demands.getChildCount() == 1);
		assertEquals("Need a van", text(demands.getChildAt(0), R.id.tv_org_gongying_xvqiu_item_content));
		assertEquals(page.getString(R.string.service), text(demands.getChildAt(0), R.id.tv_org_gongying_xvqiu_item_type));
		// Rows of both tabs open their detail screens.
		demands.getChildAt(0).performClick();
		next(SupplyDemandDetailAct.class);
		jobs.getChildAt(0).performClick();
		next(RecruitmentDetailAct.class);

		click(page, R.id.btn_lianluo);
		OrganizationDetailAct detail = next(OrganizationDetailAct.class);
		assertEquals("Acme", text(detail, R.id.tv_org_detail_short_name));
		click(detail, R.id.btn_exit_or_join);
		// Without approval the join takes effect at once: the button turns into the exit label and
		// the toast is R.string.msg_apply_org_no_need_verify_success_2.
		Backend.waitUntil(() -> text(detail, R.id.btn_exit_or_join).equals(detail.getString(R.string.org_detail_exit_org)));
		assertEquals(detail.getString(R.string.msg_apply_org_no_need_verify_success_2), ShadowToast.getTextOfLatestToast());
		// contains relies on Organization's equals, since organization(acme) carries only the id.
		assertTrue(Backend.logIn("13800000001", "secret").getOrganizations().contains(organization(acme)));

		click(detail, R.id.btn_exit_or_join);
		// Leaving asks first; the positive button confirms it.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> text(detail, R.id.btn_exit_or_join).equals(detail.getString(R.string.org_detail_join_org)));
		assertFalse(Backend.logIn("13800000001", "secret").getOrganizations().contains(organization(acme)));
	}

	@Test
	public void anOrganisationThatChecksApplicationsLeavesTheJoinPending() throws Exception {
		int acme = acme(true);
		click(page(acme), R.id.btn_lianluo);
		OrganizationDetailAct detail = next(OrganizationDetailAct.class);
		click(detail, R.id.btn_exit_or_join);
		// With approval required, the wait is on this toast, after which the button shows the
		// pending label.
		Backend.waitUntil(() -> detail.getString(R.string.msg_apply_org_need_verify_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(detail.getString(R.string.org_detail_org_approve), text(detail, R.id.btn_exit_or_join));
		click(detail, R.id.btn_exit_or_join); // waiting: nothing more is sent
		// The sleep and idle give any request from the second tap time to surface as a second
		// toast; the count must stay at one.
		Thread.sleep(500);
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		// While the join is pending, the button stays shown to Li.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_exit_or_join).getVisibility());

		Backend.logIn("13800000003", "secret");
		click(page(acme), R.id.btn_lianluo);
		// Zhao, who created the organisation, gets no join or exit button on its detail.
		assertEquals(View.GONE, next(OrganizationDetailAct.class).findViewById(R.id.btn_exit_or_join).getVisibility());
	}

	private static Organization organization(int id) {
		// Only the id is set, so the membership checks hold only while that is enough for the
		// comparison.
		Organization org = new Organization();
		org.setId(id);
		return org;
	}
}
