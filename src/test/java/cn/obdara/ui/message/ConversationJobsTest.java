/*
 * Drives one conversation screen reached from the message tab: reading, paging back, sending text,
 * pictures and voice, opening a shared file, and managing members, checking results through
 * PersonalLetterBiz as the other party. Letters are sent to wang through the business layer before
 * switching to wang, and conversation() opens the screen only after the tab shows its rows and
 * unread badge. The tab field is set by conversation() or messageTab so a test can look at the
 * tab's views afterwards. bubbles reads the letter texts inside the scroll view, oldest first.
 */
package cn.obdara.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.OrganizationBiz;
import cn.obdara.biz.PersonalLetterBiz;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.model.PLMessage;
import cn.obdara.model.PersonalLetter;
import cn.obdara.model.User;
import cn.obdara.model.Weibo;
import cn.obdara.server.Scene;
import cn.obdara.util.FileUtil;
import cn.obdara.util.ui.ImageAct;
import cn.obdara.widget.scrollview.PullScrollView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * A conversation opened from the message tab: its letters, what I send in it, its members.
 */
public class ConversationJobsTest extends Scene {
	/**
	 * Null until conversation() or a direct messageTab call sets it.
	 */
	private ListView tab;

	@Before
	public void wangAndLiInAcme() throws Exception {
		inAcme();
	}

	@Test
	public void readingLoadingOlderAndReplying() throws Exception {
		// The created message's group id names the conversation; the loop adds 20 replies, 21
		// letters in all.
		int listId = PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "letter 1", "[]", "[]").getPLMessage().getGroupId();
		for (int i = 2; i <= 21; i++) {
			PersonalLetterBiz.reply(listId, "letter " + i, "[]", "[]");
		}
		asWang();
		PersonalLetterListAct chat = conversation();
		// The first load shows the newest 20, so letter 1 is missing and letter 2 is the oldest
		// shown.
		Backend.waitUntil(() -> bubbles(chat).size() == 20);
		assertEquals("letter 2", bubbles(chat).get(0));
		// Opening the conversation clears its unread count on the server and hides the tab badge.
		assertEquals(0, unread(wang, "pl_message"));
		assertFalse(tab.getRootView().findViewById(R.id.tv_new_msg_count).isShown());
		((PullScrollView) chat.findViewById(R.id.scroll_view)).refresh();
		Backend.waitUntil(() -> bubbles(chat).size() == 21);
		assertEquals("letter 1", bubbles(chat).get(0));

