/*
 * Robolectric tests that walk the account screens by typing into fields and tapping buttons, then
 * check the toasts, the next screen started and what the user store holds. Screens the app starts
 * are built from the started intent by opened, which first waits for background tasks; tap runs
 * the main looper after each click. Accounts are set up through Backend.signUp and given an
 * organisation by inOrg, and most tests clear the stored user so that the app sees nobody logged
 * in.
 */
package cn.obdara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.obdara.App;
import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OauthBiz;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.UserBiz;
import cn.obdara.local.AppLocalCache;
import cn.obdara.local.data.UserSqlHelper;
import cn.obdara.model.Organization;
import cn.obdara.model.User;
import cn.obdara.server.Scene;
import cn.obdara.ui.init.CreateOrgAct;
import cn.obdara.ui.init.JoinOrgAct;
import cn.obdara.ui.init.OrgApplyAct;
import cn.obdara.ui.init.PasswordForgottenAct;
import cn.obdara.ui.init.PasswordResetAct;
import cn.obdara.ui.init.RegisterAct;
import cn.obdara.ui.my.MySettingAct;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs through the screens, against the backend stand-in: log in, register, a
 * forgotten password, joining or creating an organisation, an expired token and logging out.
 */
public class AccountJobsTest extends Scene {
	/**
	 * The test account's number; every account in these tests uses the password secret.
	 */
	private static final String PHONE = "13800000001";

	@Test
	public void logInReachesTheMainScreenOfTheUsersOrganisation() throws Exception {
		inOrg(PHONE, "Li", "Acme Trading", "Acme");
		// Signing up and creating the organisation leave a stored user, which is cleared so that
		// the login screen has to log in itself.
		UserSqlHelper.getInstance(app).clearUser();

		LoginAct login = logIn(PHONE, "secret");
		MainAct main = opened(MainAct.class);
		assertTrue(login.isFinishing());
		// The header shows the organisation's short name, not its full name.
		assertEquals("Acme", text(main, R.id.tv_header_center));
		assertEquals(PHONE, UserSqlHelper.getInstance(app).getLoginedUser().getPhoneNumber());
	}

	@Test
	public void logInRefusesEmptyFieldsAWrongPasswordAndAnUnknownAccount() throws Exception {
		Backend.signUp(PHONE, "Li", "secret");
		// Each failed attempt is identified by its toast; a password of a single space counts as
		// empty.
		logIn("", "secret");
		assertToast(R.string.msg_account_empty);
		logIn(PHONE, " ");
		assertToast(R.string.msg_password_empty);
		logIn(PHONE, "wrong");
		assertToast(R.string.msg_error_password);
		logIn("13900000000", "secret");
		assertToast(R.string.msg_account_not_exists);
		// None of the four attempts started a screen.
		assertNull(started());
	}

