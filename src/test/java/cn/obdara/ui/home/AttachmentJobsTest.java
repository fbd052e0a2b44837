/*
 * Plays a picture viewer and file opener session on the home timeline: Li posts a weibo with two
 * pictures and a text file, and Wang opens the timeline and taps the second picture. The viewer is
 * driven with synthetic touch events from drag() and tap(), and page() finds a loaded page by the
 * width of its picture. The file is opened twice through its menu, first with no app able to show
 * it and then after installTextViewer().
 */
package cn.obdara.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.WeiboBiz;
import cn.obdara.util.ui.ImageAct;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/**
 * Wang opens the pictures of Li's weibo in the viewer, swipes to the other one, zooms it
 * and closes the viewer with a tap; then he opens the file attached to the weibo: with no app for
 * it he is told so; once he has one, the downloaded file opens.
 */
public class AttachmentJobsTest extends HomeJobs {

	@Test
	public void picturesOpenInTheViewerAndTheAttachedFileDownloadsAndOpens() throws Exception {
		asLi();
		// Widths 40 and 60 differ, so page() can tell the two pictures apart.
		String pics = "[" + WeiboBiz.uploadPic(picture("a.jpg", 40, 30)).getJsonString() + ","
				+ WeiboBiz.uploadPic(picture("b.jpg", 60, 30)).getJsonString() + "]";
		WeiboBiz.publishSync(String.valueOf(li.getDefaultOrgId()), "photos", pics,
				"[" + storedFile("plan.txt", "the plan") + "]");
		asWang();
		ListView home = startMain();

		ViewGroup strip = (ViewGroup) laidOutRow(home, 0).findViewById(R.id.hs_attach_pic_module).findViewById(R.id.ll_attach_pic_cotainer);
		// Tapping the second thumbnail opens the viewer on it, hence 2/2.
		strip.getChildAt(1).performClick();
		ImageAct viewer = next(ImageAct.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals("2/2", text(viewer, R.id.tv_pic_num_indicator));
		Backend.waitUntil(() -> page(pager, 40) != null && page(pager, 60) != null);
		// A rightward drag from x 20 to 300 goes back to the first page.
		drag(pager, 20, 300);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1/2", text(viewer, R.id.tv_pic_num_indicator));
		PhotoView first = page(pager, 40);
		// Two taps 100 ms apart make a double tap, which zooms to 1.75. The 1000 ms pause after
		// the second lets the following tap count as a single one, which closes the viewer.
		tap(first, 100);
		tap(first, 1000);
		assertEquals(1.75f, first.getScale(), 0.01f);
		tap(first, 1000);
		assertTrue(viewer.isFinishing());

		for (int i = 0; i < 2; i++) {
			laidOutRow(home, 0).findViewById(R.id.tv_attach_file_count).performClick();
			// Item 0 of the file's menu opens it.
			pick(0);
			if (i == 0) {
				Backend.waitUntil(() -> app.getString(R.string.no_app_to_open_file).equals(ShadowToast.getTextOfLatestToast()));
				installTextViewer();
			}
		}
		assertEquals("the plan", openedText());
	}

	/** The viewer's page showing the picture that many pixels wide, once loaded. */
	private static PhotoView page(ViewPager pager, int width) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			PhotoView photo = (PhotoView) pager.getChildAt(i).findViewById(R.id.image_data);
			// Pages not yet loaded have no drawable and are skipped; null means no attached page
			// matches yet.
			if (photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == width) {
				return photo;
			}
		}
		return null;
	}

	private static void drag(View v, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves at even fifths of the way, 10 ms apart: from 20 to 300 they pass 76, 132,
			// 188, 244 and 300.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/** A tap, then a pause of ms. */
	private static void tap(View v, int ms) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		// Advancing the main looper's clock by ms runs any callbacks delayed up to that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