		// Sending with an empty box only shows a toast.
		click(chat, R.id.btn_send);
		assertEquals(chat.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.edt_content)).setText(" ok ");
		click(chat, R.id.btn_send);
		// The text " ok " arrives as "ok", and the list shows 20 again with the new letter last.
		Backend.waitUntil(() -> bubbles(chat).size() == 20 && bubbles(chat).get(19).equals("ok"));
		asLi();
		// Read as li the letters come oldest first, so the last one is the reply.
		List<?> letters = PersonalLetterBiz.retrievePersonalLetters(listId, 0);
		assertEquals("ok", ((PersonalLetter) letters.get(letters.size() - 1)).getContent());
	}

	@Test
	public void aPictureAndAVoiceLetterSentThenOpenedAndPlayed() throws Exception {
		int listId = PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "hi", "[]", "[]").getPLMessage().getGroupId();
		asWang();
		PersonalLetterListAct chat = conversation();
		Backend.waitUntil(() -> bubbles(chat).size() == 1);
		// In the camera test item 0 starts the camera; here item 1 is the source that
		// pickOnePicture answers.
		click(chat, R.id.ll_add_pic);
		pick(1);
		pickOnePicture(chat);
		Backend.waitUntil(() -> views(root(chat), R.id.ll_attach_pic_cotainer).size() == 1);
		((ViewGroup) views(root(chat), R.id.ll_attach_pic_cotainer).get(0)).getChildAt(0).performClick();
		// Tapping the thumbnail opens the image viewer with the picture in the "pics" extra.
		assertEquals(1, next(ImageAct.class).getIntent().getParcelableArrayListExtra("pics").size());

		// Switches the input to voice mode so the record button is used.
		click(chat, R.id.ll_change_mode);
		View record = chat.findViewById(R.id.btn_record);
		// Holding the button: the main looper advances 600 ms, the thread sleeps 1.5 s of real
		// time, and idle runs what was posted, so the recording lasts at least a second before
		// release.
		touch(record, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Thread.sleep(1500);
		idle();
		touch(record, MotionEvent.ACTION_UP);
		Backend.waitUntil(() -> views(root(chat), R.id.rl_audio_module).size() == 1);
		asLi();
		List<?> letters = PersonalLetterBiz.retrievePersonalLetters(listId, 0);
		// Letters are hi, the picture and then the voice, so index 2 is the voice letter.
		PersonalLetter voice = (PersonalLetter) letters.get(2);
		assertEquals(chat.getString(R.string.voice), voice.getContent());
		assertTrue(voice.getAudio().getDuration() >= 1);

		// Pressing and releasing at once is refused as too short with a toast, and no letter is
		// added.
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(chat.getString(R.string.record_duration_too_sort), ShadowToast.getTextOfLatestToast());
		touch(record, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Thread.sleep(1000);
		// This release is at y -1 instead of touch's y 10000, and the final count of 3 shows it
		// sends no fourth letter.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, -1, 0));
		// Every source the shadow media player opens gets a 1000 ms duration and no preparation
		// delay, so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		views(root(chat), R.id.rl_audio_module).get(0).performClick();
		Backend.waitUntil(() -> views(root(chat), R.id.iv_audio_playing).size() == 1);
		assertEquals(3, PersonalLetterBiz.retrievePersonalLetters(listId, 0).size());
	}

	@Test
	public void aPictureThatFailedToGoIsNotSentAgainInPlaceOfTheNextText() throws Exception {
		PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "hi", "[]", "[]");
		asWang();
		PersonalLetterListAct chat = conversation();
		Backend.waitUntil(() -> bubbles(chat).size() == 1);
		click(chat, R.id.ll_add_pic);
		pick(1);
		// With no active network the picture upload fails and a toast says so.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pickOnePicture(chat);
		Backend.waitUntil(() -> chat.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()));
		// Back on wifi the next text must go alone; no picture attachment appears with it.
		onWifi();
		((EditText) chat.findViewById(R.id.edt_content)).setText("got it?");
		click(chat, R.id.btn_send);
		Backend.waitUntil(() -> bubbles(chat).size() == 2);
		assertEquals("got it?", bubbles(chat).get(1));
		assertEquals(0, views(root(chat), R.id.ll_attach_pic_cotainer).size());
	}

	@Test
	public void aCameraPictureIsSentThoughTheScreenWasRecreatedMeanwhile() throws Exception {
		PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "hi", "[]", "[]");
		asWang();
		// Built with its own controller so the activity can be recreated; it uses the intent of
		// the conversation opened from the tab.
		ActivityController<PersonalLetterListAct> screen = Robolectric.buildActivity(PersonalLetterListAct.class,
				conversation().getIntent()).setup();
		click(screen.get(), R.id.ll_add_pic);
		pick(0);
		// The camera intent names its output file in EXTRA_OUTPUT, and a 40 by 30 picture is
		// written there as the camera would.
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		// The screen is recreated before the result arrives, and the new instance must still send
		// the picture.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Backend.waitUntil(() -> views(root(screen.get()), R.id.ll_attach_pic_cotainer).size() == 1);
	}

	@Test
	public void aSharedFileOpensFromTheLetter() throws Exception {
		String file = storedFile("notes.txt", "minutes of the meeting");
		// The file is passed in the last argument as a one-element list.
		Weibo minutes = WeiboBiz.publishSync(String.valueOf(acme), "minutes", "[]", "[" + file + "]");
		PersonalLetterBiz.shareWeibo(String.valueOf(wang.getId()), "read this", minutes);
		asWang();
		PersonalLetterListAct chat = conversation();
		Backend.waitUntil(() -> views(root(chat), R.id.ll_attach_file_container).size() == 1);
		((ViewGroup) views(root(chat), R.id.ll_attach_file_container).get(0)).getChildAt(0).performClick();
		Backend.waitUntil(() -> chat.getString(R.string.no_app_to_open_file).equals(ShadowToast.getTextOfLatestToast()));
		// With no app to open the file a toast appears, but the file is already in the doc cache
		// under a name ending in _notes.txt.
		File[] cached = FileUtil.getDocCacheDir().listFiles((dir, name) -> name.endsWith("_notes.txt"));
		assertEquals("minutes of the meeting", new String(Files.readAllBytes(cached[0].toPath()), "UTF-8"));
	}

	@Test
	public void membersOfAGroupConversationAndAddingOne() throws Exception {
		User zhou = Backend.signUp("13800000004", "Zhou", "secret");
		OrganizationBiz.joinOrganization(acme, "Zhou");
		Backend.signUp("13800000005", "Zhao", "secret");
		OrganizationBiz.joinOrganization(acme, "Zhao");
		asLi();
		// Comma-separated ids make a group conversation of li, wang and zhou.
		int listId = PersonalLetterBiz.create(wang.getId() + "," + zhou.getId(), acme, "hi all", "[]", "[]").getPLMessage().getGroupId();
		asWang();
		PersonalLetterListAct chat = conversation();
		click(chat, R.id.ll_show_members);
		PlMessageMembersAct membersAct = next(PlMessageMembersAct.class);
		GridView grid = (GridView) membersAct.findViewById(R.id.gv_members);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 2 is the last of the three grid items and opens the member chooser.
		grid.performItemClick(null, 2, 2);
		ChooseMemberCanChangeOrgAct chooser = next(ChooseMemberCanChangeOrgAct.class);
		ListView people = (ListView) chooser.findViewById(R.id.lv_member_list);
		// The chooser's adapter is set only after loading, hence the null check.
		Backend.waitUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
		people.performItemClick(null, 1, 1);
		click(chooser, R.id.btn_ok);
		// After adding, the grid has 4 items and the new member, Zhao, sits at position 2.
		Backend.waitUntil(() -> grid.getAdapter().getCount() == 4);
		assertEquals("Zhao", ((User) grid.getAdapter().getItem(2)).getUserName());
		// Logged in as the new member, the conversation is the first in that account's list.
		Backend.logIn("13800000005", "secret");
		assertEquals(listId, ((PLMessage) PersonalLetterBiz.retrievePLMessages(0).get(0)).getGroupId());
	}

	@Test
	public void leavingAConversationFromTheList() throws Exception {
		PersonalLetterBiz.create(String.valueOf(wang.getId()), acme, "hi", "[]", "[]");
		asWang();
		tab = messageTab();
		// The tab has five fixed rows, so 6 rows means one conversation, at index 5.
		Backend.waitUntil(() -> rows(tab) == 6);
		row(tab, 5).performLongClick();
		// Item 0 of the long-press menu leaves the conversation; it disappears for wang but li
		// still has it.
		pick(0);
		Backend.waitUntil(() -> rows(tab) == 5);
		assertTrue(PersonalLetterBiz.retrievePLMessages(0).isEmpty());
		asLi();
		assertEquals(1, PersonalLetterBiz.retrievePLMessages(0).size());
	}

	/** The first conversation of the message tab, tapped once the tab has its counts. */
	private PersonalLetterListAct conversation() throws Exception {
		tab = messageTab();
		// Waiting for the badge too means the unread counts loaded before the tap, so a test can
		// see them cleared.
		Backend.waitUntil(() -> rows(tab) == 6 && tab.getRootView().findViewById(R.id.tv_new_msg_count).isShown());
		row(tab, 5).performClick();
		return next(PersonalLetterListAct.class);
	}

	private static View root(PersonalLetterListAct chat) {
		return chat.findViewById(R.id.scroll_view);
	}

	private static List<String> bubbles(PersonalLetterListAct chat) {
		return texts(root(chat), R.id.tv_content);
	}

	private static void touch(View v, int action) {
		// Events use x 0 and y 10000 with zero times; only the action differs between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 10000, 0));
	}
}
