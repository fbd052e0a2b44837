/*
 * Drives the new-letter flow through the member chooser, in a scene where Wang and Li share Acme.
 * Each test opens the chooser from the message tab's send button. It then works the chooser's
 * organisation popup, reload button, letter index or search box before a colleague is picked and
 * written to. Background loads are awaited with Backend.waitUntil. The user switches (asWang,
 * asLi) decide whose session the app and the biz calls run under, so each comes right before the
 * step it serves.
 */
package cn.obdara.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.ContactSqlHelper;
import cn.obdara.model.PLMessage;
import cn.obdara.server.Scene;
import cn.obdara.ui.model.MemberItem;

import org.junit.Before;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
		// Beta starts with no cached contacts, so its members can reach the chooser only through a
		// load.
		noContactsCached(wang, beta);
		Backend.signUp("13800000003", "Zhao", "secret");
		OrganizationBiz.joinOrganization(beta, "Zhao");
		// Signing Zhao up leaves the app under Zhao, so Wang is put back before the message tab is
		// built.
		asWang();
		ListView tab = messageTab();
		tab.getRootView().findViewById(R.id.btn_send_pl).performClick();
		ChooseMemberCanChangeOrgAct chooser = next(ChooseMemberCanChangeOrgAct.class);
		ListView members = (ListView) chooser.findViewById(R.id.lv_member_list);
		TextView header = (TextView) chooser.findViewById(R.id.tv_header_center);
		assertEquals("Beta", header.getText().toString());
		// The wait covers Beta's member load, which ends with two rows in the list.
		Backend.waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);

		header.performClick();
		ListView orgs = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_org_list);
		// Row 0 of the organisation popup is Acme here, as the header check below confirms.
		orgs.performItemClick(null, 0, 0);
		assertEquals("Acme", header.getText().toString());
		// Waits for Acme's list to replace Beta's: its first row falls under the letter L, which
		// Li heads.
		Backend.waitUntil(() -> "L".equals(((MemberItem) members.getAdapter().getItem(0)).getCategoryName()));
		Backend.signUp("13800000004", "Zhou", "secret");
		// Zhou joins after Acme's list has loaded, so only the reload button can bring him in;
		// asWang then restores Wang's session after Zhou's sign-up.
		OrganizationBiz.joinOrganization(acme, "Zhou");
		asWang();
		click(chooser, R.id.btn_update);
		Backend.waitUntil(() -> members.getAdapter().getCount() == 4);

		// A touch at the very top of the index bar (y = 0) lands on its first letter, L.
		chooser.findViewById(R.id.ll_py_action_bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("L", text(chooser, R.id.tv_py_name));
		// Pressing OK with nobody picked only raises a toast, and the chooser stays open.
		click(chooser, R.id.btn_ok);
		assertEquals(chooser.getString(R.string.please_choose_dialog_members), ShadowToast.getTextOfLatestToast());
		((EditText) chooser.findViewById(R.id.edt_search_member_key)).setText("li");
		// The search "li" leaves a single row, so row 0 is the colleague picked.
		assertEquals(1, members.getAdapter().getCount());
		members.performItemClick(null, 0, 0);
		click(chooser, R.id.btn_ok);

		PersonalLetterListAct letters = next(PersonalLetterListAct.class);
		assertEquals("Li", text(letters, R.id.tv_header_center_text));
		((EditText) letters.findViewById(R.id.edt_content)).setText("  hello Li ");
		click(letters, R.id.btn_send);
		// Leading and trailing spaces of the typed text are dropped: "  hello Li " comes back as
		// "hello Li", after the me label, on the new sixth row (index 5) of the message tab.
		Backend.waitUntil(() -> rows(tab) == 6);
		assertEquals(chooser.getString(R.string.me) + "hello Li", text(row(tab, 5), R.id.tv_pl_msg_content));

		asLi();
		// On Li's side the newest letter is this one, tied to Acme, the organisation shown when he
		// was picked, with one unread message.
		PLMessage received = (PLMessage) PersonalLetterBiz.retrievePLMessages(0).get(0);
		assertEquals("hello Li", received.getLastMessage().getContent());
		assertEquals(acme, received.getOrgId());
		assertTrue(received.getNewMsgCount() == 1);
	}

	@Test
	public void aColleaguePickedBeforeAFailedReloadIsPickedAgainByATap() throws Exception {
		asWang();
		messageTab().getRootView().findViewById(R.id.btn_send_pl).performClick();
		ChooseMemberCanChangeOrgAct chooser = next(ChooseMemberCanChangeOrgAct.class);
		ListView members = (ListView) chooser.findViewById(R.id.lv_member_list);
		Backend.waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		// Row 1 is picked before the reload, and the reload then fails because no network is
		// active.
		members.performItemClick(null, 1, 1);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(chooser, R.id.btn_update);
		Backend.waitUntil(() -> chooser.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()));
		onWifi();
		// With the network back, one more tap on row 1 must leave Li picked, so OK opens a letter
		// headed with his name.
		members.performItemClick(null, 1, 1);
		click(chooser, R.id.btn_ok);
		assertEquals("Li", text(next(PersonalLetterListAct.class), R.id.tv_header_center_text));
	}

	@Test
	public void colleaguesLoadingWhenISwitchOrganisationAreKeptForTheirOwn() throws Exception {
		asWang();
		int beta = OrganizationBiz.createOrganization("Beta Ltd", "Beta", "Wang", false).getDefaultOrgId();
		noContactsCached(wang, beta);
		// Acme's contacts are cached up front, so switching to Acme shows them without a load,
		// unlike Beta.
		ContactSqlHelper.getInstance(app).updateContactsCache(WeiboBiz.retrieveContacts(acme), wang.getId(), acme);
		asWang();
		ListView tab = messageTab();

		// Beta's colleagues are fetched, and come back once I have switched to Acme
		List<Runnable> held = new ArrayList<Runnable>();
		// Async tasks started while the chooser opens are queued in held instead of run, so Beta's
		// load is still pending when the chooser appears; passing null below restores the normal
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		tab.getRootView().findViewById(R.id.btn_send_pl).performClick();
		ChooseMemberCanChangeOrgAct chooser = next(ChooseMemberCanChangeOrgAct.class);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Beta's held load runs only now, and the switch to Acme follows before idle() lets its
		// result reach the screen.
		held.forEach(Runnable::run);
		click(chooser, R.id.tv_header_center);
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_org_list)).performItemClick(null, 0, 0);
		idle();
		// After the switch the list shows Acme's members, with Li at row 1, while the late Beta
		// result has gone into Beta's cache as one employee rather than onto Acme's list.
		assertEquals("Li", ((MemberItem) ((ListView) chooser.findViewById(R.id.lv_member_list)).getAdapter().getItem(1)).getEmployee().getName());
		assertEquals(1, ContactSqlHelper.getInstance(app).getEmployeeList(wang.getId(), beta).size());
	}

	@Test
	public void inNoOrganisationButTheSquareTheChooserOpensOnIt() throws Exception {
		// Zhao, signed up fresh, belongs to no organisation, so the chooser opens on the square.
		Backend.signUp("13800000003", "Zhao", "secret");
		messageTab().getRootView().findViewById(R.id.btn_send_pl).performClick();
		assertEquals("Square", text(next(ChooseMemberCanChangeOrgAct.class), R.id.tv_header_center));
	}
}
