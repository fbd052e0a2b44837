package cn.obdara.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.model.PLMessage;
import cn.obdara.server.Scene;
import cn.obdara.ui.model.MemberItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A new personal letter: colleagues picked in the member chooser, then the first letter written.
 */
public class NewLetterJobsTest extends Scene {

	@Before
	public void wangAndLiInAcme() throws Exception {
		inAcme();
	}

	@Test
	public void aLetterToAColleaguePickedAfterSwitchingOrgReloadingAndSearchingReachesBothLists() throws Exception {
		asWang();
		int beta = OrganizationBiz.createOrganization("Beta Ltd", "Beta", "Wang", false).getDefaultOrgId();
		noContactsCached(wang, beta);
		Backend.signUp("13800000003", "Zhao", "secret");
		OrganizationBiz.joinOrganization(beta, "Zhao");
		asWang();
		ListView tab = messageTab();
		tab.getRootView().findViewById(R.id.btn_send_pl).performClick();
		ChooseMemberCanChangeOrgAct chooser = next(ChooseMemberCanChangeOrgAct.class);
		ListView members = (ListView) chooser.findViewById(R.id.lv_member_list);
		TextView header = (TextView) chooser.findViewById(R.id.tv_header_center);
		assertEquals("Beta", header.getText().toString());
		Backend.waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);

		header.performClick();
		ListView orgs = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_org_list);
		orgs.performItemClick(null, 0, 0);
		assertEquals("Acme", header.getText().toString());
		Backend.waitUntil(() -> "L".equals(((MemberItem) members.getAdapter().getItem(0)).getCategoryName()));
		Backend.signUp("13800000004", "Zhou", "secret");
		OrganizationBiz.joinOrganization(acme, "Zhou");
		asWang();
		click(chooser, R.id.btn_update);
		Backend.waitUntil(() -> members.getAdapter().getCount() == 4);

		chooser.findViewById(R.id.ll_py_action_bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("L", text(chooser, R.id.tv_py_name));
		click(chooser, R.id.btn_ok);
		assertEquals(chooser.getString(R.string.please_choose_dialog_members), ShadowToast.getTextOfLatestToast());
		((EditText) chooser.findViewById(R.id.edt_search_member_key)).setText("li");
		assertEquals(1, members.getAdapter().getCount());
		members.performItemClick(null, 0, 0);
		click(chooser, R.id.btn_ok);

		PersonalLetterListAct letters = next(PersonalLetterListAct.class);
		assertEquals("Li", text(letters, R.id.tv_header_center_text));
		((EditText) letters.findViewById(R.id.edt_content)).setText("  hello Li ");
		click(letters, R.id.btn_send);
		Backend.waitUntil(() -> rows(tab) == 6);
		assertEquals(chooser.getString(R.string.me) + "hello Li", text(row(tab, 5), R.id.tv_pl_msg_content));

		asLi();
		PLMessage received = (PLMessage) PersonalLetterBiz.retrievePLMessages(0).get(0);
		assertEquals("hello Li", received.getLastMessage().getContent());
		assertEquals(acme, received.getOrgId());
		assertTrue(received.getNewMsgCount() == 1);
	}
}
