package cn.obdara.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.exception.BizFailure;
import cn.obdara.model.AttachPic;
import cn.obdara.model.BaseModel;
import cn.obdara.model.PersonalLetter;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.zytec.android.utils.HttpUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The biz layer as the screens call it, against the backend stand-in.
 */
public class BizAgainstServerTest extends Scene {

	@Test
	public void registerThenLogIn() throws Exception {
		User registered = Backend.signUp("13800000001", "Li", "secret");
		String firstToken = Backend.session().getToken();

		User loggedIn = Backend.logIn("13800000001", "secret");
		assertEquals(registered.getId(), loggedIn.getId());
		assertEquals("Li", loggedIn.getUserName());
		assertEquals(1, loggedIn.getOrganizations().get(0).getId());
		assertNotEquals(firstToken, Backend.session().getToken());
	}

	@Test
	public void aWrongPasswordAnUnknownAccountAndAnOldTokenGiveTheAppsMessages() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		assertFails(R.string.msg_error_password, "13800000001", "wrong");
		assertFails(R.string.msg_account_not_exists, "13900000000", "secret");

		String oldToken = Backend.session().getToken();
		Backend.logIn("13800000001", "secret");
		Backend.session().updateCacheToke(oldToken);
		try {
			WeiboBiz.retrieveWeibos();
			fail();
		} catch (BizFailure e) {
			assertEquals(app.getString(R.string.auth_expire), e.getMessage());
		}
	}

	@Test
	public void theOrgTimelinePagesThroughWhatWasPublished() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		for (int i = 1; i <= 22; i++) {
			WeiboBiz.publishWeibo("post " + i, "[]");
		}
		List<BaseModel> first = WeiboBiz.retrieveWeibos();
		assertEquals(20, first.size());
		assertEquals("post 22", ((Weibo) first.get(0)).getContent());

		List<BaseModel> more = WeiboBiz.retrieveWeibos(((Weibo) first.get(19)).getWeiboId());
		assertEquals(2, more.size());
		assertEquals("post 1", ((Weibo) more.get(1)).getContent());
	}

	@Test
	public void aMentionReachesTheMentionedUser() throws Exception {
		Backend.signUp("13800000001", "Wang", "secret");
		Backend.signUp("13800000002", "Li", "secret");
		WeiboBiz.publishWeibo("lunch? @Wang", "[]");
		WeiboBiz.publishWeibo("no one named", "[]");

		Backend.logIn("13800000001", "secret");
		List<BaseModel> mentions = WeiboBiz.retrieveMentions(0);
		assertEquals(1, mentions.size());
		assertEquals("lunch? @Wang", ((Weibo) mentions.get(0)).getContent());
	}

	@Test
	public void aLetterWithAPictureRoundTrips() throws Exception {
		User wang = Backend.signUp("13800000001", "Wang", "secret");
		Backend.signUp("13800000002", "Li", "secret");
		String picJson = "[" + PersonalLetterBiz.uploadPic(picture("p.jpg", 40, 30)).getJsonString() + "]";
		int listId = PersonalLetterBiz.create(String.valueOf(wang.getId()), 1, "a picture", picJson, "[]").getPLMessage().getGroupId();

		Backend.logIn("13800000001", "secret");
		PersonalLetter letter = (PersonalLetter) PersonalLetterBiz.retrievePersonalLetters(listId, 0).get(0);
		assertEquals("a picture", letter.getContent());
		AttachPic received = letter.getPictures().get(0);
		File downloaded = new File(app.getCacheDir(), "d.jpg");
		HttpUtil.downloadFile(received.getPicUrl(), downloaded);
		assertTrue(downloaded.length() > 0);
	}

	private static void assertFails(int messageRes, String phone, String password) throws Exception {
		try {
			Backend.logIn(phone, password);
			fail();
		} catch (BizFailure e) {
			assertEquals(RuntimeEnvironment.getApplication().getString(messageRes), e.getMessage());
		}
	}
}
