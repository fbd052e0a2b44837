/*
 * Tests the profile screens reached from the My tab. The detail screen opens a separate screen for
 * each field and gets its value back through reply. It saves everything only when it is left with
 * a positive answer to its dialog. The checks then read the stored profile through stored and the
 * session user through App.getCurrentUser. An avatar goes from a camera or gallery result to
 * CropImageActivity; its saved result, handed back by crop, uploads the face at once and apart
 * from the other edits.
 */
package cn.obdara.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import cn.obdara.App;
import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.model.User;
import cn.obdara.server.Scene;
import cn.obdara.ui.MainAct;
import cn.obdara.ui.home.ChooseCityAct;
import cn.obdara.ui.home.ChooseProvinceAct;
import cn.obdara.util.ui.image.CropImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing my profile from the My tab: each field through its screen, saved on leaving; the avatar
 * from the camera or the gallery, cropped and uploaded at once.
 */
public class EditProfileJobsTest extends Scene {

	@Test
	public void editedFieldsAreSavedOnLeavingAndTheMyTabShowsThem() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		final MainAct main = openMyTab();
		click(main, R.id.ll_my_detail);
		MyDetailInfoAct detail = next(MyDetailInfoAct.class);

		// The name is typed with spaces around it and must be stored trimmed, as "Lily".
		edit(detail, R.id.my_name_ll, MyNameSettingAct.class, R.id.edt_my_name, "  Lily ");

		click(detail, R.id.my_sex_ll);
		MySexSettingAct sex = next(MySexSettingAct.class);
		click(sex, R.id.ll_female);
		reply(detail, sex);

		edit(detail, R.id.my_sign_ll, MySignSettingAct.class, R.id.edt_my_signature, "Carpe diem");

		edit(detail, R.id.my_email_ll, MyEmailSettingAct.class, R.id.edt_my_email, "lily@example.com");

		click(detail, R.id.my_location_ll);
		clickText(next(ChooseProvinceAct.class).findViewById(R.id.ll_container), "Guangdong");
		clickText(next(ChooseCityAct.class).findViewById(R.id.ll_container), "Shenzhen");
		Backend.waitUntil(() -> text(detail, R.id.tv_my_location).equals("Guangdong  Shenzhen"));

		click(detail, R.id.my_birthday_ll);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the screen shows 1990-05-17.
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1990-05-17", text(detail, R.id.tv_my_birthday));

