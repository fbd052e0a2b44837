/*
 * Shares a weibo and a supply item inside the app and checks where each one arrives. setUp places
 * the users in an organisation and creates a group through the Scene helpers, keeping the group's
 * id. Each test opens a detail screen and calls share for every target; share picks the first
 * entry in the picker that the menu row opens, types the comment and confirms. The test then
 * switches to the colleague and reads the group timeline, the letters and the organisation
 * timeline through the biz classes. Menu rows go by position: in the weibo's more menu row 3 is
 * the organisation, 5 the group and 4 a colleague; in the item's share dialog they are 0, 1 and 2.
 */
package cn.obdara.ui.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.GroupBiz;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.SupplyDemandBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.PLMessage;
import cn.obdara.model.SupplyDemand;
import cn.obdara.model.SupplyDemand.SupplyDemandCategory;
import cn.obdara.model.SupplyDemand.SupplyDemandType;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.obdara.ui.find.GroupSelectAct;
import cn.obdara.ui.find.OrganizationSelectAct;
import cn.obdara.ui.find.SupplyDemandAct;
import cn.obdara.ui.find.SupplyDemandDetailAct;
import cn.obdara.ui.home.WeiboDetailAct;
import cn.obdara.ui.message.ChooseMemberCanChangeOrgAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing inside the app: a weibo's "more" menu and an app item's share dialog, to organisations,
 * groups and colleagues, each with the text typed into the share comment dialog.
 */
public class InAppShareJobsTest extends Scene {
	/**
	 * Id of the group created in setUp, used to read that group's weibos.
	 */
	private int runners;

	@Before
	public void setUp() throws Exception {
		inAcme(true);
		asLi();
		// The group is created for the li account that the Scene helpers provide.
		runners = group(li.getId(), "Runners", true);
	}

	@Test
	public void aWeiboSharedFromItsMoreMenuReachesAnOrgAGroupAndAColleagueWithTheComment() throws Exception {
		Weibo weibo = WeiboBiz.publishWeibo("Hello all", "[]");
		Intent detail = new Intent().putExtra("weibo", weibo);
		Activity screen = open(WeiboDetailAct.class, detail);

		share(screen, R.id.btn_more, 3, OrganizationSelectAct.class, R.id.lv_org_select, "To the square");
		share(screen, R.id.btn_more, 5, GroupSelectAct.class, R.id.lv_group_select, "To runners");
		share(screen, R.id.btn_more, 4, ChooseMemberCanChangeOrgAct.class, R.id.lv_member_list, "To Wang");

		asWang();
		// A shared weibo joins the comment and the original text with "//".
		assertEquals("To runners//Hello all", ((Weibo) GroupBiz.retrieveGroupWeibos(runners, 0).get(0)).getContent());
		PLMessage letter = (PLMessage) PersonalLetterBiz.retrievePLMessages(0).get(0);
		// A weibo shared by letter is wrapped in 【 and 】.
		assertEquals("【To Wang//Hello all】", letter.getLastMessage().getContent());
		// The organisation timeline is read as a newly signed-up third account, where the
		// organisation share must be at the top.
		Backend.signUp("13800000003", "Zhao", "secret");
		assertEquals("To the square//Hello all", ((Weibo) WeiboBiz.retrieveWeibos().get(0)).getContent());
	}

