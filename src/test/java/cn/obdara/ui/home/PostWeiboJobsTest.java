/*
 * Drives CreateWeiboAct and the screens it starts: the member and followed-user pickers with their
 * letter bar, the topic list, the camera and the gallery picker, and the list of organisations to
 * copy to. Each picker returns through reply() or through a result handed to the composer
 * directly. The tests check the text, pictures and copy count the composer builds. Later tests
 * cover refusals, lists searched while offline, and state that must survive a recreation or a
 * failed send. The first test ends on the server, reading the weibo back as Li.
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.FriendsBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.local.data.FollowedUserSqlHelper;
import cn.obdara.model.OrgStructNode;
import cn.obdara.model.Organization;
import cn.obdara.model.Weibo;
import cn.obdara.util.ui.image.ImageSelectAct;
import cn.obdara.widget.WaitingView;
import cn.zytec.android.utils.HttpUtil;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Wang posts a weibo from the home screen with a camera picture, a picture from the app's
 * picker, an @mention, a #topic# and a copy to the square.
 */
public class PostWeiboJobsTest extends HomeJobs {

	@Test
	public void aWeiboWithPicturesMentionTopicAndSyncHeadsTheTimelineAndReachesTheServer() throws Exception {
		// Li's post gives the topic list its only entry, #lunch#.
		liPosts("#lunch# at noon?");
		ListView home = startMain();
		click(mainAct(), R.id.btn_create);
		CreateWeiboAct composer = next(CreateWeiboAct.class);
		EditText edt = (EditText) composer.findViewById(R.id.edt_weibo_content);
		edt.setText("yes ");
		// The caret sits after "yes ", where the mention and the topic are inserted.
		edt.setSelection(4);

		click(composer, R.id.ll_add_mention);
		ChooseMembersListAct members = next(ChooseMembersListAct.class);
		ListView lv = (ListView) members.findViewById(R.id.lv_member_list);
		Backend.waitUntil(() -> lv.getAdapter() != null);
		assertEquals("L", letterAt(members, 100));
		assertEquals("W", letterAt(members, 200));
		// A touch far above the bar; its letter is not checked.
		letterAt(members, -400);
		for (int i = 0; i < lv.getCount(); i++) {
			if ("Li".equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_name))) {
				// Rows are built through the adapter so names can be read without layout, then
				// clicked with no view.
				lv.performItemClick(null, i, i);
			}
		}
		click(members, R.id.btn_ok);
		reply(composer, members);

		click(composer, R.id.ll_add_topic);
		ChooseTopicAct topics = next(ChooseTopicAct.class);
		ListView tv = (ListView) topics.findViewById(R.id.lv_topics);
		Backend.waitUntil(() -> tv.getCount() == 1);
		tv.performItemClick(null, 0, 0);
		reply(composer, topics);
		// Mention and topic appear in the order chosen, separated by single spaces.
		assertEquals("yes @Li #lunch#", edt.getText().toString());

		click(composer, R.id.ll_add_pic);
		pick(0);
		// pick(0) chose the camera. Its intent names the file to write, which the test fills with
		// a 40 by 30 picture before returning OK with no data.
		Intent camera = shadowOf(composer).getNextStartedActivityForResult().intent;
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		shadowOf(composer).receiveResult(camera, Activity.RESULT_OK, null);

		ContentValues photo = new ContentValues();
		// A MediaStore row gives the gallery a picture; its DATA column is the path where the test
		// then writes the image.
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg");
		Cursor c = app.getContentResolver().query(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo),
				new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		picture(new File(c.getString(0)), 40, 30);
		c.close();
		click(composer, R.id.ll_add_pic);
		pick(1);
		ImageSelectAct gallery = next(ImageSelectAct.class);
		ListView folders = (ListView) gallery.findViewById(R.id.lv_image_folders);
		// First folder, then first image.
		folders.performItemClick(null, 0, 0);
		android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.gv_images);
		grid.performItemClick(null, 0, 0);
		click(gallery, R.id.btn_ok);
		reply(composer, gallery);
		assertEquals(2, ((android.view.ViewGroup) composer.findViewById(R.id.ll_added_pic_container)).getChildCount());

		click(composer, R.id.ll_sync_to);
		SyncListAct sync = next(SyncListAct.class);
		ListView orgs = (ListView) sync.findViewById(R.id.lv_sync_select);
		Backend.waitUntil(() -> orgs.getCount() == 4);
		// Square is row 1 of the four entries.
		assertEquals("Square", text(laidOutRow(orgs, 1), R.id.tv_org_name));
		laidOutRow(orgs, 1).performClick();
		click(sync, R.id.btn_ok);
		reply(composer, sync);
		assertEquals("1", text(composer, R.id.tv_sync_count));

		click(composer, R.id.btn_send);
		Backend.waitUntil(() -> composer.isFinishing());
		// The new weibo heads Wang's timeline with no refresh.
		assertEquals("yes @Li #lunch#", text(laidOutRow(home, 0), R.id.tv_weibo_content));
		asLi();
		Weibo posted = (Weibo) WeiboBiz.retrieveWeibos().get(0);
		assertEquals("yes @Li #lunch#", posted.getContent());
		assertEquals(2, posted.getAttachPics().size());
		File got = new File(app.getCacheDir(), "got.jpg");
		// The second picture's URL must serve a non-empty file.
		HttpUtil.downloadFile(posted.getAttachPics().get(1).getPicUrl(), got);
		assertTrue(got.length() > 0);
		// Organisation 1's timeline holds the copy as well.
		assertEquals("yes @Li #lunch#", new org.json.JSONArray(cn.obdara.web.WeiboWeb.retrieveWeibos(1, 0, 20))
				.getJSONObject(0).getString("content"));
	}

	@Test
	public void inTheSquareMentionsComeFromFollowedUsersAndANewTopicCanBeTyped() throws Exception {
		FriendsBiz.follow(li.getId());
		// Caches organisation 1 as the default. There the composer offers followed users rather
		// than members, as the next screen shows.
		Backend.session().updateCacheUser(wang.getOrganizations(), 1);
		CreateWeiboAct composer = open(CreateWeiboAct.class, new Intent(app, CreateWeiboAct.class));
		click(composer, R.id.ll_add_mention);
		ChooseFollowedUserListAct followed = next(ChooseFollowedUserListAct.class);
		ListView lv = (ListView) followed.findViewById(R.id.lv_member_list);
		Backend.waitUntil(() -> lv.getAdapter() != null);
		assertEquals("L", letterAt(followed, 200));
		// Position 1 is Li, the one user followed.
		lv.performItemClick(null, 1, 1);
		click(followed, R.id.btn_ok);
		reply(composer, followed);

		click(composer, R.id.ll_add_topic);
		ChooseTopicAct topics = next(ChooseTopicAct.class);
		((EditText) topics.findViewById(R.id.edt_search_topic_key)).setText("party");
		// A topic missing from the list is taken as typed.
		click(topics, R.id.tv_input_topic);
		reply(composer, topics);
		assertEquals("@Li #party#", ((EditText) composer.findViewById(R.id.edt_weibo_content)).getText().toString());
	}

	@Test
	public void anEmptyAnOverlongAndAnUnauthorisedPostAreRefused() throws Exception {
		CreateWeiboAct composer = open(CreateWeiboAct.class, new Intent(app, CreateWeiboAct.class));
		EditText edt = (EditText) composer.findViewById(R.id.edt_weibo_content);
		click(composer, R.id.btn_send);
		assertEquals(app.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());

		// 201 characters, one over the limit: the array starts as NUL characters, which replace
		// turns into x.
		edt.setText(new String(new char[201]).replace('\0', 'x'));
		click(composer, R.id.btn_send);
		assertEquals(app.getString(R.string.text_count_out_200), ShadowToast.getTextOfLatestToast());

		String oldToken = Backend.session().getToken();
		asWang();
		// asWang() logged in again, and the token captured before it is put back; the expected
		// toast shows the server refuses it.
		Backend.session().updateCacheToke(oldToken);
		edt.setText("hello");
		click(composer, R.id.btn_send);
		Backend.waitUntil(() -> app.getString(R.string.auth_expire).equals(ShadowToast.getTextOfLatestToast()));
		// The composer stays open, keeping the text.
		assertFalse(composer.isFinishing());
		asLi();
		assertTrue(WeiboBiz.retrieveWeibos().isEmpty());
	}

	@Test
	public void membersAndFollowedUsersSearchedBeforeTheyAreFetchedComeOnceFetched() throws Exception {
		FriendsBiz.follow(li.getId());
		FollowedUserSqlHelper.getInstance(app).updateFollowedUserCache(new ArrayList<OrgStructNode>(), wang.getId());
		// With no active network, nothing can be fetched.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Searching the member list before its data exists must not fail.
		type(open(ChooseMembersListAct.class, null), R.id.edt_search_member_key, "Li");
		ChooseFollowedUserListAct followed = open(ChooseFollowedUserListAct.class, null);
		type(followed, R.id.edt_search_member_key, "Li");
		Backend.waitUntil(() -> !((WaitingView) followed.findViewById(R.id.waiting_view)).isShowing());
		onWifi();
		click(followed, R.id.btn_update);
		ListView lv = (ListView) followed.findViewById(R.id.lv_member_list);
		// After the update, the followed list holds two entries.
		Backend.waitUntil(() -> lv.getAdapter() != null && lv.getCount() == 2);
	}

	@Test
	public void aFailedPostKeepsSinaAmongItsSyncTargetsAndAPhotoOutlivesTheComposer() throws Exception {
		ActivityController<CreateWeiboAct> shown = Robolectric.buildActivity(CreateWeiboAct.class, new Intent(app, CreateWeiboAct.class)).setup();
		click(shown.get(), R.id.ll_add_pic);
		pick(0);
		Intent camera = shadowOf(shown.get()).getNextStartedActivityForResult().intent;
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		// Recreating between the camera start and its result: the photo path must outlive the
		// first instance, as the one picture below shows.
		shown.recreate();
		CreateWeiboAct composer = shown.get();
		shadowOf(composer).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((android.view.ViewGroup) composer.findViewById(R.id.ll_added_pic_container)).getChildCount());

		ArrayList<Organization> targets = new ArrayList<Organization>();
		targets.add(new Organization(-11, "Sina"));
		targets.add(new Organization(1, "Square"));
		click(composer, R.id.ll_sync_to);
		// Delivers the sync targets, -11 and 1, with code 47 as the sync screen's result.
		shadowOf(composer).receiveResult(started(), 47, new Intent().putParcelableArrayListExtra("org_list", targets));
		type(composer, R.id.edt_weibo_content, "hello");
		// Offline, so the send fails.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(composer, R.id.btn_send);
		Backend.waitUntil(() -> !((WaitingView) composer.findViewById(R.id.waiting_view)).isShowing());
		click(composer, R.id.ll_sync_to);
		// The name differs, so this passes only because Organization equality ignores the name;
		// the -11 target must survive the failed send.
		assertTrue(started().getParcelableArrayListExtra("org_list").contains(new Organization(-11, "")));
	}

	/** Touches the A-Z bar at y (the bar spans 312 px on the test screen) and reads the letter shown. */
	private static String letterAt(Activity picker, int y) {
		// DOWN then MOVE at the same time and at x 5 make the bar show its letter for y.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
			picker.findViewById(R.id.ll_py_action_bar).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
		}
		return text(picker, R.id.tv_py_name);
	}
}