		click(detail, R.id.btn_back);
		// The positive answer to the leave dialog saves the edits, after which the screen
		// finishes.
		answer(DialogInterface.BUTTON_POSITIVE);
		Backend.waitUntil(() -> detail.isFinishing());
		assertEquals("Lily", stored(li.getId(), "uname"));
		// Female is stored as "0"; the cancel test shows the untouched value as "1".
		assertEquals("0", stored(li.getId(), "sex"));
		assertEquals("Carpe diem", stored(li.getId(), "mood"));
		assertEquals("lily@example.com", stored(li.getId(), "email"));
		assertEquals("3", stored(li.getId(), "province"));
		assertEquals("302", stored(li.getId(), "city"));
		// The stored birthday is in seconds, so it is multiplied by 1000 before it is formatted as
		// a date.
		assertEquals("1990-05-17", new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(stored(li.getId(), "birthday")) * 1000));
		// The session user takes the new name too, and the My tab shows it below once it
		// refreshes.
		assertEquals("Lily", App.getCurrentUser().getUserName());

		Backend.waitUntil(() -> text(main, R.id.tv_my_name).equals("Lily"));
		assertEquals("Carpe diem", text(main, R.id.tv_signature));
		click(main, R.id.ll_my_detail);
		MyDetailInfoAct again = next(MyDetailInfoAct.class);
		assertEquals("Guangdong  Shenzhen", text(again, R.id.tv_my_location));
		// A detail screen opened afresh reads the saved location and sex back.
		assertEquals(main.getString(R.string.women), text(again, R.id.tv_my_sex));
	}

	@Test
	public void anAvatarFromTheCameraOrTheGalleryIsCroppedAndUploadedAtOnce() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		MyDetailInfoAct detail = myDetail();

		click(detail, R.id.my_photo_ll);
		// pick(0) answers the avatar source dialog with the camera.
		pick(0);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The camera writes nothing here, so a picture is copied to the output path the request
		// named before the result is delivered.
		Files.copy(picture("shot.jpg", 80, 60).toPath(), shot.toPath());
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		crop(detail);
		Backend.waitUntil(() -> App.getCurrentUser().getFace() != null);
		String fromCamera = stored(li.getId(), "face");
		// The uploaded face lands both in the store and in the session user, with no save dialog
		// in between.
		assertEquals(fromCamera, App.getCurrentUser().getFace());

		click(detail, R.id.my_photo_ll);
		pick(1);
		Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
		// pick(1) chooses the gallery, asked for with ACTION_PICK; the picked file comes back as
		// the result's data URI.
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("pick.jpg", 50, 90))));
		crop(detail);
		// A second upload must give a face value that differs from the camera's.
		Backend.waitUntil(() -> !fromCamera.equals(App.getCurrentUser().getFace()));
		assertNotEquals(fromCamera, stored(li.getId(), "face"));
		assertEquals(stored(li.getId(), "face"), App.getCurrentUser().getFace());
	}

	@Test
	public void leavingWithChangesAsksAndCancelKeepsTheStoredProfile() throws Exception {
		User li = Backend.signUp("13800000001", "Li", "secret");
		MyDetailInfoAct detail = myDetail();
		click(detail, R.id.my_sex_ll);
		MySexSettingAct sex = next(MySexSettingAct.class);
		click(sex, R.id.ll_female);
		reply(detail, sex);
		// an avatar uploaded meanwhile is kept on its own, without the edits
		click(detail, R.id.my_photo_ll);
		pick(1);
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("pick.jpg", 50, 90))));
		crop(detail);
		Backend.waitUntil(() -> App.getCurrentUser().getFace() != null);

		detail.onBackPressed();
		assertEquals(detail.getString(R.string.user_info_has_changed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative answer leaves without saving: sex stays "1" in both store and session,
		// while the avatar uploaded earlier stays as stored.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(detail.isFinishing());
		assertEquals("1", stored(li.getId(), "sex"));
		assertEquals(1, App.getCurrentUser().getSex());
		assertEquals(stored(li.getId(), "face"), App.getCurrentUser().getFace());
	}

	@Test
	public void aCameraShotIsCroppedThoughTheScreenWasRecreatedMeanwhile() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		ActivityController<MyDetailInfoAct> screen = Robolectric.buildActivity(MyDetailInfoAct.class,
				new Intent().putExtra("key_user_instance", App.getCurrentUser())).setup();
		click(screen.get(), R.id.my_photo_ll);
		pick(0);
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// The recreate comes between starting the camera and getting its result, so the output
		// path must survive it.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop request started by the new instance must carry the camera's output path as its
		// source image.
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
				shadowOf(screen.get()).getNextStartedActivityForResult().intent.getStringExtra("key_source_image_path"));
	}

	@Test
	public void aNameTakenByAnotherIsRefusedAndTheEditsStay() throws Exception {
		Backend.signUp("13800000002", "Wang", "secret");
		User li = Backend.signUp("13800000001", "Li", "secret");
		MyDetailInfoAct detail = myDetail();
		// Wang, signed up above, already has this name.
		edit(detail, R.id.my_name_ll, MyNameSettingAct.class, R.id.edt_my_name, "Wang");

		detail.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Saving the taken name fails with a toast; the screen stays open and still shows Wang,
		// and neither the store nor the session user changes.
		Backend.waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertFalse(detail.isFinishing());
		assertEquals("Wang", text(detail, R.id.tv_my_name));
		assertEquals("Li", stored(li.getId(), "uname"));
		assertEquals("Li", App.getCurrentUser().getUserName());
	}

	@Test
	public void withTheNameEmptiedLeavingDoesNothing() throws Exception {
		Backend.signUp("13800000001", "Li", "secret");
		MyDetailInfoAct detail = myDetail();
		edit(detail, R.id.my_name_ll, MyNameSettingAct.class, R.id.edt_my_name, " ");

		// Clears earlier dialogs, so a null latest dialog below proves that leaving showed none.
		ShadowAlertDialog.reset();
		detail.onBackPressed();
		// With a blank name, back neither finishes the screen nor asks anything.
		assertFalse(detail.isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** My detail screen, as the My tab opens it. */
	private static MyDetailInfoAct myDetail() {
		return open(MyDetailInfoAct.class, new Intent().putExtra("key_user_instance", App.getCurrentUser()));
	}

	/** Opens the field's screen from the detail screen, types text into its box and goes back. */
	private static void edit(MyDetailInfoAct detail, int field, Class<? extends Activity> screen, int box, String text) {
		click(detail, field);
		Activity edit = next(screen);
		((EditText) edit.findViewById(box)).setText(text);
		click(edit, R.id.btn_back);
		reply(detail, edit);
	}

	/** The crop screen the detail screen started, saved, and its result handed back. */
	private static void crop(MyDetailInfoAct detail) {
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The detail screen's next started request must target the crop screen.
		assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
		CropImageActivity crop = open(CropImageActivity.class, request);
		click(crop, R.id.gl_modify_avatar_save);
		// The crop screen's result code and data go back to the detail screen by hand, together
		// with the request intent it started, so the result is matched to that request.
		shadowOf(detail).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}
}
