/*
 * Runs the recruitment list as Li over three jobs Zhao published under categories 1 and 2. It
 * filters by a category chosen on ChoosePostTypeAct, then comments on the remaining row and on its
 * detail. reply hands the chooser's result back to the list, which reloads with only the matching
 * job.
 */
package cn.obdara.ui.find;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.RecruitmentBiz;
import cn.obdara.biz.SquareBiz;
import cn.obdara.model.Recruitment;
import cn.obdara.server.Scene;
import cn.obdara.ui.home.ChoosePostTypeAct;

import org.junit.Test;

/** Recruitment: the list, filtering by job category, commenting on a row and on the detail. */
public class RecruitmentJobsTest extends Scene {

	@Test
	public void filterTheListThenCommentARowAndItsDetail() throws Exception {
		Backend.signUp("13800000003", "Zhao", "secret");
		RecruitmentBiz.publish(1, "Welder wanted", "Dock 4", "jobs@acme.example", "[]");
		RecruitmentBiz.publish(2, "Seller wanted", "Shop 2", "sales@acme.example", "[]");
		RecruitmentBiz.publish(1, "Fitter wanted", "Dock 5", "jobs@acme.example", "[]");
		Backend.signUp("13800000001", "Li", "secret");
		RecruitmentAct jobs = open(RecruitmentAct.class, null);
		ListView list = (ListView) jobs.findViewById(R.id.lv_recruitment_list);
		// The three jobs plus the list's two extra entries.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 3 + 2);

		click(jobs, R.id.btn_filter);
		ChoosePostTypeAct types = next(ChoosePostTypeAct.class);
		// The category names load after the chooser opens, so the wait is for the Sales entry to
		// exist.
		Backend.waitUntil(() -> withText(types, "Sales") != null);
		withText(types, "Sales").performClick();
		reply(jobs, types);
		// Only the category 2 job, shown as Sales, is left.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("Seller wanted", text(row(list, 0), R.id.recruitment_description_value_tv));
		assertEquals("Sales", text(row(list, 0), R.id.recruitment_categoryName_value_tv));

		row(list, 0).findViewById(R.id.tv_action_comment).performClick();
		sendComment(jobs, "Part time?");
		assertEquals("1", text(row(list, 0), R.id.tv_action_comment));

		row(list, 0).performClick();
		RecruitmentDetailAct detail = next(RecruitmentDetailAct.class);
		LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_recruitment_detail_comment_container);
		// One comment loaded makes two children in the detail's container.
		Backend.waitUntil(() -> comments.getChildCount() == 2);
		assertEquals("Shop 2", text(detail, R.id.recruitment_address_detail_tv));
		click(detail, R.id.tv_comment);
		sendComment(detail, "Weekends?");
		assertEquals("Weekends?", text(comments.getChildAt(0), R.id.tv_comment_content));
		// getItemAtPosition counts header views too, so position 1 is the first data row, the
		// seller job.
		int seller = ((Recruitment) list.getItemAtPosition(1)).getId();
		// Both comments, from the row and from the detail, must be stored on the seller job.
		assertEquals(2, SquareBiz.retrieveComment(seller, 1, 0).getCommentCount());
	}
}
