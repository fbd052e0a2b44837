/*
 * Opens UserInfoAct for a user, either by the key_user_id extra or by the key_user_name extra, and
 * follows where it leads: the detail screen, the user's weibo list, following and unfollowing, and
 * writing a letter. Each test seeds accounts through Backend and the biz classes, ending with the
 * viewing account signed in. The profile helper then opens the screen and waits until its content
 * block is shown. The last test instead opens the viewer's own profile with no network, so the
 * content never loads, and checks that broadcasts and the letter button have no effect.
 */
package cn.obdara.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.UserBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.FollowedUserSqlHelper;
import cn.obdara.model.Group;
import cn.obdara.model.PLMessage;
import cn.obdara.model.Serving;
import cn.obdara.model.User;
import cn.obdara.server.Scene;
import cn.obdara.ui.message.PersonalLetterListAct;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Another user's profile, opened by id (a list row) or by @name (a weibo's text).
 */
public class OtherUserJobsTest extends Scene {

	@Test
	public void aColleaguesProfileByIdShowsTheirDetailsAndWeibo() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		// getDefaultOrgId gives the organisation the second account then joins, which makes the
		// two accounts colleagues.
		int acme = OrganizationBiz.createOrganization("Acme Corporation", "Acme", "Li", false).getDefaultOrgId();
		User wang = Backend.signUp("13800000002", "Wang", "secret");
		OrganizationBiz.joinOrganization(acme, "Wang");
		// These fields are set on the returned User and sent to the server with UserBiz.update;
		// province 1 and city 102 must show as the location text checked on the detail screen.
		wang.setMood("Carpe diem");
		wang.setEmail("wang@example.com");
		wang.setProvince(1);
		wang.setCity(102);
		wang.setBirthday(642902400);
		UserBiz.update(wang);
		// Switches to the colleague only to publish one weibo, then back, so the profile is viewed
		// from the other account.
		Backend.logIn("13800000002", "secret");
		WeiboBiz.publishWeibo("lunch?", "[]");
		Backend.logIn("13800000001", "secret");

		UserInfoAct profile = profile(new Intent().putExtra("key_user_id", wang.getId()));
		assertEquals("Wang", text(profile, R.id.tv_header_center_text));
		assertEquals("Carpe diem", text(profile, R.id.tv_signature));
		// Nothing has been followed yet, so the button offers to follow.
		assertEquals(profile.getString(R.string.follow_someone), text(profile, R.id.tv_follow_or_not));
		assertEquals("1", text(profile, R.id.tv_my_weibo_count));

		click(profile, R.id.ll_my_detail);
		UserDetailInfoAct detail = next(UserDetailInfoAct.class);
		assertEquals("Wang", text(detail, R.id.tv_colleague_name));
		assertEquals("Carpe diem", text(detail, R.id.tv_colleague_signature));
		// The province and city names are separated by two spaces.
		assertEquals("Beijing  Haidian", text(detail, R.id.tv_colleague_location));
		assertEquals("wang@example.com", text(detail, R.id.tv_colleague_email));
		// The birthday is in seconds; multiplying by 1000L keeps the product in a long, because it
		// would overflow an int, and it is formatted as yyyy-MM-dd in the default time zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(642902400 * 1000L), text(detail, R.id.tv_colleague_birthday));