	@Test
	public void anAppItemSharedToAnOrgAGroupAndAColleagueShowsThereAndOpensFromShowDetail() throws Exception {
		SupplyDemandBiz.publish(SupplyDemandCategory.PRODUCT, SupplyDemandType.SUPPLY, "Fresh apples", "[]", "[]");
		SupplyDemand apples = (SupplyDemand) SupplyDemandBiz.retrieveSupplyDemands(SupplyDemandCategory.DEFAULT,
				SupplyDemandType.SUPPLY).get(0);
		Intent detail = new Intent().putExtra(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE, apples);
		Activity screen = open(SupplyDemandDetailAct.class, detail);
		// The share button gets its listener only after the item has loaded, so this waits for
		// that.
		Backend.waitUntil(() -> screen.findViewById(R.id.tv_share).hasOnClickListeners());

		share(screen, R.id.tv_share, 0, OrganizationSelectAct.class, R.id.lv_org_select, "To Acme");
		// With an empty comment, the group post has no comment and no "//", only the item text in
		// brackets.
		share(screen, R.id.tv_share, 1, GroupSelectAct.class, R.id.lv_group_select, "");
		share(screen, R.id.tv_share, 2, ChooseMemberCanChangeOrgAct.class, R.id.lv_member_list, "To Wang");

		asWang();
		String supply = screen.getString(R.string.share_one_supply);
		Weibo inAcme = (Weibo) WeiboBiz.retrieveWeibos().get(0);
		// Item shares start with the share_one_supply string and two spaces, then the comment and
		// text in 【 and 】.
		assertEquals(supply + "  【To Acme//Fresh apples】", inAcme.getContent());
		// Each shared weibo must lead back to the item through show detail.
		assertEquals("Fresh apples", showDetail(inAcme));
		Weibo inRunners = (Weibo) GroupBiz.retrieveGroupWeibos(runners, 0).get(0);
		assertEquals(supply + "  【Fresh apples】", inRunners.getContent());
		assertEquals("Fresh apples", showDetail(inRunners));
		PLMessage letter = (PLMessage) PersonalLetterBiz.retrievePLMessages(0).get(0);
		assertEquals(supply + "  【To Wang//Fresh apples】", letter.getLastMessage().getContent());
	}

	/** Taps "show detail" on the weibo's screen; the text of the item it opens. */
	private static String showDetail(Weibo weibo) throws Exception {
		Activity screen = open(WeiboDetailAct.class, new Intent().putExtra("weibo", weibo));
		click(screen, R.id.btn_show_detail);
		Activity item = next(SupplyDemandDetailAct.class);
		TextView content = (TextView) item.findViewById(R.id.tv_supply_demand_detail_content);
		// The item's content loads asynchronously, so this waits for non-empty text.
		Backend.waitUntil(() -> content.getText().length() > 0);
		return content.getText().toString();
	}

	@Test
	public void sharingWithNoneChosenAsksToChoose() throws Exception {
		Weibo weibo = WeiboBiz.publishWeibo("Hello all", "[]");
		Activity screen = open(WeiboDetailAct.class, new Intent().putExtra("weibo", weibo));
		// Confirming with nothing chosen must only show a toast asking for a choice, different for
		// each picker.
		picker(screen, R.id.btn_more, 3, OrganizationSelectAct.class).findViewById(R.id.btn_share).performClick();
		assertEquals(screen.getString(R.string.please_select_org_for_share), ShadowToast.getTextOfLatestToast());
		picker(screen, R.id.btn_more, 5, GroupSelectAct.class).findViewById(R.id.btn_share).performClick();
		assertEquals(screen.getString(R.string.please_select_group_for_share), ShadowToast.getTextOfLatestToast());
		picker(screen, R.id.btn_more, 4, ChooseMemberCanChangeOrgAct.class).findViewById(R.id.btn_ok).performClick();
		assertEquals(screen.getString(R.string.please_choose_dialog_members), ShadowToast.getTextOfLatestToast());
	}

	/** The picker that the screen's share menu opens at menuRow. */
	private static Activity picker(Activity from, int menu, int menuRow, Class<? extends Activity> picker) {
		from.findViewById(menu).performClick();
		// The position and id passed are both menuRow, so the row's place in the menu alone picks
		// the target.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, menuRow, menuRow);
		return next(picker);
	}

	/** Opens the picker, chooses its first one, types the comment and shares. */
	private static void share(Activity from, int menu, int menuRow, Class<? extends Activity> picker, int list, String comment)
			throws Exception {
		Activity act = picker(from, menu, menuRow, picker);
		ListView lv = (ListView) act.findViewById(list);
		// The member list has a letter heading at adapter position 1's left, so the member sits at
		// position 1; the other pickers click the first row after their headers.
		boolean members = picker == ChooseMemberCanChangeOrgAct.class; // a letter heading, then the member
		// Requires at least two rows past the headers, enough for the member list's heading plus
		// one member.
		Backend.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + 1);
		if (members) {
			lv.performItemClick(null, 1, 1);
		} else {
			// These pickers react to a click on the row view itself, not to a list item click.
			lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
		}
		// The member picker confirms with btn_ok; the others confirm with btn_share.
		act.findViewById(members ? R.id.btn_ok : R.id.btn_share).performClick();
		// Confirming opens the share comment dialog, which is the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_share_comment)).setText(comment);
		dialog.findViewById(R.id.btn_ok).performClick();
		// The picker finishes only once the share has gone through.
		Backend.waitUntil(act::isFinishing);
	}
}