	@Test
	public void registerFillsTheSentCodeAndLogsIn() throws Exception {
		LoginAct login = open(LoginAct.class, null);
		tap(login, R.id.tv_regist);
		RegisterAct register = opened(RegisterAct.class);
		type(register, R.id.edt_account, PHONE);
		tap(register, R.id.btn_fecth_verify_code);
		// The test does not type the code: it waits until the field holds the six characters of
		// the code sent for the number.
		Backend.waitUntil(() -> text(register, R.id.edt_verify_code).length() == 6);
		// The button turns into a countdown: 60s at once, 59s after one simulated second on the
		// main looper, and not clickable while it counts.
		assertEquals("60s", text(register, R.id.btn_fecth_verify_code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59s", text(register, R.id.btn_fecth_verify_code));
		assertFalse(register.findViewById(R.id.btn_fecth_verify_code).isClickable());

		type(register, R.id.edt_user_name, "Li");
		type(register, R.id.edt_password, "secret");
		type(register, R.id.edt_password_repeat, "secret");
		tap(register, R.id.btn_apply_register);
		// The guide flag was never set in this test, so the new account goes to the guide, and the
		// login screen finishes.
		opened(GuideAct.class);
		assertTrue(login.isFinishing());
		User stored = UserSqlHelper.getInstance(app).getLoginedUser();
		assertEquals("Li", stored.getUserName());
		// Logging in through OauthBiz with the same number and password returns the stored user's
		// id, so the account exists on the server.
		assertEquals(stored.getId(), OauthBiz.login(new User(PHONE, "secret")).getUser().getId());
	}

	@Test
	public void registerRefusesAShortOrMismatchedPassword() throws Exception {
		RegisterAct register = open(RegisterAct.class, null);
		type(register, R.id.edt_account, PHONE);
		type(register, R.id.edt_verify_code, "123456");
		type(register, R.id.edt_user_name, "Li");
		// Five characters fails the length check with msg_pwd_out_range; after six are typed, the
		// repeat field still holds the five-character password, so the second tap fails on the
		// mismatch.
		type(register, R.id.edt_password, "12345");
		type(register, R.id.edt_password_repeat, "12345");
		tap(register, R.id.btn_apply_register);
		assertToast(R.string.msg_pwd_out_range);
		type(register, R.id.edt_password, "123456");
		tap(register, R.id.btn_apply_register);
		assertToast(R.string.msg_password_not_same);
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSentCode() throws Exception {
		Backend.signUp(PHONE, "Li", "secret");
		UserSqlHelper.getInstance(app).clearUser();
		LoginAct login = open(LoginAct.class, null);
		tap(login, R.id.tv_forget_password);
		PasswordForgottenAct forgotten = opened(PasswordForgottenAct.class);
		type(forgotten, R.id.edt_account, PHONE);
		tap(forgotten, R.id.btn_fecth_verify_code);
		Backend.waitUntil(() -> text(forgotten, R.id.edt_verify_code).length() == 6);
		tap(forgotten, R.id.btn_ok);

		PasswordResetAct reset = opened(PasswordResetAct.class);
		type(reset, R.id.edt_password, "newsecret");
		type(reset, R.id.edt_password_repeat, "newsecret");
		tap(reset, R.id.btn_ok);
		// Both the forgotten and reset screens finish, returning to the login screen with the
		// number already filled in.
		Backend.waitUntil(() -> forgotten.isFinishing() && reset.isFinishing());
		assertToast(R.string.reset_password_success);
		assertEquals(PHONE, text(login, R.id.edt_account));

		type(login, R.id.edt_password, "secret");
		tap(login, R.id.btn_login);
		// The old password is now refused; the new one logs in, and because this account has no
		// organisation the next screen is OrgApplyAct.
		assertToast(R.string.msg_error_password);
		type(login, R.id.edt_password, "newsecret");
		tap(login, R.id.btn_login);
		opened(OrgApplyAct.class);
	}

	@Test
	public void aNewAccountCreatesAnOrganisationAndSeesItOnTheMainScreen() throws Exception {
		Backend.signUp(PHONE, "Li", "secret");
		AppLocalCache.setGuideReaded(true);
		UserSqlHelper.getInstance(app).clearUser();

		LoginAct login = logIn(PHONE, "secret");
		OrgApplyAct apply = opened(OrgApplyAct.class);
		// Reaching OrgApplyAct comes with a toast saying the user is not set up yet.
		assertToast(R.string.msg_user_not_init);
		tap(apply, R.id.tv_apply_create_org);
		CreateOrgAct create = opened(CreateOrgAct.class);
		type(create, R.id.edt_org_name, "Acme Trading");
		type(create, R.id.edt_org_short_name, "Acme");
		tap(create, R.id.ll_mark);
		tap(create, R.id.btn_create);

		MainAct main = opened(MainAct.class);
		assertTrue(login.isFinishing() && apply.isFinishing() && create.isFinishing());
		assertEquals("Acme", text(main, R.id.tv_header_center));
		Organization created = UserSqlHelper.getInstance(app).getLoginedUser().getDefaultOrganization();
		assertEquals("Acme Trading", created.getName());
		((App) app).onCreate(); // a fresh start reads the stored user and token
		assertEquals(PHONE, UserBiz.detail().getUser().getPhoneNumber());
		Backend.signUp("13800000002", "Wang", "secret");
		// Joining returns 1 at once, so the organisation created through the screen takes members
		// without approval.
		assertEquals(1, OrganizationBiz.joinOrganization(created.getId(), "Wang"));
	}

	@Test
	public void aNewAccountJoinsAnOrganisationAtOnceOrAfterApproval() throws Exception {
		inOrg("13800000009", "Owner", "Acme Trading", "Acme");
		// Both organisations' names contain Acme, so the search in join lists exactly two; Acme
		// Foods passes true and needs approval.
		OrganizationBiz.createOrganization("Acme Foods", "Foods", "Owner", true);
		Backend.signUp(PHONE, "Li", "secret");
		AppLocalCache.setGuideReaded(true);
		UserSqlHelper.getInstance(app).clearUser();

		ActivityController<LoginAct> login = Robolectric.buildActivity(LoginAct.class).setup();
		join(login.get(), "Acme Foods");
		// Applying to Acme Foods only records a request, yet the login screen still finishes.
		assertToast(R.string.msg_apply_org_need_verify_success);
		assertTrue(login.get().isFinishing());

		login = Robolectric.buildActivity(LoginAct.class).setup();
		join(login.get(), "Acme Trading");
		assertToast(R.string.msg_apply_org_no_need_verify_success);
		untilStarted();
		// Applying to Acme Trading joins at once; the login screen the app then starts is handed
		// to the existing login controller as a new intent, and the login is tapped there.
		login.newIntent(started());
		tap(login.get(), R.id.btn_login);
		MainAct main = opened(MainAct.class);
		assertEquals("Acme", text(main, R.id.tv_header_center));
		List<String> names = new ArrayList<String>();
		for (Organization org : App.getCurrentUser().getOrganizations()) {
			names.add(org.getName());
		}
		// The user's organisations include the one joined at once but not the one still waiting
		// for approval.
		assertTrue(names.contains("Acme Trading"));
		assertFalse(names.contains("Acme Foods"));
	}

	@Test
	public void anExpiredTokenIsToldOnTheMainScreen() throws Exception {
		inOrg(PHONE, "Li", "Acme Trading", "Acme");
		OauthBiz.login(new User(PHONE, "secret"));
		MainAct main = open(MainAct.class, null);
		// The main screen is opened after a second login through OauthBiz, and the test waits for
		// the auth_expire toast.
		Backend.waitUntil(() -> app.getString(R.string.auth_expire).equals(ShadowToast.getTextOfLatestToast()));
		boolean told = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// A broadcast with this action must be among those sent, and the main screen stays
			// open.
			told |= "startcity.action.token.exception".equals(sent.getAction());
		}
		assertTrue(told);
		assertFalse(main.isFinishing());
	}

	@Test
	public void logOutOpensTheLoginScreenNowAndAtTheNextStart() throws Exception {
		inOrg(PHONE, "Li", "Acme Trading", "Acme");
		MainAct main = open(MainAct.class, null);
		tap(main, R.id.tv_tab_my);
		tap(main, R.id.btn_my_set);
		MySettingAct setting = opened(MySettingAct.class);
		tap(setting, R.id.btn_logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming logout opens the login screen and finishes both the main and settings
		// screens.
		opened(LoginAct.class);
		Backend.waitUntil(() -> main.isFinishing() && setting.isFinishing());

		// A new splash, given three simulated seconds, starts the login screen again, so the
		// stored login was cleared.
		Robolectric.buildActivity(WelcomeAct.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		untilStarted();
		started(LoginAct.class);
	}

	/** Signs phone up and makes it a member of a new organisation that needs no approval; the guide is read. */
	private static void inOrg(String phone, String name, String orgName, String shortName) throws Exception {
		Backend.signUp(phone, name, "secret");
		// The user createOrganization returns is put into the session's cache, so the session
		// knows the new organisation.
		Backend.session().updateCacheUser(OrganizationBiz.createOrganization(orgName, shortName, name, false));
		AppLocalCache.setGuideReaded(true);
	}

	/** Logs in as a new account, searches for orgName and applies to join it. */
	private void join(LoginAct login, String orgName) throws Exception {
		type(login, R.id.edt_account, PHONE);
		type(login, R.id.edt_password, "secret");
		tap(login, R.id.btn_login);
		OrgApplyAct apply = opened(OrgApplyAct.class);
		tap(apply, R.id.tv_apply_enter_org);
		JoinOrgAct join = opened(JoinOrgAct.class);
		type(join, R.id.edt_search_org_key, "Acme");
		tap(join, R.id.tv_search_org);
		ListView list = (ListView) join.findViewById(R.id.lv_org_list);
		// The search for Acme must return exactly two organisations; the one named orgName is
		// clicked by position, with the position also passed as its id.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			if (((Organization) list.getAdapter().getItem(i)).getName().equals(orgName)) {
				list.performItemClick(null, i, i);
			}
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes both the join and apply screens.
		Backend.waitUntil(() -> join.isFinishing() && apply.isFinishing());
	}

	private LoginAct logIn(String phone, String password) throws Exception {
		LoginAct login = open(LoginAct.class, null);
		type(login, R.id.edt_account, phone);
		type(login, R.id.edt_password, password);
		tap(login, R.id.btn_login);
		return login;
	}

	/** The screen the app starts once its tasks have run, checked to be of that class, built and shown. */
	private static <T extends Activity> T opened(Class<T> screen) throws Exception {
		// The screen is built from the started intent as is, without passing it through a Parcel
		// as Scene.next does.
		untilStarted();
		return open(screen, started(screen));
	}

	private void assertToast(int message) throws Exception {
		// The message is a string resource id; it is resolved and compared with the latest toast
		// until they match.
		Backend.waitUntil(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks, then lets the main looper run what is due. */
	private static void tap(Activity screen, int id) {
		click(screen, id);
		idle();
	}
}