		// For a user with one weibo the weibo row is shown; the by-name test below, whose user has
		// none, expects it hidden.
		assertTrue(profile.findViewById(R.id.ll_my_weibo).isShown());
		click(profile, R.id.ll_my_weibo);
		UserWeiboAct weibo = next(UserWeiboAct.class);
		// The header is the user's name followed directly by the user_publish_weibo string.
		assertEquals("Wang" + weibo.getString(R.string.user_publish_weibo), text(weibo, R.id.tv_header_center_text));
		ListView list = (ListView) weibo.findViewById(R.id.lv_user_weibo);
		// The list loads asynchronously, so this waits until the row texts are exactly the single
		// published weibo.
		Backend.waitUntil(() -> rowTexts(list, R.id.tv_weibo_content).equals(Arrays.asList("lunch?")));
	}

	@Test
	public void followAndUnfollowByAtNameTellTheStandInAndTheCache() throws Exception {
		// The viewing account signs up last and no logIn follows, so it is the one acting on the
		// profile.
		User wang = Backend.signUp("13800000002", "Wang", "secret");
		User li = Backend.signUp("13800000001", "Li", "secret");
		UserInfoAct profile = profile(new Intent().putExtra("key_user_name", "Wang"));
		assertEquals("Wang", text(profile, R.id.tv_my_name));
		assertTrue(!profile.findViewById(R.id.ll_my_weibo).isShown());

		// The first tap follows; the label changes only after the request completes, and then both
		// the server's follow state and the local followed-user cache show it.
		click(profile, R.id.ll_follow_or_not);
		Backend.waitUntil(() -> text(profile, R.id.tv_follow_or_not).equals(profile.getString(R.string.already_followed_someone)));
		assertEquals("havefollow", followState(li.getId(), wang.getId()));
		assertEquals(1, FollowedUserSqlHelper.getInstance(profile).getEmployeeList(li.getId()).size());

		// The second tap unfollows, and both the server state and the cache go back to empty.
		click(profile, R.id.ll_follow_or_not);
		Backend.waitUntil(() -> text(profile, R.id.tv_follow_or_not).equals(profile.getString(R.string.follow_someone)));
		assertEquals("unfollow", followState(li.getId(), wang.getId()));
		assertEquals(0, FollowedUserSqlHelper.getInstance(profile).getEmployeeList(li.getId()).size());
	}

	@Test
	public void aLetterWrittenFromTheProfileReachesThem() throws Exception {
		User wang = Backend.signUp("13800000002", "Wang", "secret");
		Backend.signUp("13800000001", "Li", "secret");
		UserInfoAct profile = profile(new Intent().putExtra("key_user_id", wang.getId()));

		// Sending a letter finishes the profile and opens the letter list with a pl_msg whose
		// first member is the profile's user.
		click(profile, R.id.btn_send_personal_letter);
		assertTrue(profile.isFinishing());
		PersonalLetterListAct letter = next(PersonalLetterListAct.class);
		PLMessage plMessage = letter.getIntent().getParcelableExtra("pl_msg");
		assertEquals(wang.getId(), plMessage.getMemberList().get(0).getId());
		((EditText) letter.findViewById(R.id.edt_content)).setText("hi Wang");
		click(letter, R.id.btn_send);
		// The edit box is cleared once the send completes, which marks the letter as delivered.
		Backend.waitUntil(() -> text(letter, R.id.edt_content).isEmpty());

		// As the recipient, the newest conversation's last message must be the text just sent.
		Backend.logIn("13800000002", "secret");
		PLMessage received = (PLMessage) PersonalLetterBiz.retrievePLMessages(0).get(0);
		assertEquals("hi Wang", received.getLastMessage().getContent());
	}

	@Test
	public void myProfileNotLoadedYetTakesWritingAServiceSubscribedAndAGroupLeftWithoutEffect() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		// With no network the own profile never loads, and the screen shows the
		// network_not_available toast instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserInfoAct profile = open(UserInfoAct.class, new Intent(app, UserInfoAct.class).putExtra("key_user_id", li.getId()));
		Backend.waitUntil(() -> profile.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()));
		// An empty Serving and group id 1 are sent while nothing is loaded; handling them must not
		// throw.
		profile.sendBroadcast(new Intent("startcity.action.subscribe.one.serving").putExtra("serving", new Serving()));
		profile.sendBroadcast(new Intent("startcity.action.exit.group").putExtra("group", new Group(1)));
		idle();
		// The letter button must do nothing here, so the profile stays open.
		click(profile, R.id.btn_send_personal_letter);
		assertFalse(profile.isFinishing());
	}

	private static UserInfoAct profile(Intent intent) throws Exception {
		// setClass sets the component, so callers pass only the extras; the wait ends only once
		// ll_user_content becomes visible after the user has loaded.
		UserInfoAct profile = open(UserInfoAct.class, intent.setClass(RuntimeEnvironment.getApplication(), UserInfoAct.class));
		Backend.waitUntil(() -> profile.findViewById(R.id.ll_user_content).isShown());
		return profile;
	}
}
